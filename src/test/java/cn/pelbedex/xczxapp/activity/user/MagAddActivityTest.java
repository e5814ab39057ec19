/*
 * Publishes posts to the mag circle through MagAddActivity against the stub server, which also
 * stands in as the storage service. Each test signs in, builds the screen and waits for its three
 * topic chips to arrive. It then supplies text, picked pictures or videos, or a recording, taps
 * the toolbar button, and finds the new post by the growth of magPosts. Attachment URLs are cut
 * after the storage path prefix to get the key, and the stub's stored bytes for that key are
 * compared with the source. Other tests cover the draft kept on leaving, the grid's add item after
 * deletions, a block upload over 4 MB, video compression with its cover, and RecordVideoActivity's
 * back, stop and time limit.
 */
package cn.pelbedex.xczxapp.activity.user;

import java.io.FileOutputStream;

import android.support.v7.widget.RecyclerView;

import android.view.View;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.RecordVideoActivity;
import cn.pelbedex.xczxapp.view.TipDialog;
import stubserver.StubServer;

/**
 * The mag circle post: upload token and the circle's topics first, then each picture to Qiniu storage
 * through its SDK (QiniuHandler), its key registered (upload/image.php), then the post (addcontent).
 */
@RunWith(RobolectricTestRunner.class)
public class MagAddActivityTest {

    @Before
    public void setUp() {
        // Signs in through the shared helper, so posts carry this user's id.
        AddSTActivityTest.signedIn();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void aTextPostWithATopicIsPublished() {
        MagAddActivity activity = Robolectric.buildActivity(MagAddActivity.class).setup().get();
        ViewGroup topics = activity.findViewById(R.id.mag_tag_layout);
        // The chips come from the server, and three of them show that the topics have loaded
        // before anything is tapped.
        RoboSupport.waitFor("the topics", () -> topics.getChildCount() == 3);
        // The count before posting lets the test spot the new post by growth and read it from the
        // end of the list.
        int before = StubServer.state().magPosts.size();
        // Neither text nor media: nothing is sent.
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        assertEquals("请添加内容或图片！", ShadowToast.getTextOfLatestToast());

        TextView content = activity.findViewById(R.id.mag_add_title);
        content.setText("雨后");
        // A topic tap appends " #topic# " to the text, so "雨后" becomes "雨后 #家乡美景# ", and that
        // exact string is what gets posted.
        RoboSupport.click(activity, topics.getChildAt(0));
        assertEquals("雨后 #家乡美景# ", content.getText().toString());
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().magPosts.size() > before);
        JsonObject post = StubServer.state().magPosts.get(StubServer.state().magPosts.size() - 1);
        assertEquals("雨后 #家乡美景# ", post.get("content").getAsString());
        assertEquals("114", post.get("circle_id").getAsString());
        assertEquals("10002", post.get("userId").getAsString());
        // Success is reported in a TipDialog rather than a toast, so the test waits for that
        // dialog and reads its message.
        RoboSupport.waitFor("the tip", () -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertEquals("发布成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_msg)).getText().toString());
    }

    @Test
    public void leavingKeepsTheTextAsADraftThatTheNextVisitOffers() {
        MagAddActivity first = Robolectric.buildActivity(MagAddActivity.class).setup().get();
        RoboSupport.waitFor("the topics", () -> ((ViewGroup) first.findViewById(R.id.mag_tag_layout)).getChildCount() == 3);
        ((TextView) first.findViewById(R.id.mag_add_title)).setText("未写完的话");
        // Leaving with unsent text asks first; confirming saves the text as a draft and finishes
        // the screen.
        first.onBackPressed();
        RoboSupport.click(first, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_ok));
        assertTrue(first.isFinishing());

        MagAddActivity next = Robolectric.buildActivity(MagAddActivity.class).setup().get();
        // The next visit offers the draft in a TipDialog; confirming puts the saved text back in
        // the field.
        RoboSupport.waitFor("the draft offer", () -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && "是否加载上次未完成的草稿？".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_msg)).getText().toString()));
        RoboSupport.click(next, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_ok));
        assertEquals("未写完的话", ((TextView) next.findViewById(R.id.mag_add_title)).getText().toString());
    }

    @Test
    public void deletingAPictureOfAFullGridBringsBackTheAddItem() throws Exception {
        MagAddActivity activity = Robolectric.buildActivity(MagAddActivity.class).setup().get();
        RoboSupport.waitFor("the topics", () -> ((ViewGroup) activity.findViewById(R.id.mag_tag_layout)).getChildCount() == 3);
        // Sheet entry 2 opens the picture picker, and its intent is returned so that a result can
        // be delivered to it.
        Intent pick = AddSTActivityTest.openSheetEntry(activity, R.id.mag_add_recycler, R.id.mag_grid_adapter_item_thumb, 2);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        // Nine small 40x30 JPEGs are enough to fill the grid.
        for (int i = 0; i < 9; i++) {
            File file = File.createTempFile("pick", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            picked.add(LocalMedia.generateLocalMedia(file.getPath(), "image/jpeg"));
        }
        // putIntentResult packs the selection the way the picker returns it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        RecyclerView grid = activity.findViewById(R.id.mag_add_recycler);
        // The RecyclerView creates its rows only when measured and laid out, so the grid is laid
        // out again after each change.
        Runnable layout = () -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            grid.layout(0, 0, 800, grid.getMeasuredHeight());
        };
        layout.run();
        // Nine children and no add item, because the grid is full.
        assertEquals(9, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.mag_grid_adapter_item_del).performClick();
        // Both taps hit child 0, the row already on its way out, so only one picture should be
        // removed.
        grid.getChildAt(0).findViewById(R.id.mag_grid_adapter_item_del).performClick();
        // Idling and laying out twice lets the removal settle before the holders are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        layout.run();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        layout.run();
        // A second tap on the row going out removes nothing more: 8 pictures, then the add item.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.mag_grid_adapter_item_del).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.mag_grid_adapter_item_del).getVisibility());
    }

    @Test
    public void aPostWithAPictureUploadsItToQiniuFirst() throws Exception {
        MagAddActivity activity = Robolectric.buildActivity(MagAddActivity.class).setup().get();
        RoboSupport.waitFor("the topics", () -> ((ViewGroup) activity.findViewById(R.id.mag_tag_layout)).getChildCount() == 3);
        // pickPicture returns the file it supplied, so its bytes can be compared with what storage
        // received.
        File file = AddSTActivityTest.pickPicture(activity, R.id.mag_add_recycler, R.id.mag_grid_adapter_item_thumb, 2);
        int before = StubServer.state().magPosts.size();

        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().magPosts.size() > before);
        JsonObject post = StubServer.state().magPosts.get(StubServer.state().magPosts.size() - 1);
        // [location]: the location names the key that the storage service answered for the picture.
        String url = JsonParser.parseString(post.get("attachment").getAsString()).getAsJsonArray()
                .get(0).getAsJsonObject().get("url").getAsString();
        // The key is everything after the storage path prefix in the attachment URL.
        String key = url.substring(url.indexOf("/magqdd/file/") + "/magqdd/file/".length());
        assertTrue(key.startsWith("mag/image/") && key.endsWith(".jpg"));
        // The stub received exactly the file's bytes under that key, so the picture was not
        // re-encoded.
        assertArrayEquals(Files.readAllBytes(file.toPath()), StubServer.state().qiniuFiles.get(key).bytes);
        // The location serves the picture.
        assertArrayEquals(Files.readAllBytes(file.toPath()), new URL(url).openStream().readAllBytes());
    }

    @Test
    public void aPictureOverFourMegabytesGoesUpInBlocks() throws Exception {
        MagAddActivity activity = Robolectric.buildActivity(MagAddActivity.class).setup().get();
        RoboSupport.waitFor("the topics", () -> ((ViewGroup) activity.findViewById(R.id.mag_tag_layout)).getChildCount() == 3);
        // A camera-sized photo, over the SDK's 4 MB put threshold: its resumable upload sends two blocks (mkblk) and joins them (mkfile).
        File file = RoboSupport.ffmpeg(File.createTempFile("photo", ".jpg"), "-f", "lavfi", "-i",
                "nullsrc=s=3200x2400,geq=random(1)*255:128:128", "-frames:v", "1", "-q:v", "1");
        // 4 << 20 is 4,194,304 bytes; the file must be above it so the upload takes the block
        // path.
        assertTrue(file.length() > 4 << 20);
        Intent pick = AddSTActivityTest.openSheetEntry(activity, R.id.mag_add_recycler, R.id.mag_grid_adapter_item_thumb, 2);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(LocalMedia.generateLocalMedia(file.getPath(), "image/jpeg"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        int before = StubServer.state().magPosts.size();

        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().magPosts.size() > before);
        // Index before is the first post added after the count was taken.
        String url = JsonParser.parseString(StubServer.state().magPosts.get(before).get("attachment").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString();
        String key = url.substring(url.indexOf("/magqdd/file/") + "/magqdd/file/".length());
        // The joined blocks reproduce the whole file byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), StubServer.state().qiniuFiles.get(key).bytes);
    }

    @Test
    public void aPickedVideoIsCompressedAndUploadedWithItsCover() throws Exception {
        MagAddActivity activity = Robolectric.buildActivity(MagAddActivity.class).setup().get();
        RoboSupport.waitFor("the topics", () -> ((ViewGroup) activity.findViewById(R.id.mag_tag_layout)).getChildCount() == 3);
        // A 2-second 1280x720 .mov source, so its compression can be checked against its size and
        // length.
        File source = RoboSupport.makeVideo(File.createTempFile("clip", ".mov"), 2, 1280, 720);
        // The device's retriever reads the frames: the source's first, then the compressed file's cover.
        ShadowMediaMetadataRetriever.addFrame(source.getPath(), 0, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        Intent pick = AddSTActivityTest.openSheetEntry(activity, R.id.mag_add_recycler, R.id.mag_grid_adapter_item_thumb, 2);
        LocalMedia video = LocalMedia.generateLocalMedia(source.getPath(), "video/quicktime");
        video.setDuration(2000);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(video);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        // Compression replaces the media's path with an .mp4, and the test waits for that before
        // going on.
        RoboSupport.waitFor("the compression", () -> video.getPath().endsWith(".mp4"));
        // The compressed file's cover frame at time 1 has to be registered before posting, since
        // the cover is read from it.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        int before = StubServer.state().magPosts.size();

        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().magPosts.size() > before);
        JsonObject post = StubServer.state().magPosts.get(StubServer.state().magPosts.size() - 1);
        // [cover, video]: each location names a key that the storage service holds; the video is ffmpeg's 640x360 output.
        com.google.gson.JsonArray files = JsonParser.parseString(post.get("attachment").getAsString()).getAsJsonArray();
        // Attachment 0 is the cover and attachment 1 is the video; both keys are taken from their
        // URLs.
        String[] keys = new String[2];
        for (int i = 0; i < 2; i++) {
            String url = files.get(i).getAsJsonObject().get("url").getAsString();
            keys[i] = url.substring(url.indexOf("/magqdd/file/") + "/magqdd/file/".length());
        }
        assertTrue(keys[0].startsWith("mag/image/") && StubServer.state().qiniuFiles.containsKey(keys[0]));
        assertEquals("video", files.get(1).getAsJsonObject().get("type").getAsString());
        File uploaded = Files.write(File.createTempFile("uploaded", ".mp4").toPath(), StubServer.state().qiniuFiles.get(keys[1]).bytes).toFile();
        // The probe begins 640,360,2., matching the 640x360 output made from the 2-second source.
        assertTrue(RoboSupport.probe(uploaded), RoboSupport.probe(uploaded).startsWith("640,360,2."));
    }

    @Test
    public void aRecordedVideoJoinsThePostAndBackReturnsNothing() throws Exception {
        MagAddActivity activity = Robolectric.buildActivity(MagAddActivity.class).setup().get();
        RoboSupport.waitFor("the topics", () -> ((ViewGroup) activity.findViewById(R.id.mag_tag_layout)).getChildCount() == 3);
        // The camera and audio permissions are granted so that the recorder can open.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // Sheet entry 1 opens the recorder; the same intent is reused for the three recordings
        // below.
        Intent open = AddSTActivityTest.openSheetEntry(activity, R.id.mag_add_recycler, R.id.mag_grid_adapter_item_thumb, 1);

        RecordVideoActivity back = Robolectric.buildActivity(RecordVideoActivity.class, open).setup().get();
        RoboSupport.click(back, back.findViewById(R.id.activity_record_back));
        assertTrue(back.isFinishing());
        // Back finishes with RESULT_CANCELED, so no media is added to the post.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, open).setup().get();
        RoboSupport.click(record, record.findViewById(R.id.activity_record_start));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two idle seconds leave the progress at 2, one step per second of recording.
        assertEquals(2, ((ProgressBar) record.findViewById(R.id.activity_record_progress)).getProgress());
        // A second tap on start stops the recording and finishes the screen with its result.
        RoboSupport.click(record, record.findViewById(R.id.activity_record_start));
        assertTrue(record.isFinishing());
        // The recorder's result is handed to the post screen, which adds the file to
        // selectedMedia.
        shadowOf(activity).receiveResult(open, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        File file = (File) shadowOf(record).getResultIntent().getSerializableExtra("file");
        assertTrue(file.getName().endsWith(".mp4") && file.exists());
        // selectedMedia is read by reflection; its first entry is the recorded file's path.
        List<LocalMedia> media = ReflectionHelpers.getField(activity, "selectedMedia");
        assertEquals(file.getPath(), media.get(0).getPath());

        // The limit (60 seconds, or the timecount that AddCommonActivity and others pass) ends a recording by itself.
        RecordVideoActivity limit = Robolectric.buildActivity(RecordVideoActivity.class, new Intent(open).putExtra("timecount", 3)).setup().get();
        RoboSupport.click(limit, limit.findViewById(R.id.activity_record_start));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After 2 of the 3 seconds the recording is still running.
        assertFalse(limit.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One more second reaches the limit, and the recorder stops by itself with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(limit).getResultCode());
    }
}
