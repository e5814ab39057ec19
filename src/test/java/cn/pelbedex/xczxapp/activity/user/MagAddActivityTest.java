package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.view.TipDialog;
import stubserver.StubServer;

/** The mag circle post: upload token and the circle's topics first, then the post (addcontent). */
@RunWith(RobolectricTestRunner.class)
public class MagAddActivityTest {

    @Before
    public void setUp() {
        AddSTActivityTest.signedIn();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void aTextPostWithATopicIsPublished() {
        MagAddActivity activity = Robolectric.buildActivity(MagAddActivity.class).setup().get();
        ViewGroup topics = activity.findViewById(R.id.mag_tag_layout);
        RoboSupport.waitFor("the topics", () -> topics.getChildCount() == 3);
        int before = StubServer.state().magPosts.size();
        // Neither text nor media: nothing is sent.
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        assertEquals("请添加内容或图片！", ShadowToast.getTextOfLatestToast());

        TextView content = activity.findViewById(R.id.mag_add_title);
        content.setText("雨后");
        RoboSupport.click(activity, topics.getChildAt(0));
        assertEquals("雨后 #家乡美景# ", content.getText().toString());
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().magPosts.size() > before);
        JsonObject post = StubServer.state().magPosts.get(StubServer.state().magPosts.size() - 1);
        assertEquals("雨后 #家乡美景# ", post.get("content").getAsString());
        assertEquals("114", post.get("circle_id").getAsString());
        assertEquals("10002", post.get("userId").getAsString());
        RoboSupport.waitFor("the tip", () -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertEquals("发布成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_msg)).getText().toString());
    }
}
