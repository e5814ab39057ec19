package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    @Test
    public void anAppealWithItsTypeAndContactIsPosted() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new JavaScriptObject(page, null).openWZTG("");
        Intent intent = shadowOf(page).getNextStartedActivity();
        WzPublishActivity activity = Robolectric.buildActivity(WzPublishActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.activity_news_publish_title)).setText("噪音扰民");
        ((EditText) activity.findViewById(R.id.activity_news_publish_content)).setText("工地夜间施工");
        ((EditText) activity.findViewById(R.id.activity_news_publish_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.activity_news_publish_tel)).setText("13800000000");
        RoboSupport.click(activity, activity.findViewById(R.id.activity_news_publish_type_layout));
        Dialog types = ShadowDialog.getLatestDialog();
        ((ListView) types.findViewById(R.id.custom_dialog_list)).performItemClick(null, 1, 1);

        int before = StubServer.state().forms.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        JsonObject form = StubServer.state().forms.get(java.util.Collections.max(StubServer.state().forms.keySet()));
        assertEquals("噪音扰民", form.get("f_MainTitle").getAsString());
        assertEquals("2", form.get("C").getAsString());
        assertEquals("张三", form.get("f_TrueName").getAsString());
    }
}
