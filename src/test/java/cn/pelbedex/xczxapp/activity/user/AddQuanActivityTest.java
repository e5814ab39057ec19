/*
 * Tests the circle post screens against the stub server, opening each through page data whose
 * actions share one API base and name circle 7. Each test picks media through a sheet and the
 * picker, publishes, and reads the stored post from the server's circlePosts list. sheetEntry and
 * pick are package-visible and reused by AddMixedActivityTest. publish and assertSaved together
 * wait for the tip, tap its OK and require the screen to finish. The tests cover a picture post
 * and its edit, a video that is compressed and uploaded after its cover is chosen, and a post
 * refused for a missing title.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.ShadowCheckCode;
import cn.pelbedex.xczxapp.bean.OpenPageData;
import cn.pelbedex.xczxapp.view.TipDialog;
import stubserver.StubServer;

/**
 * The G2 circle post, behind the device check: published with its attachments uploaded first
 * (CircleHandler a=upload, then a=add), then loaded by its edit (a=view) and saved (a=edit).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCheckCode.class)
public class AddQuanActivityTest {

    /**
     * Every action uses this base, with the action's name appended as the value of a.
     */
    private static final String API = "https://quan.example/index.php?d=api&a=";

    @Before
    public void setUp() {
        AddSTActivityTest.signedIn();
    }

    @After
    public void tearDown() {
        // Frames registered for one test's video paths would otherwise still be served in the next
        // test.
        ShadowMediaMetadataRetriever.reset();
        RoboSupport.resetSingletons();
    }

    /** The screen with the page's data: the circle actions, circle 7 and room for a picture and a video. */
    private static <T extends Activity> T open(Class<T> screen, String id, String contAction) {
        // The screen reads this data from the intent's "data" extra.
        OpenPageData data = new OpenPageData();
        // The add screen gets a null id, while the edit screen gets the stored post's id.
        data.setId(id);
        // Circle 7 comes back as the stored post's hid.
        data.setHid(7);
        data.setContAction(API + contAction);
        data.setFileAction(API + "upload");
        data.setViewAction(API + "view");
        data.setClassAction(API + "quanlist");
        // One picture and one video at most, which is all the tests pick.
        data.setMaxImage(1);
        data.setMaxVideo(1);
        // setup takes the screen through create, start and resume, so its loading has begun on
        // return.
        return Robolectric.buildActivity(screen, new Intent(App.getInstance(), screen).putExtra("data", data)).setup().get();
    }

    private static AddQuanActivity openAdd() {
        AddQuanActivity add = open(AddQuanActivity.class, null, "add");
        // The circle list is fetched from the class action; the test waits until the expected
        // circle name shows before anything is published.
        RoboSupport.waitFor("the circles", () -> "美食圈".equals(((TextView) add.findViewById(R.id.quan_list)).getText().toString()));
        return add;
    }

    /** Taps the button and the row of the sheet it opens; gives the picker that it starts for a result. */
    static Intent sheetEntry(Activity activity, int button, int entry) {
        // The picker ignores a second opening within 600 ms of its clock, which restarts with each test.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -60000L);
        // The sheet the button opens is the latest dialog; its list sits two view groups deep
        // under the content view.
        RoboSupport.click(activity, activity.findViewById(button));
        ((ListView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0)).performItemClick(null, entry, entry);
        // The picker's intent is popped, and the remaining started activities are cleared so that
        // later peeks, as in the video test, see only what starts afterwards.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        return picker;
    }

    static void pick(Activity activity, Intent picker, LocalMedia media) {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // putIntentResult wraps the list in the result intent the picker would return, and
        // receiveResult routes it through the picker's request.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    /** Publishes with the title; gives the stored post once the screen shows its tip. */
    private static JsonObject publish(Activity activity, String title) {
        // Counting first lets the new post be read at index before, whatever earlier tests stored.
        int before = StubServer.state().circlePosts.size();
        ((TextView) activity.findViewById(R.id.quan_title)).setText(title);
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        assertSaved(activity);
        // Exactly one post must have been added by this publish.
        assertEquals(before + 1, StubServer.state().circlePosts.size());
        return StubServer.state().circlePosts.get(before);
    }

    /** The screen's tip tells of the saved post, and its OK closes the screen. */
    private static void assertSaved(Activity activity) {
        // The tip follows the uploads and the save, which run asynchronously, so the test polls
        // until a TipDialog is showing.
        RoboSupport.waitFor("the tip", () -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("发表成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_msg)).getText().toString());
        RoboSupport.click(activity, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_ok));
        // Tapping OK on the tip must finish the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPostWithAPictureIsPublishedAndItsEditSavesAChange() throws Exception {
        AddQuanActivity add = openAdd();
        ((TextView) add.findViewById(R.id.quan_content)).setText("夜市");
        File picture = File.createTempFile("pick", ".jpg");
        try (java.io.OutputStream out = Files.newOutputStream(picture.toPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Row 1 of the picture sheet opens the picker, which is answered with the JPEG just
        // written.
        pick(add, sheetEntry(add, R.id.quan_image, 1), LocalMedia.generateLocalMedia(picture.getPath(), "image/jpeg"));
        JsonObject post = publish(add, "小吃");
        // hid comes from the page data, and userid from the user signed in during setUp.
        assertEquals("7", post.get("hid").getAsString());
        assertEquals("10002", post.get("userid").getAsString());
        JsonObject file = post.getAsJsonArray("filelist").get(0).getAsJsonObject();
        // The picture's file entry carries col2 12, while the video in the next test carries 16.
        assertEquals(12, file.get("col2").getAsInt());
        // The file entry's id keys the upload, whose bytes must match the picked picture.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), StubServer.state().uploads.get(file.get("id").getAsInt()).bytes);

        // The edit screen gets the stored id and the edit action, and loads the post through the
        // view action.
        EditQuanActivity edit = open(EditQuanActivity.class, post.get("id").getAsString(), "edit");
        TextView title = edit.findViewById(R.id.quan_title);
        RoboSupport.waitFor("the stored post", () -> "小吃".equals(title.getText().toString()));
        assertEquals("夜市", ((TextView) edit.findViewById(R.id.quan_content)).getText().toString());
        // The stored picture comes back as one item in the edit screen's grid.
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.quan_recycler)).getAdapter().getItemCount());
        title.setText("烧烤");
        RoboSupport.click(edit, edit.findViewById(R.id.common_toolbar_right));
        assertSaved(edit);
        // post is the server's stored object, so these asserts see the edit only because the
        // server updates that object in place.
        assertEquals("烧烤", post.get("title").getAsString());
        JsonArray files = post.getAsJsonArray("filelist");
        // The picture keeps its upload id, so the edit sent the existing file rather than a new
        // upload.
        assertEquals(file.get("id").getAsInt(), files.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals("夜市", post.get("text").getAsString());
    }

    @Test
    public void aPickedVideoIsCompressedAndUploadedWithItsFrames() throws Exception {
        AddQuanActivity add = openAdd();
        // A two-second 960 by 540 video is written into the screen's cache directory.
        File video = RoboSupport.makeVideo(new File(add.getCacheDir(), "clip.mp4"), 2, 960, 540);
        Bitmap frame = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);
        LocalMedia media = LocalMedia.generateLocalMedia(video.getPath(), "video/mp4");
        // The picked media reports 2000 ms, matching the two-second video.
        media.setDuration(2000);
        pick(add, sheetEntry(add, R.id.quan_video, 1), media);
        // Compressed by ffmpeg, the video goes to its cover choice.
        RoboSupport.waitFor("the cover choice", () -> shadowOf(add).peekNextStartedActivity() != null);
        Intent cover = shadowOf(add).getNextStartedActivity();
        // The cover intent carries the compressed file's path under localPath, and the duration
        // and frames below are registered for that path.
        String compressed = cover.getStringExtra("localPath");
        ShadowMediaMetadataRetriever.addMetadata(compressed, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Frames at 0, 1 and 2 seconds are given in microseconds, the unit of the retriever's
        // frame times.
        for (long time : new long[]{0, 1000L * 1000, 2000L * 1000}) {
            ShadowMediaMetadataRetriever.addFrame(compressed, time, frame);
        }
        SelectCoverActivity select = Robolectric.buildActivity(SelectCoverActivity.class, cover).setup().get();
        RoboSupport.click(select, select.findViewById(R.id.select_cover_ok));

        // The video is the only entry of filelist.
        JsonObject file = publish(add, "街景").getAsJsonArray("filelist").get(0).getAsJsonObject();
        assertEquals(16, file.get("col2").getAsInt());
        File uploaded = File.createTempFile("upload", ".mp4");
        Files.write(uploaded.toPath(), StubServer.state().uploads.get(file.get("id").getAsInt()).bytes);
        // The long side scaled to 640, as the command asks.
        assertTrue(RoboSupport.probe(uploaded), RoboSupport.probe(uploaded).startsWith("640,360,"));
    }

    @Test
    public void aPostWithoutATitleIsRefused() {
        AddQuanActivity add = openAdd();
        int before = StubServer.state().circlePosts.size();
        ((TextView) add.findViewById(R.id.quan_content)).setText("夜市");
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        // Only the content is filled, so the screen refuses the post with its title prompt.
        assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any request, so the stored posts stay the same.
        assertEquals(before, StubServer.state().circlePosts.size());
    }
}
