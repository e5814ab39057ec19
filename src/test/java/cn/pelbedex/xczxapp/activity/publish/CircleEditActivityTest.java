package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.State;
import stubserver.StubServer;

/** The edit of a stored circle post, opened as the page's openPage EditQuanPage opens it, with its circle shown. */
@RunWith(RobolectricTestRunner.class)
public class CircleEditActivityTest {

    private JsonObject post;

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
        JsonObject picture = new JsonObject();
        picture.addProperty("id", String.valueOf(StubServer.state().addUpload(new State.Upload("image/jpeg", new byte[]{1}))));
        picture.addProperty("hid", "7");
        picture.addProperty("title", "图注");
        picture.addProperty("col2", "12");
        picture.addProperty("attribute", "{\"color\":\"#ff0000\",\"fontWeight\":\"bold\"}");
        post = new JsonObject();
        post.addProperty("hid", "7");
        post.addProperty("userid", "10002");
        post.addProperty("title", "小吃");
        post.addProperty("text", "夜市");
        JsonArray files = new JsonArray();
        files.add(picture);
        post.add("filelist", files);
        post.addProperty("id", StubServer.state().circlePosts.size() + 1);
        StubServer.state().circlePosts.add(post);
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void theStoredPostLoadsAndItsChangesAreSaved() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String api = "http://circle.example/index.php?d=api&a=";
        new JavaScriptObject(page, null).openPage("{\"name\":\"EditQuanPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("编辑") + "\",\"id\":" + post.get("id").getAsInt() + ",\"contAction\":\"" + api
                + "edit\",\"fileAction\":\"" + api + "upload\",\"viewAction\":\"" + api + "view\",\"classAction\":\""
                + api + "quanlist\"}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        CircleEditActivity activity = Robolectric.buildActivity(CircleEditActivity.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.circle_title);
        RoboSupport.waitForAnimated("the post", () -> "小吃".equals(title.getText().toString()));
        assertEquals("夜市", ((EditText) activity.findViewById(R.id.circle_content)).getText().toString());
        // The post's circle (hid 7) by the name that the circle list gives it.
        TextView circle = activity.findViewById(R.id.circle_type);
        RoboSupport.waitForAnimated("the circle", () -> "美食圈".equals(circle.getText().toString()));
        title.setText("烧烤");

        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitForAnimated("the save", () -> "烧烤".equals(post.get("title").getAsString()));
        assertEquals("夜市", post.get("text").getAsString());
        JsonObject picture = post.getAsJsonArray("filelist").get(0).getAsJsonObject();
        assertEquals("图注", picture.get("title").getAsString());
        JsonObject attribute = JsonParser.parseString(picture.get("attribute").getAsString()).getAsJsonObject();
        assertEquals("#ff0000", attribute.get("color").getAsString());
        assertEquals("bold", attribute.get("fontWeight").getAsString());
    }
}
