/*
 * Runs the news-tip flow end to end against the stub server: AddXWActivity is filled in, given a
 * picture or a video, and submitted; EditXWActivity is then opened on the stored tip's id, changed
 * and saved. Assertions read the server's state directly, meaning the tips map keyed by id and the
 * uploads map whose bytes are compared or probed. Sign-in, the picture sheet and the latest tip
 * text come from AddSTActivityTest, and the static helpers here are shared steps that act on a
 * given screen.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.MainActivityTest;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.ShadowCheckCode;
import cn.pelbedex.xczxapp.ShadowVideoFrame;
import stubserver.StubServer;

/**
 * The G2 news tip behind the device check: AddXWActivity uploads the picked pictures (or the video that
 * ffmpeg compressed) and submits the tip (txysubmit); EditXWActivity loads it (getone, getimagelist or
 * async_list_bigatta) and saves a change (tgmodify).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCheckCode.class, ShadowVideoFrame.class})
public class NewsTipTest {

    // Both the add and the edit screens show this text after a successful submit, and it is
    // compared with AddSTActivityTest.tip().
    static final String SUBMITTED = "请等待管理人员审核，您可以到个人中心查看自己发表过的内容。";

    @Before
    public void setUp() throws Exception {
        // Signs a user in and installs the served configuration before any screen is built.
        AddSTActivityTest.signedIn();
        MyApplication.get().setConfigure(MainActivityTest.servedConfig());
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    static JsonObject last(java.util.Map<Integer, JsonObject> posts) {
        // Picks the post with the largest key, which is the newest when keys grow with each post.
        // On an empty map Collections.max throws NoSuchElementException.
        return posts.get(Collections.max(posts.keySet()));
    }

    /** Types the title and the text and picks the channel at that row of the picker. */
    static void fill(Activity screen, String title, String text, int channel) {
        ((TextView) screen.findViewById(R.id.activity_add_title)).setText(title);
        ((TextView) screen.findViewById(R.id.activity_add_content)).setText(text);
        RoboSupport.click(screen, screen.findViewById(R.id.activity_add_type_layout));
        // The picker dialog's content view holds the RecyclerView as its first child. It is
        // measured at 800 wide and up to 4000 high and then laid out, so that getChildAt(channel)
        // returns a row that can be clicked.
        RecyclerView list = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        RoboSupport.click(screen, list.getChildAt(channel).findViewById(R.id.my_dialog_adapter_item_name));
    }

    /** Switches to video, picks a 2 s 1280x720 video and waits for its compressed copy in the grid. */
    static void pickVideo(Activity screen) throws Exception {
        RoboSupport.click(screen, screen.findViewById(R.id.activity_add_video_tv));
        RoboSupport.click(screen, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_ok));
        addVideo(screen, 1280, 720);
    }

    /** Picks a 2 s video of that size through the grid's add cell and waits for its compressed copy in the grid. */
    static void addVideo(Activity screen, int width, int height) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.activity_add_recyclerView);
        // The count is taken before picking; the wait below ends only when the grid holds one cell
        // more than this.
        int count = grid.getAdapter().getItemCount();
        // Opens the sheet behind the grid's add cell, takes entry 1, and returns the pick request
        // whose result is delivered below.
        Intent pick = AddSTActivityTest.openSheetEntry(screen, R.id.activity_add_recyclerView, R.id.grid_image_adapter_item_thumb, 1);
        File video = RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, width, height);
        LocalMedia media = LocalMedia.generateLocalMedia(video.getPath(), "video/mp4");
        media.setDuration(2000);
        ArrayList<LocalMedia> picked = new ArrayList<>(Collections.singletonList(media));
        // Hands the picked list to the pick request as the selector's OK result, just as a user's
        // choice would arrive.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        RoboSupport.waitFor("the compressed video", () -> grid.getAdapter().getItemCount() == count + 1);
    }

    /** The bytes that the server stored as the first file of the list, probed by ffprobe. */
    static String probeFirst(JsonObject post, String list) throws Exception {
        // Finds the upload by the list's first ID and writes its stored bytes to a temp file for
        // ffprobe. The tests read the probe string as width and height first.
        int id = post.getAsJsonArray(list).get(0).getAsJsonObject().get("ID").getAsInt();
        File stored = File.createTempFile("stored", ".mp4");
        Files.write(stored.toPath(), StubServer.state().uploads.get(id).bytes);
        return RoboSupport.probe(stored);
    }

    @Test
    public void aPictureTipIsSubmittedAndItsEditSavesAChange() throws Exception {
        AddXWActivity add = Robolectric.buildActivity(AddXWActivity.class).setup().get();
        // The submit must send picker row 1 as channel 110023, and the edit screen later shows
        // that channel as 本地.
        fill(add, "河堤巡查", "今晨水位平稳", 1);
        File picture = AddSTActivityTest.pickPicture(add, R.id.activity_add_recyclerView, R.id.grid_image_adapter_item_thumb, 1);
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        assertEquals(SUBMITTED, AddSTActivityTest.tip());
        JsonObject tip = last(StubServer.state().tips);
        assertEquals("河堤巡查", tip.get("documentnewstitle").getAsString());
        assertEquals("110023", tip.get("documentchannelid").getAsString());
        String pictureId = tip.getAsJsonArray("imgfiles").get(0).getAsJsonObject().get("ID").getAsString();
        // The uploaded bytes must match the picked file's length, so the picture was sent
        // unaltered.
        assertEquals(Files.size(picture.toPath()), StubServer.state().uploads.get(Integer.parseInt(pictureId)).bytes.length);

        String id = String.valueOf(Collections.max(StubServer.state().tips.keySet()));
        EditXWActivity edit = Robolectric.buildActivity(EditXWActivity.class, new Intent(add, EditXWActivity.class)
                .putExtra("type", 12).putExtra("documentNewsId", id)).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_title);
        RoboSupport.waitFor("the stored tip", () -> "河堤巡查".equals(title.getText().toString()));
        assertEquals("本地", ((TextView) edit.findViewById(R.id.activity_add_type)).getText().toString());
        RecyclerView grid = edit.findViewById(R.id.activity_add_recyclerView);
        RoboSupport.waitFor("the stored picture", () -> grid.getAdapter().getItemCount() == 2);
        title.setText("河堤夜巡");
        RoboSupport.click(edit, edit.findViewById(R.id.common_toolbar_right));
        assertEquals(SUBMITTED, AddSTActivityTest.tip());
        // tip is the object read before the edit, so these checks see the server update it in
        // place. The unchanged upload ID shows the picture was not uploaded again.
        assertEquals("河堤夜巡", tip.get("documentnewstitle").getAsString());
        assertEquals(pictureId, tip.getAsJsonArray("imgfiles").get(0).getAsJsonObject().get("ID").getAsString());
    }

    @Test
    public void aVideoTipUploadsTheCompressedVideoAndItsEditLoadsIt() throws Exception {
        AddXWActivity add = Robolectric.buildActivity(AddXWActivity.class).setup().get();
        fill(add, "江面日落", "航拍两秒", 0);
        pickVideo(add);
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        assertEquals(SUBMITTED, AddSTActivityTest.tip());
        JsonObject tip = last(StubServer.state().tips);
        // A video tip is stored with type 16, the value the edit intent below also carries.
        assertEquals("16", tip.get("type").getAsString());
        // The command's size: the longer side 640, the ratio kept.
        String probed = probeFirst(tip, "bigfiles");
        // 1280x720 scaled so the longer side is 640 gives a factor of 640/1280 = 0.5, so 720
        // becomes 360 and the result is 640x360.
        assertTrue(probed, probed.startsWith("640,360,"));

        String id = String.valueOf(Collections.max(StubServer.state().tips.keySet()));
        EditXWActivity edit = Robolectric.buildActivity(EditXWActivity.class, new Intent(add, EditXWActivity.class)
                .putExtra("type", 16).putExtra("documentNewsId", id)).setup().get();
        RecyclerView grid = edit.findViewById(R.id.activity_add_recyclerView);
        RoboSupport.waitFor("the stored video", () -> grid.getAdapter().getItemCount() == 2);
        assertEquals("江面日落", ((TextView) edit.findViewById(R.id.activity_add_title)).getText().toString());
        // The stored video is replaced by a new one, which is uploaded (an upright 360x640) and saved in its place.
        RoboSupport.click(edit, grid.getChildAt(0).findViewById(R.id.grid_image_adapter_item_del));
        // For the upright 720x1280 source the height is the longer side: 1280 becomes 640 and 720
        // becomes 360, so 360x640 is expected.
        addVideo(edit, 720, 1280);
        RoboSupport.click(edit, edit.findViewById(R.id.common_toolbar_right));
        assertEquals(SUBMITTED, AddSTActivityTest.tip());
        // The new video replaces the deleted one, so bigfiles still holds a single entry.
        assertEquals(1, tip.getAsJsonArray("bigfiles").size());
        probed = probeFirst(tip, "bigfiles");
        assertTrue(probed, probed.startsWith("360,640,"));
    }

    @Test
    public void aTipWithoutATitleIsNotSent() {
        AddXWActivity add = Robolectric.buildActivity(AddXWActivity.class).setup().get();
        // With an empty title the submit must stop at the title toast, so the tips count stays the
        // same.
        fill(add, "", "今晨水位平稳", 0);
        int before = StubServer.state().tips.size();
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StubServer.state().tips.size());
    }
}
