/*
 * One test for editing a stored audio post. The stub server holds a form whose bigfiles list
 * contains one recording. modify_uploadPage with Type 18 must resolve to CommonAudioEditActivity,
 * which loads the title and reports the recording as already recorded. The test picks a new cover
 * through the image picker, changes the title and saves. It then checks the same form object: the
 * recording keeps its ID and now has a thumb that points at a stored upload.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.State;
import stubserver.StubServer;

/** The edit of a stored audio post (modify_uploadPage, Type 18): its text, its recording from the big-file list and a new cover for it. */
@RunWith(RobolectricTestRunner.class)
public class CommonAudioEditActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void theStoredAudioPostLoadsAndSavesWithANewCover() throws Exception {
        JsonObject recording = new JsonObject();
        // The recording is registered as an upload, so its ID names bytes that the stub holds.
        recording.addProperty("ID", String.valueOf(StubServer.state().addUpload(new State.Upload("audio/mpeg", new byte[]{(byte) 0xFF, (byte) 0xFB}))));
        recording.addProperty("Col1", "");
        // Col2 18 matches the page's Type 18.
        recording.addProperty("Col2", "18");
        recording.addProperty("CreateDate", "2026-12-01 10:00:00");
        JsonArray files = new JsonArray();
        files.add(recording);
        JsonObject form = new JsonObject();
        form.addProperty("f_MainTitle", "春晓");
        form.addProperty("f_HtmlCont", "");
        form.addProperty("f_Int1", "10002");
        form.addProperty("P", "9");
        form.addProperty("A", "1");
        form.addProperty("C", "34");
        form.add("bigfiles", files);
        // addForm returns the id used in the ID, viewAction and fileList values below.
        int id = StubServer.state().addForm(form);
        String api = "http://cms-api.example/view/?act=api&m=";
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The single class entry, 34, matches the form's C, so the stored channel is among the
        // choices.
        new JavaScriptObject(page, null).openPage("{\"name\":\"modify_uploadPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("修改") + "\",\"Type\":\"18\",\"ID\":\"" + id + "\",\"contAction\":\"" + api + "modify\","
                + "\"viewAction\":\"" + api + "view&ID=" + id + "\",\"fileAction\":\"http://cms-api.example/apc/server/appfileupload.php\","
                + "\"fileList\":\"http://cms-api.example/default.php?mod=document_news&a=async_list_bigatta&document_news_id=" + id
                + "\",\"successmsg\":\"已修改\",\"errorssmsg\":\"修改失败\","
                + "\"class\":[{\"Title\":\"朗读\",\"ID\":\"34\",\"PID\":\"9\",\"AID\":\"1\"}]}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The modify page with Type 18 must start the audio edit screen.
        assertEquals(CommonAudioEditActivity.class.getName(), intent.getComponent().getClassName());
        CommonAudioEditActivity activity = Robolectric.buildActivity(CommonAudioEditActivity.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.activity_common_audio_recorder_title);
        TextView audio = activity.findViewById(R.id.activity_common_audio_recorder_select);
        // The title comes from viewAction and the 已录制 label from the big-file list; both must have
        // loaded before the test continues.
        RoboSupport.waitFor("the stored post", () -> "春晓".equals(title.getText().toString()) && "已录制".equals(audio.getText().toString()));

        RoboSupport.click(activity, activity.findViewById(R.id.activity_common_audio_recorder_thumb_layout));
        // Row 1 of the cover dialog starts the image picker for a result, and the test answers it
        // with one picture.
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.dialog_select_list).performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(NewsPublishActivityTest.picture());
        shadowOf(activity).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        title.setText("静夜思");
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        // The stub edits the same form object in place, so the test polls it for the new title.
        RoboSupport.waitFor("the saved post", () -> "静夜思".equals(form.get("f_MainTitle").getAsString()));
        JsonObject saved = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject();
        // The ID is unchanged, which shows the stored recording was kept rather than uploaded
        // again.
        assertEquals(recording.get("ID").getAsString(), saved.get("ID").getAsString());
        // thumb names an upload that the stub holds: the newly chosen cover.
        assertNotNull(StubServer.state().uploads.get(saved.get("thumb").getAsInt()));
    }
}
