/*
 * Checks the public-account search, reached the way a user reaches it: grid, then channel sheet,
 * then the search icon of the sheet's hot header. setUp signs in a fresh user for each test, whose
 * saved grid starts with the two default channels. openSearch builds the grid, waits for it, opens
 * the sheet, taps the icon and builds the search activity from the intent the grid started. The
 * search helper types the keyword and fires the keyboard's search action, the same path as
 * pressing the search key.
 */
package cn.pelbedex.xczxapp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.fragment.NewsListFragmentTest;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.State;
import stubserver.StubServer;

/** The public-account search, opened from the channel sheet of the subscription grid. */
@RunWith(RobolectricTestRunner.class)
public class SearchXCNumberActivityTest {

    private State.Session session;
    private Main6Activity grid;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        session = NewsListFragmentTest.signInNewUser();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** Grid → channel sheet → the search icon of its hot header. */
    private SearchXCNumberActivity openSearch() {
        grid = Robolectric.buildActivity(Main6Activity.class).setup().get();
        RoboSupport.waitFor("grid", () -> grid.gridAdapter.getItemCount() > 0);
        RoboSupport.click(grid, grid.footerAddView);
        ShadowLooper.idleMainLooper();
        RecyclerView channels = grid.channelFragment.getView().findViewById(R.id.fragment_channel_recycler);
        // Position 3 is the hot header: row 0 is the my-channels header, the two default channels
        // 112123 and 112249 fill rows 1 and 2, and the hot header follows.
        channels.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.adapter_channel_item_hot_header_search).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        return Robolectric.buildActivity(SearchXCNumberActivity.class, intent).setup().get();
    }

    private static void search(SearchXCNumberActivity search, String keyword) {
        search.searchEdit.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor-action handling, so no
        // button is needed.
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void matchesListAndOneIsSubscribedToTheGrid() {
        SearchXCNumberActivity search = openSearch();
        search(search, "星城");
        // The keyword matches seven accounts, and all seven are expected in the list.
        RoboSupport.waitFor("results", () -> search.adapter.getItemCount() == 7);
        assertEquals("星城视频", search.items.get(0).getTitle());
        RecyclerView list = search.findViewById(R.id.search_xc_number_recycler);
        View subscribe = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_xc_number_item_dy);
        // Subscribing from row 1 hides its button and appends account 203, so the saved grid
        // "112123,112249" becomes "112123,112249,203".
        subscribe.performClick();
        assertEquals(View.GONE, subscribe.getVisibility());
        RoboSupport.waitFor("grid saved", () -> "112123,112249,203".equals(StubServer.state().subscriptions.get(session.userId)));
    }

    @Test
    public void noMatchSaysSo() {
        SearchXCNumberActivity search = openSearch();
        search(search, "没有这个号");
        RoboSupport.waitFor("answer", () -> "未搜索到相关星辰号！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, search.adapter.getItemCount());
        // A new search pages again, though the empty one ended the paging.
        search.pageSize = 5;
        search(search, "星城");
        RoboSupport.waitFor("the first page", () -> search.adapter.getItemCount() == 5);
        // The first load must be over before autoLoadMore is called, so the call starts a fresh
        // load for the second page.
        RoboSupport.waitFor("the load to end", () -> search.refreshLayout.getState() == RefreshState.None);
        search.refreshLayout.autoLoadMore();
        RoboSupport.waitFor("the second page", () -> search.adapter.getItemCount() == 7);
    }

    @Test
    public void theListsSearchIconOpensTheSearch() {
        XCNumberListActivity list = Robolectric.buildActivity(XCNumberListActivity.class).setup().get();
        // The list screen's toolbar icon must start SearchXCNumberActivity.
        RoboSupport.click(list, list.toolbarRight);
        assertEquals(SearchXCNumberActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
