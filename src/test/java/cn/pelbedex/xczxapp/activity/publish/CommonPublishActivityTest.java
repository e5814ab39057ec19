/*
 * Covers CommonPublishActivity as openPage's uploadPage opens it: the consultation form of Type
 * 12, with its server-sent form_args rows and classes, and the video form of Type 16. Each test
 * opens a form from a plain activity, fills it, clicks the toolbar's right button, and reads back
 * what the stub server stored, either the posted form's columns or an upload's bytes. The video
 * tests either answer the recorder with a file whose first frame the shadow retriever knows, or go
 * through chooseVideo. chooseVideo backs the Album chooser with a content provider for one file
 * and waits for the compression dialog to close. chooseVideo and probeUpload are also called from
 * the other publish tests.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.widget.MyProgressDialog;
import stubserver.StubServer;

/** A server-defined form post, opened as the page's openPage uploadPage opens it. */
@RunWith(RobolectricTestRunner.class)
public class CommonPublishActivityTest {

    @Before
    public void setUp() throws Exception {
        // Sign-in and configuration come from the news tests' shared helper and run before each
        // test.
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        // Clears the app's singletons so one form's state does not reach the next test.
        RoboSupport.resetSingletons();
    }

    /** The one class of the consultation form. */
    private static final String CONSULT = "[{\"Title\":\"咨询\",\"ID\":\"31\",\"PID\":\"9\",\"AID\":\"1\"}]";

    /** The consultation form (Type 12) that a page's uploadPage opens, with these form_args and classes. */
    private static CommonPublishActivity openForm(String formArgs, String classes) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // formArgs and classes are spliced into the JSON unquoted, so each must itself be a JSON
        // array, such as "[]" or CONSULT.
        new JavaScriptObject(page, null).openPage("{\"name\":\"uploadPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("我要咨询") + "\",\"contAction\":\"http://cms-api.example/view/?act=api&m=create\","
                + "\"fileAction\":\"http://cms-api.example/apc/server/appfileupload.php\",\"successmsg\":\"已提交\","
                + "\"errorssmsg\":\"提交失败\",\"Type\":\"12\",\"form_args\":" + formArgs + ",\"class\":" + classes + "}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        // Fails at once if uploadPage with Type 12 opened some other screen, before the build
        // would hide the cause.
        assertEquals(CommonPublishActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommonPublishActivity.class, intent).setup().get();
    }

    @Test
    public void aTextFormIsPostedToTheContAction() {
        CommonPublishActivity activity = openForm("[{\"controlid\":\"f1\",\"col\":\"f_MainTitle\",\"show\":\"1\",\"desc\":\"咨询主题\"}]",
                CONSULT);
        ((EditText) activity.findViewById(R.id.common_publish_title)).setText("路灯不亮");
        ((EditText) activity.findViewById(R.id.common_publish_content)).setText("三号楼前");

        // Counts the forms, clicks send, polls until a new one is stored, and then takes the one
        // under the largest key.
        int before = StubServer.state().forms.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        JsonObject form = StubServer.state().forms.get(java.util.Collections.max(StubServer.state().forms.keySet()));
        assertEquals("路灯不亮", form.get("f_MainTitle").getAsString());
        // C is the ID of CONSULT's only class, 31, and f_Int1 is the user id 10002 that
        // signedInWithConfig stored.
        assertEquals("31", form.get("C").getAsString());
        assertEquals("10002", form.get("f_Int1").getAsString());
    }

    @Test
    public void aRowTheFormHidesLeavesItsFieldHidden() {
        // The only row, for f_Location, has show "0", so its field must not be shown.
        CommonPublishActivity activity = openForm("[{\"controlid\":\"f3\",\"col\":\"f_Location\",\"show\":\"0\",\"desc\":\"地址\"}]",
                CONSULT);
        assertFalse(activity.findViewById(R.id.common_publish_location).isShown());
    }

    @Test
    public void aTouchOnTheChannelRowOpensTheChannelPicker() {
        // CONSULT gets a second class, ID 32, so the channel row has two entries to choose from.
        CommonPublishActivity activity = openForm("[]",
                CONSULT.replace("]", ",{\"Title\":\"投诉\",\"ID\":\"32\",\"PID\":\"9\",\"AID\":\"1\"}]"));
        // Drains the main looper's queue before the touch and again after it, so posted work has
        // run by the time the dialog is checked.
        ShadowLooper.idleMainLooper();
        RoboSupport.touch(activity, activity.findViewById(R.id.common_publish_type));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The video form (Type 16) that a page's uploadPage opens. */
    private static CommonPublishActivity videoForm() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 16 with a single f_MainTitle row and a single class, ID 32.
        new JavaScriptObject(page, null).openPage("{\"name\":\"uploadPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("拍客") + "\",\"contAction\":\"http://cms-api.example/view/?act=api&m=create\","
                + "\"fileAction\":\"http://cms-api.example/apc/server/appfileupload.php\",\"successmsg\":\"已提交\","
                + "\"errorssmsg\":\"提交失败\",\"Type\":\"16\",\"form_args\":[{\"controlid\":\"f1\",\"col\":\"f_MainTitle\","
                + "\"show\":\"1\",\"desc\":\"主题\"}],\"class\":[{\"Title\":\"拍客\",\"ID\":\"32\",\"PID\":\"9\",\"AID\":\"1\"}]}}");
        CommonPublishActivity activity = Robolectric.buildActivity(CommonPublishActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        return activity;
    }

    @Test
    public void aRecordedVideoIsUploadedWithItsFrameAndSent() throws Exception {
        CommonPublishActivity activity = videoForm();
        // NO_POSITION (-1) is the add tile, and entry 0 of the dialog that follows starts
        // RecorderActivity.
        activity.onItemClick(activity.findViewById(R.id.common_publish_recyclerView), RecyclerView.NO_POSITION);
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.dialog_select_list).performItemClick(null, 0, 0);
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecorderActivity.class.getName(), record.getComponent().getClassName());
        // The camera's recording, whose first frame the device's retriever knows.
        File video = File.createTempFile("rec", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The frame is registered for the DataSource of the file path at time 0.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        // The recorder's result passes the File under the "file" extra.
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("file", video));
        ((EditText) activity.findViewById(R.id.common_publish_title)).setText("雨中的桥");

        int before = StubServer.state().forms.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        JsonObject form = StubServer.state().forms.get(java.util.Collections.max(StubServer.state().forms.keySet()));
        assertEquals("雨中的桥", form.get("f_MainTitle").getAsString());
        int fileId = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt();
        // The recording reaches the server byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), StubServer.state().uploads.get(fileId).bytes);
    }

    /** Through the screen's add tile and "选择视频文件", the device's video is chosen in the Album chooser; returns once its compression has ended. */
    static <T extends Activity & ImageAdapter.OnRecyclerViewItemClickListener> void chooseVideo(T screen, View grid, File video) {
        // The static path and size are set before the provider is registered under
        // MediaStore.AUTHORITY, so the Album chooser's media query sees this one file with its
        // real length.
        AlbumVideoChoiceTest.DeviceVideos.path = video.getPath();
        AlbumVideoChoiceTest.DeviceVideos.size = video.length();
        Robolectric.setupContentProvider(AlbumVideoChoiceTest.DeviceVideos.class, MediaStore.AUTHORITY);
        // Grants both storage permissions before the choice starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onItemClick(grid, RecyclerView.NO_POSITION);
        // Entry 1 of the add tile's dialog is the "选择视频文件" choice.
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.dialog_select_list).performItemClick(null, 1, 1);
        AlbumVideoChoiceTest.chooseInAlbum(screen);
        // The cast expects the newest dialog to be the compression progress dialog; any other
        // dialog type throws ClassCastException here.
        MyProgressDialog compress = (MyProgressDialog) ShadowDialog.getLatestDialog();
        RoboSupport.waitFor("the compression", () -> !compress.isShowing());
    }

    /** "width,height,duration" of the video that the server keeps under that upload id. */
    public static String probeUpload(int id) throws Exception {
        // The stored bytes go to a temp file so RoboSupport.probe can read them as a video; an id
        // with no upload makes the get return null, and the .bytes access then throws
        // NullPointerException.
        File uploaded = File.createTempFile("upload", ".mp4");
        Files.write(uploaded.toPath(), StubServer.state().uploads.get(id).bytes);
        return RoboSupport.probe(uploaded);
    }

    /** The video form (Type 16) that a page's uploadPage opens, with a video chosen in the Album chooser. */
    private static CommonPublishActivity videoFormWith(File video) {
        CommonPublishActivity activity = videoForm();
        chooseVideo(activity, activity.findViewById(R.id.common_publish_recyclerView), video);
        ((EditText) activity.findViewById(R.id.common_publish_title)).setText("雨中的桥");
        return activity;
    }

    @Test
    public void aChosenVideoIsCompressedAndItsOutputUploaded() throws Exception {
        CommonPublishActivity activity = videoFormWith(RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, 360, 240));
        int before = StubServer.state().forms.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        JsonObject form = StubServer.state().forms.get(java.util.Collections.max(StubServer.state().forms.keySet()));
        // ffmpeg's output at the command's scale=-2:640.
        String probe = probeUpload(form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt());
        // For the 360 by 240 clip, 640 × 360 / 240 = 960, already even, so the probe starts with
        // "960,640,".
        assertTrue(probe, probe.startsWith("960,640,"));
    }

    @Test
    public void aVideoThatFfmpegCannotReadIsPostedAsChosen() throws Exception {
        // A short file that, per the test's name, ffmpeg cannot read, so the compression fails and
        // the chosen file itself must be sent.
        File broken = File.createTempFile("clip", ".mp4");
        Files.write(broken.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Upload count before the choice; the failed compression must leave it unchanged.
        int uploads = StubServer.state().uploads.size();
        CommonPublishActivity activity = videoFormWith(broken);
        // ffmpeg fails: the dialog is closed, nothing went to the server, and the screen falls back to the original.
        assertEquals(uploads, StubServer.state().uploads.size());
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the upload", () -> StubServer.state().uploads.size() > uploads);
        // The new upload is expected under the key one above the earlier count, e.g. key 6 after 5
        // uploads, and must hold the chosen file's own bytes.
        assertArrayEquals(Files.readAllBytes(broken.toPath()), StubServer.state().uploads.get(uploads + 1).bytes);
    }
}
