/*
 * Tests the general post screens. page() builds the OpenPageData extra for AddCommonActivity or
 * EditCommonActivity, and publish taps the toolbar button and waits for the success TipDialog.
 * nextId predicts the id the new form will get in StubServer's state. Each test creates a post
 * first; where it edits, it reopens the same id with m=modify and then reads the stored form to
 * see what the save sent. The class-level shadows replace the device check and video frame reading
 * in every test here.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.MainActivityTest;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.ShadowCheckCode;
import cn.pelbedex.xczxapp.ShadowVideoFrame;
import cn.pelbedex.xczxapp.bean.ChannelBean;
import cn.pelbedex.xczxapp.bean.OpenPageData;
import cn.pelbedex.xczxapp.view.TipDialog;
import stubserver.StubServer;

/**
 * The G2 form post, behind the device check: the pictures go to the fileAction, the form to the
 * contAction (CMS create); the edit loads the post (viewAction, fileList) and saves it (modify).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCheckCode.class, ShadowVideoFrame.class})
public class AddCommonActivityTest {

    @Before
    public void setUp() {
        AddSTActivityTest.signedIn();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** The page's settings, in the "data" extra, for a CMS call (create, or modify of the post id) in channel 咨询. */
    static Intent page(Class<?> screen, int type, String call, int id) {
        String api = "http://cms-api.example/view/?act=api&m=";
        OpenPageData data = new OpenPageData();
        data.setPageTitle("随手拍");
        data.setType(type);
        data.setId(String.valueOf(id));
        data.setContAction(api + call);
        data.setViewAction(api + "view&ID=" + id);
        // The file-list URL is the same view call as viewAction here.
        data.setFileList(api + "view&ID=" + id);
        data.setFileAction("http://cms-api.example/apc/server/appfileupload.php");
        data.setSuccessmsg("已提交");
        data.setErrorssmsg("提交失败");
        ChannelBean channel = new ChannelBean();
        channel.setChannelName("咨询");
        channel.setPID(9);
        channel.setAID(1);
        channel.setCID(31);
        // A single channel, CID 31, is offered, and the posted form's C field takes this CID.
        data.setChannelList(Collections.singletonList(channel));
        return new Intent(App.getInstance(), screen).putExtra("data", data);
    }

    /** Taps publish and waits for the screen's tip; gives the post with that id. */
    static JsonObject publish(Activity activity, int id) {
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        // Success is judged by the TipDialog being up, not by the form count. The form is then
        // read by the expected id.
        RoboSupport.waitFor("the tip", () -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The tip's message must be the successmsg set in page().
        assertEquals("已提交", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_msg)).getText().toString());
        return StubServer.state().forms.get(id);
    }

    static int nextId() {
        // Tips and forms are counted together, as if they share one id sequence. With no tips and
        // two forms, the next id is 3.
        return StubServer.state().tips.size() + StubServer.state().forms.size() + 1;
    }

    @Test
    public void aPostWithAPictureIsPublishedThenEdited() throws Exception {
        AddCommonActivity add = Robolectric.buildActivity(AddCommonActivity.class, page(AddCommonActivity.class, 12, "create", 0)).setup().get();
        ((TextView) add.findViewById(R.id.activity_add_title)).setText("街角花开");
        // Position 1 of the picture grid is picked, and the returned file is what should be
        // uploaded.
        File file = AddSTActivityTest.pickPicture(add, R.id.activity_add_recyclerView, R.id.grid_image_adapter_item_thumb, 1);
        int id = nextId();
        JsonObject form = publish(add, id);
        assertEquals("街角花开", form.get("f_MainTitle").getAsString());
        assertEquals("31", form.get("C").getAsString());
        String fileId = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsString();
        // The uploaded bytes match the picked file exactly.
        assertArrayEquals(Files.readAllBytes(file.toPath()), StubServer.state().uploads.get(Integer.parseInt(fileId)).bytes);

        EditCommonActivity edit = Robolectric.buildActivity(EditCommonActivity.class, page(EditCommonActivity.class, 12, "modify", id)).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_title);
        // mediaList is private. Reading it by reflection lets the wait also cover the stored
        // picture loading.
        List<?> media = ReflectionHelpers.getField(edit, "mediaList");
        RoboSupport.waitFor("the stored post", () -> "街角花开".equals(title.getText().toString()) && media.size() == 1);
        title.setText("街角花谢");
        form = publish(edit, id);
        assertEquals("街角花谢", form.get("f_MainTitle").getAsString());
        // The resaved post keeps the original file id, so the picture is sent back by reference
        // rather than uploaded again.
        assertEquals(fileId, form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsString());
    }

    @Test
    public void theEditOfAStoredVideoPostAddsACompressedVideo() throws Exception {
        // The served configuration is installed before the video screens open.
        MyApplication.get().setConfigure(MainActivityTest.servedConfig());
        AddCommonActivity add = Robolectric.buildActivity(AddCommonActivity.class, page(AddCommonActivity.class, 16, "create", 0)).setup().get();
        ((TextView) add.findViewById(R.id.activity_add_title)).setText("江边");
        int id = nextId();
        // The video post is stored first with no video at all.
        publish(add, id);

        EditCommonActivity edit = Robolectric.buildActivity(EditCommonActivity.class, page(EditCommonActivity.class, 16, "modify", id)).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_title);
        RoboSupport.waitFor("the stored post", () -> "江边".equals(title.getText().toString()));
        NewsTipTest.addVideo(edit, 1280, 720);
        String probed = NewsTipTest.probeFirst(publish(edit, id), "bigfiles");
        // Worked: a 1280×720 clip comes back 640 wide, and 720 × 640 / 1280 = 360, so the probe
        // starts with 640,360,.
        assertTrue(probed, probed.startsWith("640,360,"));
    }

    @Test
    public void anEditWhoseChannelIsNoLongerListedAsksForOne() {
        AddCommonActivity add = Robolectric.buildActivity(AddCommonActivity.class, page(AddCommonActivity.class, 12, "create", 0)).setup().get();
        ((TextView) add.findViewById(R.id.activity_add_title)).setText("江边");
        int id = nextId();
        publish(add, id);

        // The edit is given a channel list holding only 投诉 (CID 32), which leaves out the stored
        // post's CID 31.
        Intent intent = page(EditCommonActivity.class, 12, "modify", id);
        ChannelBean other = new ChannelBean();
        other.setChannelName("投诉");
        other.setPID(9);
        other.setAID(1);
        other.setCID(32);
        ((OpenPageData) intent.getSerializableExtra("data")).setChannelList(Collections.singletonList(other));
        EditCommonActivity edit = Robolectric.buildActivity(EditCommonActivity.class, intent).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_title);
        RoboSupport.waitFor("the stored post", () -> "江边".equals(title.getText().toString()));
        title.setText("江岸");
        RoboSupport.click(edit, edit.findViewById(R.id.common_toolbar_right));
        // Saving is refused with a prompt to pick a category.
        assertEquals("请选择一个分类", ShadowToast.getTextOfLatestToast());
        // Pending work is drained first, so a send, had one been queued, would reach the server
        // before the title is checked.
        RoboSupport.idle();
        // The stored title is still the original.
        assertEquals("江边", StubServer.state().forms.get(id).get("f_MainTitle").getAsString());
    }

    @Test
    public void anEmptyTitleIsRefusedAndNothingIsSent() {
        AddCommonActivity add = Robolectric.buildActivity(AddCommonActivity.class, page(AddCommonActivity.class, 12, "create", 0)).setup().get();
        int before = StubServer.state().forms.size();
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        // The prompt is built from the title field's hint.
        assertEquals("请输入" + ((TextView) add.findViewById(R.id.activity_add_title)).getHint(), ShadowToast.getTextOfLatestToast());
        RoboSupport.idle();
        // The form count is unchanged after idling, so nothing was sent.
        assertEquals(before, StubServer.state().forms.size());
    }
}
