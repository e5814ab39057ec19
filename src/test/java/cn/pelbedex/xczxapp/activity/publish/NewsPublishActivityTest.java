/*
 * Covers NewsPublishActivity, opened through JavaScriptObject.openXWTG from a plain activity, and
 * holds the setup that the other publish tests reuse. signedInWithConfig starts the stub server,
 * applies the G1 configuration file and stores user 10002; picture writes a PNG to disk and wraps
 * it as the image picker would return it. The sending tests fill the tip, choose a channel and
 * media, send, and read the newest tip the stub server stored. The two validation tests instead
 * check the toast and that no tip was stored.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.JSON;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import stubserver.StubServer;

/** The G1 news tip, opened as the page's openXWTG opens it, signed in as the seeded user 10002. */
@RunWith(RobolectricTestRunner.class)
public class NewsPublishActivityTest {

    /** The G1 configuration as the welcome screen applies it, and the user as the G1 login stores it. */
    public static void signedInWithConfig() throws Exception {
        // Called from setUp in every test class here, so each test begins with the server up, the
        // G1 configuration applied and user 10002 stored.
        StubServer.ensureStarted();
        // The path is relative to the directory the tests run in, and the file is read as UTF-8.
        ApiConfig.setConfigBean(JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/config-g1g2.json")), StandardCharsets.UTF_8)));
        UserInfo user = new UserInfo();
        user.setSign("seedsign10002valid");
        user.setUserId("10002");
        // System.nanoTime makes the user name differ on each call, while the id 10002 and the sign
        // stay fixed.
        user.setUserName("reader" + System.nanoTime());
        user.setRealName("读者");
        SharedPreferencesTools.setXczxUserValue(RuntimeEnvironment.getApplication(), user);
    }

    /** A picture on the device as the picker hands it back. */
    public static ImageItem picture() throws Exception {
        // A 40 by 30 PNG is written to a temp file; the try block closes the stream before
        // file.length() is read, so size counts every written byte.
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        item.name = file.getName();
        item.size = file.length();
        return item;
    }

    @Before
    public void setUp() throws Exception {
        signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private NewsPublishActivity open() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent that openXWTG("") starts on the plain page is taken and used to build the
        // real NewsPublishActivity.
        new JavaScriptObject(page, null).openXWTG("");
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(NewsPublishActivity.class, intent).setup().get();
    }

    private static void pickItem(int position) {
        // Uses dialog_select_list when the newest dialog has it and custom_dialog_list otherwise;
        // a dialog with neither leaves list null, and the click throws NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_select_list) != null
                ? dialog.findViewById(R.id.dialog_select_list) : dialog.findViewById(R.id.custom_dialog_list);
        list.performItemClick(null, position, position);
    }

    @Test
    public void aTipWithAPictureIsUploadedAndSubmitted() throws Exception {
        NewsPublishActivity activity = open();
        ((EditText) activity.findViewById(R.id.activity_news_publish_title)).setText("路面塌陷");
        ((EditText) activity.findViewById(R.id.activity_news_publish_content)).setText("中山路口有坑");
        RoboSupport.click(activity, activity.findViewById(R.id.activity_news_publish_type_layout));
        // Entry 1 of the channel list, which the stored tip carries as channel 110023.
        pickItem(1);
        // The add tile, then "album": the picker comes back with one picture.
        activity.onItemClick(activity.findViewById(R.id.activity_news_publish_recyclerView), -1);
        pickItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Entry 1 of the add tile's dialog starts the picker library's ImageGridActivity.
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(picture());
        shadowOf(activity).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));

        int before = StubServer.state().tips.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the submit", () -> StubServer.state().tips.size() > before);
        JsonObject tip = StubServer.state().tips.get(java.util.Collections.max(StubServer.state().tips.keySet()));
        assertEquals("路面塌陷", tip.get("documentnewstitle").getAsString());
        // 110023 is the channel chosen above, and 10002 is the user stored at sign-in.
        assertEquals("110023", tip.get("documentchannelid").getAsString());
        assertEquals("10002", tip.get("userid").getAsString());
        int imageId = tip.getAsJsonArray("imgfiles").get(0).getAsJsonObject().get("ID").getAsInt();
        assertNotNull(StubServer.state().uploads.get(imageId));
        // After the tip is stored, the test also waits for the notice dialog to show.
        RoboSupport.waitFor("the notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyTitleIsNotSent() {
        NewsPublishActivity activity = open();
        int before = StubServer.state().tips.size();
        // No wait follows the click: the toast and the unchanged count are checked at once, and no
        // screen may have been started.
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StubServer.state().tips.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTipWithoutAChannelIsNotSent() {
        NewsPublishActivity activity = open();
        ((EditText) activity.findViewById(R.id.activity_news_publish_title)).setText("标题");
        ((EditText) activity.findViewById(R.id.activity_news_publish_content)).setText("内容");
        int before = StubServer.state().tips.size();
        // Title and content are set but no channel was picked, so the send stops at the channel
        // check.
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        assertEquals("请选择一个分类", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StubServer.state().tips.size());
    }

    @Test
    public void aTipWithAChosenVideoSendsFfmpegsOutput() throws Exception {
        NewsPublishActivity activity = open();
        RoboSupport.click(activity, activity.findViewById(R.id.activity_news_publish_video_tv));
        // Confirms the dialog that the video button raises, through its positive button, before
        // the video is chosen.
        RoboSupport.click(activity, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // chooseVideo returns once compression has ended, so the compressed file is in place
        // before the tip is sent.
        CommonPublishActivityTest.chooseVideo(activity, activity.findViewById(R.id.activity_news_publish_recyclerView),
                RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, 1280, 720));
        ((EditText) activity.findViewById(R.id.activity_news_publish_title)).setText("路面塌陷");
        ((EditText) activity.findViewById(R.id.activity_news_publish_content)).setText("中山路口有坑");
        RoboSupport.click(activity, activity.findViewById(R.id.activity_news_publish_type_layout));
        pickItem(1);

        int before = StubServer.state().tips.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the submit", () -> StubServer.state().tips.size() > before);
        JsonObject tip = StubServer.state().tips.get(java.util.Collections.max(StubServer.state().tips.keySet()));
        // ffmpeg's output at the command's scale=-2:640.
        String probe = CommonPublishActivityTest.probeUpload(tip.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt());
        // For the 1280 by 720 clip, 640 × 1280 / 720 ≈ 1137.8, which scale=-2 rounds to the even
        // width 1138.
        assertTrue(probe, probe.startsWith("1138,640,"));
    }
}
