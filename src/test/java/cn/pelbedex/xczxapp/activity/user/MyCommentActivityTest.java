/*
 * Opens MyCommentActivity with a sign and checks what the stub server's comment data yields. A
 * signed-in reader sees two comments, newest first, and a tap opens the article in
 * WebDetailActivity. A freshly made user sees only the empty view. Setup and teardown match the
 * other user-screen tests: stub server, first-launch flag, SDKs, then a singleton reset.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** My comments, opened as MyFragment opens it: with the user's sign. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentActivityTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /**
     * Takes a sign rather than a user id, so the empty case can pass one from
     * MyLikeActivityTest.freshSign for a user who has written nothing.
     */
    private static MyCommentActivity open(String sign) {
        Intent intent = new Intent(App.getInstance(), MyCommentActivity.class).putExtra("sign", sign);
        return Robolectric.buildActivity(MyCommentActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheUsersCommentsNewestFirstAndOpensTheArticle() {
        // data/comments.json: reader (10001) commented on a short video (12:40) and an article (09:00).
        MyCommentActivity activity = open(StubServer.state().login("10001").sign);
        RecyclerView list = activity.recyclerView;
        // Waits for the asynchronous load. Row 0 must be the 12:40 comment on the short video and
        // row 1 the 09:00 one on the article, which proves the newest-first order.
        RoboSupport.waitFor("comments", () -> list.getAdapter() == activity.adapter && list.getChildCount() == 2);
        assertEquals("希望我们小区也能早点改造。", ((TextView) list.getChildAt(0)
                .findViewById(R.id.adapter_my_comment_item_content)).getText().toString());
        View article = list.getChildAt(1);
        assertEquals("市政府召开常务会议部署城市更新工作",
                ((TextView) article.findViewById(R.id.adapter_my_comment_item_title)).getText().toString());
        // The click targets the row's layout view; the started intent must carry the server's
        // document-view link for document 3001.
        RoboSupport.click(activity, article.findViewById(R.id.adapter_my_comment_item_layout));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://api.newsportal.example/ugc/uc/doc/view?id=3001", page.getStringExtra("url"));
    }

    @Test
    public void aUserWithoutCommentsSeesTheEmptyView() {
        MyCommentActivity activity = open(MyLikeActivityTest.freshSign());
        RoboSupport.waitFor("empty view", () -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }
}
