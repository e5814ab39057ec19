/*
 * Tests for editing a stored form post. modifyPage fills the caller's JsonObject as a post and
 * registers it with the stub. It returns the intent that openPage builds for modify_uploadPage,
 * with the given Type and the classes 咨询 (31) and 投诉 (32). Each test builds its screen from that
 * intent, saves, and reads the same object that the stub edits. chooseMixedVideo walks a screen's
 * video button through the Album chooser, with a fake media store that reports a chosen path and
 * size. CircleActivityTest uses it as well.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.StubServer;

/** Editing a stored form post, opened as the page's openPage modify_uploadPage opens it. */
@RunWith(RobolectricTestRunner.class)
public class CommonEditPublishActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** A stored post by the signed-in reporter in channel 咨询, opened for editing with the page's Type. */
    private static Intent modifyPage(String type, JsonObject form) {
        // The caller's own object is filled and stored, so after a save the test can read the
        // stub's changes from it.
        form.addProperty("f_MainTitle", "旧主题");
        form.addProperty("f_HtmlCont", "旧内容");
        form.addProperty("f_Int1", "10002");
        form.addProperty("P", "9");
        form.addProperty("A", "1");
        form.addProperty("C", "31");
        form.add("bigfiles", new JsonArray());
        // The returned id goes into the page's ID, viewAction and fileList.
        int id = StubServer.state().addForm(form);
        String api = "http://cms-api.example/view/?act=api&m=";
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new JavaScriptObject(page, null).openPage("{\"name\":\"modify_uploadPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("修改") + "\",\"Type\":\"" + type + "\",\"ID\":\"" + id + "\",\"contAction\":\"" + api + "modify\","
                + "\"viewAction\":\"" + api + "view&ID=" + id + "\",\"fileAction\":\"http://cms-api.example/apc/server/appfileupload.php\","
                + "\"fileList\":\"" + api + "view&ID=" + id + "\",\"successmsg\":\"已修改\",\"errorssmsg\":\"修改失败\","
                + "\"class\":[{\"Title\":\"咨询\",\"ID\":\"31\",\"PID\":\"9\",\"AID\":\"1\"},"
                + "{\"Title\":\"投诉\",\"ID\":\"32\",\"PID\":\"9\",\"AID\":\"1\"}]}}");
        // Returns the recorded intent; each test picks the screen class to build from it.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void theStoredPostLoadsAndIsSaved() {
        JsonObject form = new JsonObject();
        CommonEditPublishActivity activity = Robolectric.buildActivity(CommonEditPublishActivity.class, modifyPage("12", form)).setup().get();
        EditText title = activity.findViewById(R.id.activity_common_publish_edit_title);
        // The post loads asynchronously, so the title is polled before it is edited.
        RoboSupport.waitFor("the stored post", () -> "旧主题".equals(title.getText().toString()));

        title.setText("新主题");
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the saved post", () -> "新主题".equals(form.get("f_MainTitle").getAsString()));
        // The class was not changed, so the stored 31 is sent back.
        assertEquals("31", form.get("C").getAsString());
    }

    @Test
    public void aMixedPostWithoutVideoIsSavedWithoutAttachmentsInTheChosenClass() {
        JsonObject form = new JsonObject();
        CommonMixedEditActivity activity = Robolectric.buildActivity(CommonMixedEditActivity.class, modifyPage("0", form)).setup().get();
        EditText title = activity.findViewById(R.id.common_mixed_edit_title);
        RoboSupport.waitFor("the stored post", () -> "旧主题".equals(title.getText().toString()));
        // Row 1 of the class list is 投诉, whose ID 32 is checked after the save.
        RoboSupport.click(activity, activity.findViewById(R.id.common_mixed_edit_type_layout));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_list)).performItemClick(null, 1, 1);

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        // With no title change to poll, the save is detected by the success alert showing the
        // page's successmsg.
        RoboSupport.waitFor("the saved post", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "已修改".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        // No video was chosen, so the saved bigfiles list stays empty.
        assertEquals(0, form.getAsJsonArray("bigfiles").size());
        assertEquals("32", form.get("C").getAsString());
    }

    @Test
    public void aVideoAddedToTheStoredPostIsCompressedAndUploaded() throws Exception {
        JsonObject form = new JsonObject();
        CommonEditPublishActivity activity = Robolectric.buildActivity(CommonEditPublishActivity.class, modifyPage("16", form)).setup().get();
        EditText title = activity.findViewById(R.id.activity_common_publish_edit_title);
        RoboSupport.waitFor("the stored post", () -> "旧主题".equals(title.getText().toString()));
        CommonPublishActivityTest.chooseVideo(activity, activity.findViewById(R.id.activity_common_publish_edit_recyclerView),
                RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, 360, 240));

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the saved post", () -> form.getAsJsonArray("bigfiles").size() == 1);
        String probe = CommonPublishActivityTest.probeUpload(form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt());
        // A 360x240 source comes out at 960x640: the height goes to 640 and the 3:2 ratio gives a
        // width of 960.
        assertTrue(probe, probe.startsWith("960,640,"));
    }

    /** A screen's video button (the mixed and circle screens), "选择视频文件", and the device's video (of the size its media store gives) chosen in the Album chooser. */
    static void chooseMixedVideo(Activity screen, int button, File video, long size) {
        // These static fields are what the fake media store reports for the device's one video.
        AlbumVideoChoiceTest.DeviceVideos.path = video.getPath();
        AlbumVideoChoiceTest.DeviceVideos.size = size;
        // Registering the fake provider under the MediaStore authority makes the screen's media
        // queries reach it.
        Robolectric.setupContentProvider(AlbumVideoChoiceTest.DeviceVideos.class, MediaStore.AUTHORITY);
        // Both storage permissions are granted so the chooser goes ahead without a permission
        // prompt.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RoboSupport.click(screen, screen.findViewById(button));
        // Row 1 of the video dialog is the 选择视频文件 choice, which opens the Album chooser.
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.dialog_select_list).performItemClick(null, 1, 1);
        AlbumVideoChoiceTest.chooseInAlbum(screen);
    }

    @Test
    public void aVideoChosenInTheMixedEditIsUploadedCompressedAndAnOversizedOneIsNot() throws Exception {
        JsonObject form = new JsonObject();
        CommonMixedEditActivity activity = Robolectric.buildActivity(CommonMixedEditActivity.class, modifyPage("0", form)).setup().get();
        EditText title = activity.findViewById(R.id.common_mixed_edit_title);
        RoboSupport.waitFor("the stored post", () -> "旧主题".equals(title.getText().toString()));
        File clip = RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, 1280, 720);
        chooseMixedVideo(activity, R.id.common_mixed_edit_video, clip, clip.length());
        // The latest dialog after the choice is the compression progress, and it hides when
        // compression ends.
        android.app.Dialog compress = ShadowDialog.getLatestDialog();
        RoboSupport.waitFor("the compression", () -> !compress.isShowing());
        // A second choice over the configured size is refused, and once its tip is closed the first
        // stays the post's video.
        chooseMixedVideo(activity, R.id.common_mixed_edit_video, clip, 201L * 1024 * 1024);
        assertEquals("文件不能超过200M", ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.dialog_tip_msg).getText().toString());
        RoboSupport.click(activity, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_ok));

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the saved post", () -> form.getAsJsonArray("bigfiles").size() == 1);
        // ffmpeg's output at the command's scale=-2:640.
        String probe = CommonPublishActivityTest.probeUpload(form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt());
        // scale=-2:640 gives a width of 1280*640/720 ≈ 1137.8, rounded to the even value 1138.
        assertTrue(probe, probe.startsWith("1138,640,"));
    }
}
