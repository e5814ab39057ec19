/*
 * Posts likes to the stub server over real HTTP, then checks MyLikeActivity's list and empty view.
 * Each test makes a new user with freshSign, so likes from elsewhere cannot appear. The liking
 * test records that user's id so tearDown can strip its likes from the server's shared state
 * before resetting singletons.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** My likes, opened as MyFragment opens it: with the user's sign. */
@RunWith(RobolectricTestRunner.class)
public class MyLikeActivityTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    /**
     * Only the liking test sets this. Otherwise it stays null, and the removeIf in tearDown
     * matches nothing.
     */
    private String userId;

    @After
    public void tearDown() {
        // Likes count in the documents' AgreeCount: the server is left as it was.
        StubServer.state().likes.removeIf(like -> like.get("userid").getAsString().equals(userId));
        RoboSupport.resetSingletons();
    }

    /** The sign of a new user (a copy of reporter under a fresh name), who has liked and written nothing. */
    static String freshSign() {
        // Deep-copies user 10002 so the stored record stays untouched, and a nanoTime suffix keeps
        // repeated usernames distinct. addUser returns the stored user with its assigned userid,
        // which is then logged in for a sign.
        JsonObject user = StubServer.state().users.get("10002").deepCopy();
        user.addProperty("username", "mine_" + System.nanoTime());
        return StubServer.state().login(StubServer.state().addUser(user).get("userid").getAsString()).sign;
    }

    private static void like(String sign, int docId) throws Exception {
        // Posts a like on the document for that sign's user, with a state header of 2. Asserting
        // 200 makes a rejected like fail here instead of showing up later as a missing row, and
        // the try-with-resources closes the response.
        FormBody form = new FormBody.Builder().add("sign", sign).add("SiteId", "15").add("ChannelId", "112249")
                .add("DocId", String.valueOf(docId)).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("https://api.newsportal.example/ugc/uc/likeinfo/save").header("state", "2").post(form).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    private static MyLikeActivity open(String sign) {
        Intent intent = new Intent(App.getInstance(), MyLikeActivity.class).putExtra("sign", sign);
        return Robolectric.buildActivity(MyLikeActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheLikedArticlesNewestFirstAndOpensAVideo() throws Exception {
        String sign = freshSign();
        userId = StubServer.state().session(sign).userId;
        // Document 3004 is liked first and 3001 second. Newest first therefore puts 3001, the
        // article, in row 0 and 3004 in row 1, and tapping row 1 must open TikTok2Activity.
        like(sign, 3004);
        like(sign, 3001);
        MyLikeActivity activity = open(sign);
        RecyclerView list = activity.recyclerView;
        RoboSupport.waitFor("likes", () -> list.getAdapter() == activity.adapter && list.getChildCount() == 2);
        assertEquals("市政府召开常务会议部署城市更新工作", ((TextView) list.getChildAt(0)
                .findViewById(R.id.adapter_my_like_item1_title)).getText().toString());
        RoboSupport.click(activity, list.getChildAt(1).findViewById(R.id.adapter_my_like_item1_layout));
        assertEquals(TikTok2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noLikesShowTheEmptyView() {
        MyLikeActivity activity = open(freshSign());
        RoboSupport.waitFor("empty view", () -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("暂无点赞", activity.emptyView.getText().toString());
    }
}
