package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

/** A circle post, opened as the page's openPage AddQuanPage opens it, into the circle the page names. */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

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
    public void aTextPostGoesToTheChosenCircle() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String api = "http://circle.example/index.php?d=api&a=";
        new JavaScriptObject(page, null).openPage("{\"name\":\"AddQuanPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("发帖") + "\",\"contAction\":\"" + api + "add\",\"fileAction\":\"" + api
                + "upload\",\"classAction\":\"" + api + "quanlist\",\"hid\":\"7\"}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        CircleActivity activity = Robolectric.buildActivity(CircleActivity.class, intent).setup().get();
        TextView type = activity.findViewById(R.id.circle_type);
        RoboSupport.waitFor("the circles", () -> "美食圈".equals(type.getText().toString()));
        String title = "小吃" + System.nanoTime();
        ((EditText) activity.findViewById(R.id.circle_title)).setText(title);

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitForAnimated("the post", () -> StubServer.state().circlePosts.stream()
                .anyMatch(p -> title.equals(p.get("title").getAsString())));
        JsonObject post = StubServer.state().circlePosts.stream()
                .filter(p -> title.equals(p.get("title").getAsString())).findFirst().get();
        assertEquals("7", post.get("hid").getAsString());
        assertEquals("10002", post.get("userid").getAsString());
    }
}
