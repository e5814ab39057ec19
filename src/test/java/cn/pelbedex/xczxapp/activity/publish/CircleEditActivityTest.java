/*
 * Tests for editing a stored circle post. setUp places a post with one styled picture into the
 * stub server's circlePosts. open() launches CircleEditActivity through openPage EditQuanPage with
 * that post's id and waits until the stored title shows. The test keeps the same JsonObject that
 * the stub holds, so saves are checked by reading post directly. The static helpers
 * downloadedMark, firstFrame and near are also used by CircleActivityTest.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.home.NewMainActivity;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.State;
import stubserver.StubServer;

/** The edit of a stored circle post, opened as the page's openPage EditQuanPage opens it, with its circle shown. */
@RunWith(RobolectricTestRunner.class)
public class CircleEditActivityTest {

    /**
     * The very object added to the stub's list; the stub's edit updates it in place, which the
     * tests poll.
     */
    private JsonObject post;

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
        JsonObject picture = new JsonObject();
        // A one-byte upload is registered so that the picture's id names an upload that exists.
        picture.addProperty("id", String.valueOf(StubServer.state().addUpload(new State.Upload("image/jpeg", new byte[]{1}))));
        picture.addProperty("hid", "7");
        picture.addProperty("title", "图注");
        picture.addProperty("col2", "12");
        // The style is kept as a JSON string, in the same form the create flow sends it.
        picture.addProperty("attribute", "{\"color\":\"#ff0000\",\"fontWeight\":\"bold\"}");
        post = new JsonObject();
        post.addProperty("hid", "7");
        post.addProperty("userid", "10002");
        post.addProperty("title", "小吃");
        post.addProperty("text", "夜市");
        JsonArray files = new JsonArray();
        files.add(picture);
        post.add("filelist", files);
        // The id is the list size before the add plus one, for example 1 when the list is empty.
        post.addProperty("id", StubServer.state().circlePosts.size() + 1);
        StubServer.state().circlePosts.add(post);
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private CircleEditActivity open() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String api = "http://circle.example/index.php?d=api&a=";
        // The page data carries the post's id and a viewAction, from which the screen loads the
        // stored post.
        new JavaScriptObject(page, null).openPage("{\"name\":\"EditQuanPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("编辑") + "\",\"id\":" + post.get("id").getAsInt() + ",\"contAction\":\"" + api
                + "edit\",\"fileAction\":\"" + api + "upload\",\"viewAction\":\"" + api + "view\",\"classAction\":\""
                + api + "quanlist\"}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        CircleEditActivity activity = Robolectric.buildActivity(CircleEditActivity.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.circle_title);
        // The post loads asynchronously, so callers only get the activity once its title field is
        // filled.
        RoboSupport.waitForAnimated("the post", () -> "小吃".equals(title.getText().toString()));
        return activity;
    }

    @Test
    public void theStoredPostLoadsAndItsChangesAreSaved() {
        CircleEditActivity activity = open();
        EditText title = activity.findViewById(R.id.circle_title);
        assertEquals("夜市", ((EditText) activity.findViewById(R.id.circle_content)).getText().toString());
        // The post's circle (hid 7) by the name that the circle list gives it.
        TextView circle = activity.findViewById(R.id.circle_type);
        // Waits for the name that the circle list gives hid 7, so the stored circle has resolved
        // before saving.
        RoboSupport.waitForAnimated("the circle", () -> "美食圈".equals(circle.getText().toString()));
        title.setText("烧烤");

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        // The save is asynchronous, so the test polls the shared post object until the new title
        // appears.
        RoboSupport.waitForAnimated("the save", () -> "烧烤".equals(post.get("title").getAsString()));
        // Fields the test did not touch must survive the save: the text, the picture's caption and
        // its style.
        assertEquals("夜市", post.get("text").getAsString());
        JsonObject picture = post.getAsJsonArray("filelist").get(0).getAsJsonObject();
        assertEquals("图注", picture.get("title").getAsString());
        JsonObject attribute = JsonParser.parseString(picture.get("attribute").getAsString()).getAsJsonObject();
        assertEquals("#ff0000", attribute.get("color").getAsString());
        assertEquals("bold", attribute.get("fontWeight").getAsString());
    }

    @Test
    public void aRecordedVideoCarriesTheConfiguredWatermark() throws Exception {
        // Fetches the watermark before the screen opens, so the recorded video can be marked.
        File mark = downloadedMark();
        CircleEditActivity activity = open();
        RoboSupport.click(activity, activity.findViewById(R.id.circle_video));
        // Row 0 of the video dialog starts the recorder with a plain start, and its result is
        // delivered by hand below.
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.dialog_select_list).performItemClick(null, 0, 0);
        Intent record = shadowOf(activity).getNextStartedActivity();
        File video = CircleActivityTest.deviceReads(RoboSupport.makeVideo(File.createTempFile("rec", ".mp4"), 1, 1280, 720), 1, 1280, 720);
        // The recorder's result carries the video File in the "file" extra.
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("file", video));
        // The file the edit screen passed to the cover screen is the watermarked video, and it is
        // returned here.
        File marked = CircleActivityTest.chooseCover(activity);

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        // The saved list grows from the one stored picture to two once the video has been added.
        RoboSupport.waitForAnimated("the save", () -> post.getAsJsonArray("filelist").size() == 2);
        JsonObject item = post.getAsJsonArray("filelist").get(1).getAsJsonObject();
        assertArrayEquals(Files.readAllBytes(marked.toPath()), StubServer.state().uploads.get(item.get("id").getAsInt()).bytes);
        // The mark (placed at the config's pos 10,10) covers that corner of the uploaded video's frames.
        int colour = ImageIO.read(mark).getRGB(0, 0);
        assertTrue(near(colour, firstFrame(marked).getRGB(300, 200)));
        // The unmarked source lacks that colour at the same point, so the match above comes from
        // the mark.
        assertFalse(near(colour, firstFrame(video).getRGB(300, 200)));
    }

    /** The G1 main makes the cache folder and fetches the config's watermark picture (watermarkBean.url). */
    static File downloadedMark() {
        // Setting up the main screen makes the cache folder and starts the watermark download.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        File mark = new File(FileUtil.getMarkPath(RuntimeEnvironment.getApplication()));
        RoboSupport.waitFor("the watermark", mark::exists);
        // Tears down the main screen once the file exists, so it does not stay alive into the
        // test.
        main.pause().stop().destroy();
        return mark;
    }

    static BufferedImage firstFrame(File video) throws Exception {
        // Has ffmpeg write only the first video frame to a PNG temp file, which ImageIO then
        // reads.
        return ImageIO.read(RoboSupport.ffmpeg(File.createTempFile("frame", ".png"), "-i", video.getPath(), "-frames:v", "1"));
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16), ignores alpha, and allows up to
     * 12 per channel. For example, 0xff0000 against 0xf30a05 is near (differences 12, 10 and 5),
     * while a red of 0xf2 differs by 13 and is not.
     */
    static boolean near(int rgb, int other) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 0xff) - (other >> shift & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }
}
