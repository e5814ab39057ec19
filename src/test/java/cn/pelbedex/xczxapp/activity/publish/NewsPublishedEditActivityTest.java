/*
 * Tests the editor for a stored news tip. Each test puts a tip into StubServer's state, opens
 * NewsPublishedEditActivity with that tip's id and an upload type, and waits for the stored title
 * to show before acting. Saves are checked through the same JsonObject that was stored, so a save
 * shows up as changes to that object rather than as a new record. setUp signs in with the
 * configuration through NewsPublishActivityTest, and tearDown resets singletons so no login or
 * configuration carries into the next test.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import stubserver.State;
import stubserver.StubServer;

/** Editing a stored news tip, opened as the my-published page's edit (sourceFlag xw) opens it. */
@RunWith(RobolectricTestRunner.class)
public class NewsPublishedEditActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** A tip of the reporter's, titled 旧标题, in channel 110022, with no files yet. */
    private static JsonObject storedTip() {
        // Both file arrays start empty. A test can add to imgfiles before storing, and the video
        // test can watch bigfiles grow from 0 to 1.
        JsonObject tip = new JsonObject();
        tip.addProperty("userid", "10002");
        tip.addProperty("documentnewstitle", "旧标题");
        tip.addProperty("documentnewscontent", "旧内容");
        tip.addProperty("documentchannelid", "110022");
        tip.add("imgfiles", new JsonArray());
        tip.add("bigfiles", new JsonArray());
        return tip;
    }

    /** Stores the tip and opens its edit for that upload type, once its title has loaded. */
    private static NewsPublishedEditActivity open(JsonObject tip, int type) {
        // addTip returns the numeric id, which the activity receives as a string extra. The type
        // picks which upload kind the editor offers: 12 for pictures or 16 for video in these
        // tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPublishedEditActivity.class)
                .putExtra("documentNewsId", String.valueOf(StubServer.state().addTip(tip))).putExtra("type", type);
        NewsPublishedEditActivity activity = Robolectric.buildActivity(NewsPublishedEditActivity.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.activity_news_published_title);
        // Without this wait, a test could type a new title before the stored one has arrived.
        RoboSupport.waitFor("the stored tip", () -> "旧标题".equals(title.getText().toString()));
        return activity;
    }

    @Test
    public void theStoredTipLoadsAndIsSavedWithItsPicture() {
        State state = StubServer.state();
        // Only the upload's id matters here. The picture's ID field links the upload to the tip.
        int pictureId = state.addUpload(new State.Upload("image/png", new byte[]{1, 2, 3}));
        JsonObject picture = new JsonObject();
        picture.addProperty("ID", String.valueOf(pictureId));
        picture.addProperty("Col1", "坑");
        JsonObject tip = storedTip();
        tip.getAsJsonArray("imgfiles").add(picture);
        NewsPublishedEditActivity activity = open(tip, 12);
        EditText title = activity.findViewById(R.id.activity_news_published_title);
        android.support.v7.widget.RecyclerView grid = activity.findViewById(R.id.activity_news_published_recyclerView);
        // With one stored picture the grid reports two items, so reaching that count means the
        // picture list has loaded.
        RoboSupport.waitFor("the stored picture", () -> grid.getAdapter().getItemCount() == 2);
        // Channel 110022 is shown by its name, 要闻, in the type field.
        assertEquals("要闻", ((TextView) activity.findViewById(R.id.activity_news_published_type)).getText().toString());

        title.setText("新标题");
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        // The tip object itself gains the new title once the save arrives, so the test polls it.
        RoboSupport.waitFor("the saved tip", () -> "新标题".equals(tip.get("documentnewstitle").getAsString()));
        // The stored picture is sent back with its existing id rather than as a new upload.
        assertEquals(String.valueOf(pictureId), tip.getAsJsonArray("imgfiles").get(0).getAsJsonObject().get("ID").getAsString());
    }

    @Test
    public void aVideoAddedToTheStoredTipIsCompressedAndUploaded() throws Exception {
        JsonObject tip = storedTip();
        // Type 16 opens the editor for a video.
        NewsPublishedEditActivity activity = open(tip, 16);
        CommonPublishActivityTest.chooseVideo(activity, activity.findViewById(R.id.activity_news_published_recyclerView),
                RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, 360, 240));

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the saved tip", () -> tip.getAsJsonArray("bigfiles").size() == 1);
        String probe = CommonPublishActivityTest.probeUpload(tip.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt());
        // probeUpload's result begins with width and height. A 360×240 clip comes back as 960×640,
        // because a 640-pixel height keeps the 3:2 ratio: 360 × 640 / 240 = 960.
        assertTrue(probe, probe.startsWith("960,640,"));
    }
}
