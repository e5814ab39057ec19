/*
 * Tests the public-appeal composer from start to finish. filledIn reaches WzPublishActivity
 * through JavaScriptObject.openWZTG, fills every text field and picks a type. publish taps the
 * toolbar button and returns the newest form recorded in StubServer's state. The second test also
 * confirms the video dialog and adds a clip through the shared chooser helper before publishing,
 * then checks the uploaded file's dimensions.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import stubserver.StubServer;

/** The public-appeal post, opened as the page's openWZTG opens it. */
@RunWith(RobolectricTestRunner.class)
public class WzPublishActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** The appeal as openWZTG opens it, filled in with its type and contact. */
    private static WzPublishActivity filledIn() {
        // openWZTG needs only an Activity to start from. The intent it starts is captured and used
        // to build the real WzPublishActivity, so the screen gets the extras the page passes.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new JavaScriptObject(page, null).openWZTG("");
        Intent intent = shadowOf(page).getNextStartedActivity();
        WzPublishActivity activity = Robolectric.buildActivity(WzPublishActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.activity_news_publish_title)).setText("噪音扰民");
        ((EditText) activity.findViewById(R.id.activity_news_publish_content)).setText("工地夜间施工");
        ((EditText) activity.findViewById(R.id.activity_news_publish_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.activity_news_publish_tel)).setText("13800000000");
        // Tapping the type row opens a list dialog. Clicking position 1 picks the second entry,
        // which the posted form carries as C = 2.
        RoboSupport.click(activity, activity.findViewById(R.id.activity_news_publish_type_layout));
        Dialog types = ShadowDialog.getLatestDialog();
        ((ListView) types.findViewById(R.id.custom_dialog_list)).performItemClick(null, 1, 1);
        return activity;
    }

    private static JsonObject publish(WzPublishActivity activity) {
        // Counting forms before the tap lets the wait detect the new post without knowing its id.
        int before = StubServer.state().forms.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        // The highest key is taken as the post just made. This holds as long as form ids only
        // grow.
        return StubServer.state().forms.get(java.util.Collections.max(StubServer.state().forms.keySet()));
    }

    @Test
    public void anAppealWithItsTypeAndContactIsPosted() {
        JsonObject form = publish(filledIn());
        assertEquals("噪音扰民", form.get("f_MainTitle").getAsString());
        assertEquals("2", form.get("C").getAsString());
        assertEquals("张三", form.get("f_TrueName").getAsString());
    }

    @Test
    public void anAppealWithAChosenVideoSendsFfmpegsOutput() throws Exception {
        WzPublishActivity activity = filledIn();
        // The video field raises an AlertDialog, and the test presses its positive button before
        // choosing a clip.
        RoboSupport.click(activity, activity.findViewById(R.id.activity_news_publish_video_tv));
        RoboSupport.click(activity, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        CommonPublishActivityTest.chooseVideo(activity, activity.findViewById(R.id.activity_news_publish_recyclerView),
                RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, 1280, 720));
        JsonObject form = publish(activity);
        // col2 records the upload type; 16 is the video type.
        assertEquals("16", form.get("col2").getAsString());
        // ffmpeg's output at the command's scale=-2:640.
        String probe = CommonPublishActivityTest.probeUpload(form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt());
        // Worked: 1280×720 scaled to a 640 height gives 1280 × 640 / 720 ≈ 1137.8, and ffmpeg's -2
        // rounds the width to the even value 1138.
        assertTrue(probe, probe.startsWith("1138,640,"));
    }
}
