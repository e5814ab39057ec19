/*
 * Drives the uploadPage screen of Type "0" end to end under Robolectric against the stub server. A
 * plain activity opens the page through JavaScriptObject.openPage, and the intent it starts builds
 * CommonMixedUploadActivity. Each test sets a title, adds one picture or video, and sends through
 * the publish helper, which clicks the toolbar's right button and waits until the stub server
 * records a new form. The tests then check that form for the title and for a bigfiles entry whose
 * ID keys a stored upload. setUp signs in with the shared G1 configuration first, and tearDown
 * clears the retriever's registered frames and the app singletons so one test's state does not
 * reach the next.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.StubServer;

/** A mixed post (uploadPage Type 0) with a picture, uploaded to the fileAction, then posted to the contAction. */
@RunWith(RobolectricTestRunner.class)
public class CommonMixedUploadActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the stub server is up and user 10002 is stored before open()
        // builds a screen.
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        // Drops the duration and frames registered for the recorded video, which would otherwise
        // stay in the shadow's static tables for later tests.
        ShadowMediaMetadataRetriever.reset();
        RoboSupport.resetSingletons();
    }

    private static CommonMixedUploadActivity open() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The uploadPage JSON carries a Base64 page title, the contAction and fileAction URLs, and
        // one class; the helper takes the next intent started on the plain page and builds the
        // real screen from it.
        new JavaScriptObject(page, null).openPage("{\"name\":\"uploadPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("随手拍") + "\",\"contAction\":\"http://cms-api.example/view/?act=api&m=create\","
                + "\"fileAction\":\"http://cms-api.example/apc/server/appfileupload.php\",\"successmsg\":\"已提交\","
                + "\"errorssmsg\":\"提交失败\",\"Type\":\"0\",\"class\":[{\"Title\":\"建议\",\"ID\":\"33\",\"PID\":\"9\",\"AID\":\"1\"}]}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(CommonMixedUploadActivity.class, intent).setup().get();
    }

    private static JsonObject publish(CommonMixedUploadActivity activity) {
        // Counts the stored forms before the click and polls until the count grows, then returns
        // the form under the largest key as the one just posted; with 3 forms stored before, it
        // waits for a fourth.
        int before = StubServer.state().forms.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        return StubServer.state().forms.get(java.util.Collections.max(StubServer.state().forms.keySet()));
    }

    @Test
    public void aPictureIsUploadedAndNamedInThePost() throws Exception {
        CommonMixedUploadActivity activity = open();
        ((EditText) activity.findViewById(R.id.common_mixed_upload_title)).setText("街角花开");
        // -1 is the add tile's position; entry 1 of the select dialog that follows starts the
        // activity whose intent is read back next.
        activity.onItemClick(activity.findViewById(R.id.common_mixed_upload_recyclerView), -1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_list)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(NewsPublishActivityTest.picture());
        // Answers the picker with the picker library's own result code and a list of one picture.
        shadowOf(activity).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));

        JsonObject form = publish(activity);
        assertEquals("街角花开", form.get("f_MainTitle").getAsString());
        assertEquals("0", form.get("col2").getAsString());
        // The first bigfiles entry's ID is the key of an upload on the stub server, so a stored
        // entry under it shows the picture was uploaded before the post.
        int fileId = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt();
        assertNotNull(StubServer.state().uploads.get(fileId));
    }

    @Test
    public void aRecordedVideoIsUploadedWithTheFrameItsCoverShows() throws Exception {
        CommonMixedUploadActivity activity = open();
        ((EditText) activity.findViewById(R.id.common_mixed_upload_title)).setText("夜市");
        RoboSupport.click(activity, activity.findViewById(R.id.common_mixed_upload_video));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_list)).performItemClick(null, 0, 0);
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecorderActivity.class.getName(), record.getComponent().getClassName());
        // A short file is enough here: the retriever's answers for its path are registered by
        // hand, so its bytes only need to come back unchanged from the upload.
        File video = File.createTempFile("rec", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // A duration of 4000 ms and bitmaps at 0, 3000 and 5000 ms are what the shadow retriever
        // returns for this path.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        for (long time : new long[]{0, 3000, 5000}) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), time, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        }
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("file", video));
        // The cover screen comes up; its OK keeps the first frame.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The cover screen is built from the intent the main screen started, and its result intent
        // is passed back by hand, because Robolectric does not route a built activity's result to
        // its caller.
        ChooseCoverActivity cover = Robolectric.buildActivity(ChooseCoverActivity.class, choose).setup().get();
        RoboSupport.click(cover, cover.findViewById(R.id.choose_cover_ok));
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(cover).getResultIntent());

        JsonObject form = publish(activity);
        int fileId = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt();
        // The recording is uploaded byte for byte, not re-encoded.
        assertArrayEquals(Files.readAllBytes(video.toPath()), StubServer.state().uploads.get(fileId).bytes);
    }

    @Test
    public void aChosenVideoIsCompressedAndItsOutputUploaded() throws Exception {
        CommonMixedUploadActivity activity = open();
        ((EditText) activity.findViewById(R.id.common_mixed_upload_title)).setText("夜市");
        File clip = RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, 1280, 720);
        CommonEditPublishActivityTest.chooseMixedVideo(activity, R.id.common_mixed_upload_video, clip, clip.length());
        android.app.Dialog compress = ShadowDialog.getLatestDialog();
        // The newest dialog after the choice is taken as the compression dialog, and the test
        // polls until it closes before reading the cover screen's intent.
        RoboSupport.waitFor("the compression", () -> !compress.isShowing());
        // The cover screen comes up on ffmpeg's output; its OK keeps the first frame.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChooseCoverActivity cover = Robolectric.buildActivity(ChooseCoverActivity.class, choose).setup().get();
        RoboSupport.click(cover, cover.findViewById(R.id.choose_cover_ok));
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(cover).getResultIntent());

        JsonObject form = publish(activity);
        String probe = CommonPublishActivityTest.probeUpload(form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt());
        // For the 1280 by 720 clip, scale=-2:640 gives 640 × 1280 / 720 ≈ 1137.8, rounded to the
        // even width 1138, so the probe starts with "1138,640,"; the duration after it is not
        // checked.
        assertTrue(probe, probe.startsWith("1138,640,"));
    }
}
