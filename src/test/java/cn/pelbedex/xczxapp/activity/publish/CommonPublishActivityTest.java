package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.StubServer;

/** A server-defined form post, opened as the page's openPage uploadPage opens it. */
@RunWith(RobolectricTestRunner.class)
public class CommonPublishActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        ApiConfig.setConfigBean(null);
        RoboSupport.resetSingletons();
    }

    @Test
    public void aTextFormIsPostedToTheContAction() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new JavaScriptObject(page, null).openPage("{\"name\":\"uploadPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("我要咨询") + "\",\"contAction\":\"http://cms-api.example/view/?act=api&m=create\","
                + "\"fileAction\":\"http://cms-api.example/apc/server/appfileupload.php\",\"successmsg\":\"已提交\","
                + "\"errorssmsg\":\"提交失败\",\"Type\":\"12\",\"form_args\":[{\"controlid\":\"f1\",\"col\":\"f_MainTitle\","
                + "\"show\":\"1\",\"desc\":\"咨询主题\"}],\"class\":[{\"Title\":\"咨询\",\"ID\":\"31\",\"PID\":\"9\",\"AID\":\"1\"}]}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonPublishActivity.class.getName(), intent.getComponent().getClassName());
        CommonPublishActivity activity = Robolectric.buildActivity(CommonPublishActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.common_publish_title)).setText("路灯不亮");
        ((EditText) activity.findViewById(R.id.common_publish_content)).setText("三号楼前");

        int before = StubServer.state().forms.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        JsonObject form = StubServer.state().forms.get(java.util.Collections.max(StubServer.state().forms.keySet()));
        assertEquals("路灯不亮", form.get("f_MainTitle").getAsString());
        assertEquals("31", form.get("C").getAsString());
        assertEquals("10002", form.get("f_Int1").getAsString());
    }
}
