/*
 * Builds HomeActivity under Robolectric and checks the ToolBarFragment shown by its tabs at index
 * 1 and 2. openTab builds the activity, selects a tab, runs the main looper and returns that tab's
 * ToolBarFragment. urls then lists the addresses its WebFragment children have loaded, without the
 * cache-breaking suffix. The tests check the page titles and loaded addresses, that an image
 * page's openPage call starts WebDetailActivity with the decoded title, and that a list video
 * leaves its container when the tab is left and plays again on return. Each test starts the stub
 * server and clears the first-launch flag before any activity is built.
 */
package cn.pelbedex.xczxapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.main.HomeActivity;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.view.X5WebView;
import stubserver.StubServer;
import xyz.doikki.videoplayer.player.VideoView;

/** HomeActivity's audio-visual and image tabs (ToolBarFragment of the video and image types). */
@RunWith(RobolectricTestRunner.class)
public class ToolBarFragmentTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // Set before initSdks and before the activity is built, so HomeActivity starts as a repeat
        // launch rather than a first one.
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones too, so the config-g3.json entry in the
        // stub server state and the singletons are reset before the next test builds its activity.
        StubServer.state().put("config-g3.json", null);
        RoboSupport.resetSingletons();
    }

    private static ToolBarFragment openTab(int index) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The returned fragment is discarded; the call is made while the activity is still on its
        // first tab, before the selection below.
        NewsListFragmentTest.tab(home, StarNewsFragment.class);
        TabLayout tabs = home.findViewById(R.id.activity_home_tablayout);
        // An index past the last tab makes getTabAt return null, and the select call then fails.
        tabs.getTabAt(index).select();
        // Runs the work that the selection posted to the main looper, so the new tab's fragment
        // exists before it is looked up.
        ShadowLooper.idleMainLooper();
        return NewsListFragmentTest.tab(home, ToolBarFragment.class);
    }

    /** The pages the tab's web views load (X5WebView adds a ?t= cache breaker). */
    private static List<String> urls(ToolBarFragment toolBar) {
        List<String> urls = new ArrayList<>();
        for (Fragment f : toolBar.getChildFragmentManager().getFragments()) {
            // Only WebFragment children count. A WebFragment whose X5WebView has no URL yet gives
            // null and is skipped, which is how a page that has not been shown drops out of the
            // list.
            String url = f instanceof WebFragment ? ((X5WebView) f.getView().findViewById(R.id.fragment_webview)).getUrl() : null;
            if (url != null) {
                // The pattern removes only a trailing ?t= followed by digits: .../vlist.shtml?t=42
                // becomes .../vlist.shtml, and a query elsewhere in the address is kept.
                urls.add(url.replaceFirst("\\?t=\\d+$", ""));
            }
        }
        return urls;
    }

    @Test
    public void videoTabShowsTheAudioVisualPages() {
        ToolBarFragment toolBar = openTab(1);
        // menuList holds the tab's pages in order; for tab 1 these are the live page and the video
        // page.
        assertEquals(List.of("直播", "视频"), toolBar.menuList.stream().map(m -> m.getTitle()).collect(Collectors.toList()));
        // The shown page loads; the other waits until it is shown.
        assertEquals(List.of("https://v.citynews.example/html/111106/vlist.shtml"), urls(toolBar));
    }

    @Test
    public void imageTabShowsTheImagePageWhoseLinksOpenTheDetail() {
        ToolBarFragment toolBar = openTab(2);
        assertEquals(List.of("https://app.citynews.example/html/image/110031/list.html"), urls(toolBar));
        // The page opens an item as its bridge's openPage does (title in Base64).
        WebFragment page = NewsListFragmentTest.child(toolBar, WebFragment.class);
        X5WebView web = page.getView().findViewById(R.id.fragment_webview);
        // Items open once the page has finished loading and the refresh header has closed.
        page.webCallback.onPageFinished(web, web.getUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // pageTitle is the Base64 form of the title that the detail intent must carry, so the
        // bridge has to decode it before starting the activity.
        web.getJsBridge().openPage("{\"name\":\"detail\",\"data\":"
                + "{\"pageUrl\":\"https://app.citynews.example/html/image/1.html\",\"pageTitle\":\"5Zu+6ZuG\"}}");
        Intent detail = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://app.citynews.example/html/image/1.html", detail.getStringExtra("url"));
        assertEquals("图集", detail.getStringExtra("title"));
    }

    @Test
    public void aListVideoStopsWhenTheTabIsLeftAndPlaysAgainOnReturn() throws Exception {
        // Replaces the audio-visual list with a single WEBAPP entry pointing at a document list,
        // so tab 1 holds a ListAutoPlayFragment instead of the web pages seen in the first test.
        NewsListFragmentTest.serverConfig("audioVisualList", "[{\"type\":\"WEBAPP\",\"title\":\"视频\","
                + "\"url\":\"https://api.newsportal.example/ugc/uc/doc/list?siteid=15&ChannelId=114677\"}]");
        StarNewsFragmentTest.knownVideos();
        ToolBarFragment toolBar = openTab(1);
        ListAutoPlayFragment page = NewsListFragmentTest.child(toolBar, ListAutoPlayFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.fragment_list_autoplay_recycler);
        // Polls until the adapter holds four items; the extra second of main-looper time that
        // follows lets autoplay start the first row's player.
        RoboSupport.waitFor("videos", () -> list.getAdapter().getItemCount() == 4);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FrameLayout player = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_list_autoplay_item_player_container);
        assertTrue(((VideoView) player.getChildAt(0)).isPlaying());
        TabLayout tabs = page.getActivity().findViewById(R.id.activity_home_tablayout);
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        // Leaving the tab must remove the VideoView from the row's container, not merely pause it.
        // Returning must put a playing one back into the same container.
        assertFalse(player.getChildAt(0) instanceof VideoView);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertTrue(((VideoView) player.getChildAt(0)).isPlaying());
    }
}
