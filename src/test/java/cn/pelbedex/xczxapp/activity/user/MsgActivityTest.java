/*
 * Runs the message screen under Robolectric against the in-process stub server. Each test signs a
 * stub user in, starts MsgActivity with that sign, and waits for the asynchronous load before
 * checking the list or the empty view. setUp starts the server, clears the first-launch flag and
 * initialises the SDKs before any activity is built. tearDown resets the shared singletons so the
 * next test starts from a clean state.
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

/** The message centre, opened as MyFragment opens it: with the user's sign. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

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

    private static MsgActivity open(String userId) {
        // Logging in on the stub server's state yields a sign the server will accept; setup() then
        // takes the activity through create, start and resume.
        Intent intent = new Intent(App.getInstance(), MsgActivity.class)
                .putExtra("sign", StubServer.state().login(userId).sign);
        return Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheUsersMessagesNewestFirstAndOpensTheirLink() {
        MsgActivity activity = open("10001");
        RecyclerView list = activity.findViewById(R.id.activity_common_list_recycler);
        // The list fills asynchronously, so the test waits for two things: the adapter attached
        // and both rows laid out. User 10001 is expected to have exactly two messages, with the
        // newest in row 0.
        RoboSupport.waitFor("messages", () -> list.getAdapter() == activity.adapter && list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("您的投稿已采用", ((TextView) first.findViewById(R.id.adapter_msg_item_title)).getText().toString());
        RoboSupport.click(activity, first);
        // The shadow records the intent that the tap started instead of launching it, so its
        // target and extras can be read here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.newsportal.example/html/topic.html?id=1", next.getStringExtra("url"));
    }

    @Test
    public void aUserWithoutMessagesSeesTheEmptyView() {
        MsgActivity activity = open("10002");
        RoboSupport.waitFor("empty view", () -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }
}
