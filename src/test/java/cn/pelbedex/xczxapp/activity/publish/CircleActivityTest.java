/*
 * Robolectric tests that drive the circle post screen from launch to the stub server. A bare
 * Activity's JavaScriptObject.openPage turns an AddQuanPage request into a launch intent, and
 * CircleActivity is built from that intent. Each test then fills the screen, presses the toolbar's
 * right button and reads what the stub server stored. Before each test the user is signed in with
 * config, and afterwards the singletons are reset so no state carries over. deviceReads and
 * chooseCover are shared with CircleEditActivityTest for its video flows.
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
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.StubServer;

/** A circle post, opened as the page's openPage AddQuanPage opens it, into the circle the page names. */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

    @Before
    public void setUp() throws Exception {
        // Signs in and loads config before every test; the asserted userid 10002 is the signed-in
        // reporter that this state provides.
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        // Clears the app's singletons so that sign-in, config and screen state from one test never
        // reach the next.
        RoboSupport.resetSingletons();
    }

    /**
     * The extra string is spliced in just before the data object closes, so it must begin with a
     * comma, as in ",\"maximage\":1". An empty string leaves the data as it is. All three actions
     * share one api base and differ only in their a= value.
     */
    private static CircleActivity open(String extra) {
        // A plain Activity hosts openPage; the activity it starts is only recorded by the shadow,
        // not launched.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String api = "http://circle.example/index.php?d=api&a=";
        new JavaScriptObject(page, null).openPage("{\"name\":\"AddQuanPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("发帖") + "\",\"contAction\":\"" + api + "add\",\"fileAction\":\"" + api
                + "upload\",\"classAction\":\"" + api + "quanlist\",\"hid\":\"7\"" + extra + "}}");
        // Pops the recorded intent so that CircleActivity sees exactly the extras openPage put
        // together.
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(CircleActivity.class, intent).setup().get();
    }

    /**
     * Polls the stub's circle posts until one has exactly this title, then reads the list again to
     * return the first match; the title is expected to be unique.
     */
    private static JsonObject sent(String title) {
        RoboSupport.waitForAnimated("the post", () -> StubServer.state().circlePosts.stream()
                .anyMatch(p -> title.equals(p.get("title").getAsString())));
        return StubServer.state().circlePosts.stream()
                .filter(p -> title.equals(p.get("title").getAsString())).findFirst().get();
    }

    @Test
    public void aTextPostGoesToTheChosenCircle() {
        CircleActivity activity = open("");
        TextView type = activity.findViewById(R.id.circle_type);
        // The circle name comes from the classAction list, which loads asynchronously; posting
        // before it shows would leave no circle chosen.
        RoboSupport.waitFor("the circles", () -> "美食圈".equals(type.getText().toString()));
        // The nanoTime suffix keeps this title distinct from posts that other tests left in the
        // shared stub state, so sent() finds this one.
        String title = "小吃" + System.nanoTime();
        ((EditText) activity.findViewById(R.id.circle_title)).setText(title);

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        JsonObject post = sent(title);
        // hid 7 is the value open() put into the page data.
        assertEquals("7", post.get("hid").getAsString());
        assertEquals("10002", post.get("userid").getAsString());
    }

    @Test
    public void aBoldColouredTextAndAPictureAreUploadedAndSent() throws Exception {
        // maximage 1 allows one picture, and the two colours fill the colour dialog, in which
        // index 1 is #ff0000.
        CircleActivity activity = open(",\"maximage\":1,\"attributes\":{\"colors\":[\"#000000\",\"#ff0000\"]}");
        RecyclerView items = activity.findViewById(R.id.circle_recycler);
        // The text button adds one text item to the recycler; the wait lets the adapter lay out
        // that child before it is read.
        RoboSupport.click(activity, activity.findViewById(R.id.circle_text));
        RoboSupport.waitForAnimated("the text item", () -> items.getChildCount() == 1);
        EditText text = items.getChildAt(0).findViewById(R.id.circle_adapter_item_des);
        // The item is focused before the font and colour buttons are pressed, and the asserted
        // attribute on the first file shows that these buttons styled this item.
        text.requestFocus();
        text.setText("招牌菜");
        RoboSupport.click(activity, activity.findViewById(R.id.circle_font));
        RoboSupport.click(activity, activity.findViewById(R.id.circle_color));
        RecyclerView colors = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_color_picker_list);
        RoboSupport.waitForAnimated("the colours", () -> colors.getChildCount() == 2);
        // Child 1 of the colour list is the second configured colour, #ff0000.
        RoboSupport.click(activity, colors.getChildAt(1).findViewById(R.id.color_picker_adapter_item));
        RoboSupport.click(activity, activity.findViewById(R.id.circle_image));
        // Row 1 of the selection dialog starts the image picker for a result. The test answers it
        // directly with one picture instead of running the picker.
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.dialog_select_list).performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(NewsPublishActivityTest.picture());
        shadowOf(activity).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        String title = "菜单" + System.nanoTime();
        ((EditText) activity.findViewById(R.id.circle_title)).setText(title);

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        JsonArray files = sent(title).getAsJsonArray("filelist");
        // Two files are expected, in the order they were added: first the text item, then the
        // picture.
        assertEquals(2, files.size());
        JsonObject first = files.get(0).getAsJsonObject();
        assertEquals("招牌菜", first.get("title").getAsString());
        // col2 differs by item kind: 20 for this text item, 12 for the picture, and 16 for a video
        // in the test below.
        assertEquals("20", first.get("col2").getAsString());
        // The attribute arrives as a JSON string inside the file object, so it is parsed a second
        // time.
        JsonObject attribute = JsonParser.parseString(first.get("attribute").getAsString()).getAsJsonObject();
        assertEquals("#ff0000", attribute.get("color").getAsString());
        assertEquals("bold", attribute.get("fontWeight").getAsString());
        JsonObject picture = files.get(1).getAsJsonObject();
        assertEquals("12", picture.get("col2").getAsString());
        // The picture's id names an upload that the stub holds, which shows the picture was
        // uploaded before the post was sent.
        assertNotNull(StubServer.state().uploads.get(picture.get("id").getAsInt()));
    }

    /** What the device's media retriever reads in the video: its length and its frames in the given size. */
    static File deviceReads(File video, int seconds, int width, int height) {
        // The shadow retriever does no real decoding: it answers only what is registered for this
        // exact path. A duration of 2 seconds is stored as the string "2000".
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        for (long time : new long[]{0, 3000, 5000}) {
            // Blank bitmaps of the given size stand in for frames at times 0, 3000 and 5000.
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), time, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
        return video;
    }

    /** The cover screen that the circle screen opened for its video keeps the first frame; answers the video it was given. */
    static File chooseCover(Activity screen) throws Exception {
        // The cover screen is started only after the circle screen has finished with the video in
        // the background, so the test polls for it rather than expecting it at once.
        RoboSupport.waitFor("the cover screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent choose = shadowOf(screen).getNextStartedActivity();
        // The videoFile extra is the file the circle screen hands on (for a scaled video, the
        // compressed output), and this is the file returned and later uploaded.
        File video = (File) choose.getSerializableExtra("videoFile");
        // The handed-on file has a new path that the shadow knows nothing about, so its length and
        // frames are registered before the cover screen reads them.
        deviceReads(video, 2, 32, 24);
        ChooseCoverActivity cover = Robolectric.buildActivity(ChooseCoverActivity.class, choose).setup().get();
        RoboSupport.click(cover, cover.findViewById(R.id.choose_cover_ok));
        // Hands the cover screen's result back to the circle screen as RESULT_OK, which is how the
        // video item gets added.
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        return video;
    }

    @Test
    public void aVideoFromTheAlbumIsCompressedAndPosted() throws Exception {
        // The device holds a 1280x720 video.
        File video = deviceReads(RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, 1280, 720), 2, 1280, 720);
        CircleActivity activity = open("");
        // The video's real length is given as its size, which stays well under the 200M limit
        // checked in CommonEditPublishActivityTest.
        CommonEditPublishActivityTest.chooseMixedVideo(activity, R.id.circle_video, video, video.length());
        File compressed = chooseCover(activity);
        String title = "街景" + System.nanoTime();
        ((EditText) activity.findViewById(R.id.circle_title)).setText(title);

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        JsonObject item = sent(title).getAsJsonArray("filelist").get(0).getAsJsonObject();
        // col2 16 marks the item as a video.
        assertEquals("16", item.get("col2").getAsString());
        // ffmpeg's output, in the size the command asks: the longer side capped at 640.
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), StubServer.state().uploads.get(item.get("id").getAsInt()).bytes);
        // For the 1280x720 source, both sides are halved, which gives 640x360.
        assertTrue(RoboSupport.probe(compressed).startsWith("640,360,"));
    }

    @Test
    public void anUnscaledVideoLeavesTheWatermarkForTheNextScaledOne() throws Exception {
        // The watermark is fetched first, so the file exists when either video is processed.
        File mark = CircleEditActivityTest.downloadedMark();
        CircleActivity activity = open("");
        // The heights come from width*9/16: 480 gives 270, which is under the 640 cap and not
        // scaled, and 1280 gives 720, which is scaled.
        for (int width : new int[]{480, 1280}) {
            File video = deviceReads(RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 1, width, width * 9 / 16), 1, width, width * 9 / 16);
            CommonEditPublishActivityTest.chooseMixedVideo(activity, R.id.circle_video, video, video.length());
            chooseCover(activity);
        }
        String title = "双片" + System.nanoTime();
        ((EditText) activity.findViewById(R.id.circle_title)).setText(title);

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        // Index 1 is the second, 1280-wide video.
        JsonObject second = sent(title).getAsJsonArray("filelist").get(1).getAsJsonObject();
        java.awt.image.BufferedImage kept = javax.imageio.ImageIO.read(mark);
        // After the unscaled 480 video has been handled, the stored mark is still 640 wide; it was
        // not resized for that video.
        assertEquals(640, kept.getWidth());
        // The 640x360 mark at 10,10, doubled for the 1280x720 source, reaches past the frame's middle at 640x360.
        File upload = File.createTempFile("upload", ".mp4");
        Files.write(upload.toPath(), StubServer.state().uploads.get(second.get("id").getAsInt()).bytes);
        // The mark's top-left pixel is the reference colour, compared per channel within near()'s
        // tolerance.
        int colour = kept.getRGB(0, 0);
        assertTrue(CircleEditActivityTest.near(colour, CircleEditActivityTest.firstFrame(upload).getRGB(400, 250)));
    }

    @Test
    public void picturesPastTheCircleCountAreRefused() throws Exception {
        CircleActivity circle = open(",\"maximage\":1");
        RoboSupport.click(circle, circle.findViewById(R.id.circle_image));
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.dialog_select_list).performItemClick(null, 1, 1);
        Intent pick = shadowOf(circle).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(NewsPublishActivityTest.picture());
        shadowOf(circle).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        RoboSupport.click(circle, circle.findViewById(R.id.circle_image));
        assertEquals("最多选择1张图", ShadowToast.getTextOfLatestToast());
    }
}
