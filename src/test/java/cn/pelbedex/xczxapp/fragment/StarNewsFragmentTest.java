/*
 * Robolectric tests for StarNewsFragment, the home tab of HomeActivity. They check which child
 * page each homeMenuList entry becomes, the default pages when the list is empty, the top ad and
 * search header, and the autoplay video page. start builds HomeActivity, waits for the tab through
 * NewsListFragmentTest.tab and idles the main looper so its pages get added. pageKinds then gives
 * the simple names of the child fragments from the app's own package, in the child manager's
 * order. Config changes go through NewsListFragmentTest.serverConfig and are undone in tearDown.
 */
package cn.pelbedex.xczxapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.main.HomeActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The home tab's header and pages, and the pages' kinds, from HomeActivity as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class StarNewsFragmentTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        StubServer.state().put("config-g3.json", null);
        RoboSupport.resetSingletons();
    }

    private static StarNewsFragment start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StarNewsFragment star = NewsListFragmentTest.tab(home, StarNewsFragment.class);
        // The idle lets the tab add its child pages before pageKinds or child reads them.
        ShadowLooper.idleMainLooper();
        return star;
    }

    private static List<String> pageKinds(StarNewsFragment star) {
        return star.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getName().startsWith("cn.pelbedex.")).map(f -> f.getClass().getSimpleName()).collect(Collectors.toList());
    }

    @Test
    public void pagesFollowTheConfigsMenuKinds() throws Exception {
        NewsListFragmentTest.serverConfig("homeMenuList", "[{\"type\":\"APP\",\"title\":\"要闻\",\"url\":\"" + NewsListFragmentTest.LIST + "\"},"
                + "{\"type\":\"WEBAPP\",\"title\":\"视频\",\"url\":\"https://api.newsportal.example/ugc/uc/doc/list?siteid=15&ChannelId=114677\"},"
                + "{\"type\":\"WEB\",\"title\":\"政务\",\"url\":\"https://release.newsportal.example/matrix.html\"}]");
        StarNewsFragment star = start();
        // APP gives a NewsListFragment, WEBAPP a ListAutoPlayFragment and WEB a WebFragment, in
        // menu order.
        assertEquals(List.of("NewsListFragment", "ListAutoPlayFragment", "WebFragment"), pageKinds(star));
    }

    @Test
    public void withoutMenusTheCodesDefaultPagesShow() throws Exception {
        NewsListFragmentTest.serverConfig("homeMenuList", "[]");
        StarNewsFragment star = start();
        // An empty menu list still yields three pages, one list followed by two web pages.
        assertEquals(List.of("NewsListFragment", "WebFragment", "WebFragment"), pageKinds(star));
        assertEquals("政务资讯", star.menuList.get(1).getTitle());
        NewsListFragment page = NewsListFragmentTest.child(star, NewsListFragment.class);
        // The default list page loads its ten rows from the stub server.
        RoboSupport.waitFor("default list", () -> NewsListFragmentTest.rows(page) == 10);
    }

    @Test
    public void topAdAndSearchOpenTheirPages() {
        StarNewsFragment star = start();
        RoboSupport.click(star, star.advImage);
        Intent ad = shadowOf(star.getActivity()).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("https://app.newsportal.example/html/topic.html", ad.getStringExtra("url"));
        // The ad's intent carries blank set to true, which the search intent is not checked for.
        assertTrue(ad.getBooleanExtra("blank", false));
        RoboSupport.click(star, star.searchLayout);
        Intent search = shadowOf(star.getActivity()).getNextStartedActivity();
        assertEquals("https://app.newsportal.example/html/search.html", search.getStringExtra("url"));
        assertEquals("搜索", search.getStringExtra("title"));
        // The switcher flips through the config's hot words.
        assertEquals(2, star.hotSearchList.size());
    }

    /** The player is handed the stub server's video URLs; Robolectric's media player plays what it is told about. */
    static void knownVideos() throws Exception {
        // Each seeded document that has a DocumentNewsCiteTitle gets a 15000 ms MediaInfo under
        // that value, and the others are skipped.
        for (JsonElement d : StubServer.state().data("docs.json").getAsJsonArray()) {
            JsonObject doc = d.getAsJsonObject();
            if (doc.has("DocumentNewsCiteTitle")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(doc.get("DocumentNewsCiteTitle").getAsString()),
                        new ShadowMediaPlayer.MediaInfo(15000, 0));
            }
        }
    }

    @Test
    public void autoPlayListShowsTheVideosAndOpensTikTok() throws Exception {
        NewsListFragmentTest.serverConfig("homeMenuList", "[{\"type\":\"WEBAPP\",\"title\":\"视频\","
                + "\"url\":\"https://api.newsportal.example/ugc/uc/doc/list?siteid=15&ChannelId=114677\"}]");
        // Registered before start, so the videos are known when the page first plays them.
        knownVideos();
        StarNewsFragment star = start();
        ListAutoPlayFragment page = NewsListFragmentTest.child(star, ListAutoPlayFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.fragment_list_autoplay_recycler);
        // One second of looper time lets the list's first load run before the count is polled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RoboSupport.waitFor("videos", () -> list.getAdapter().getItemCount() == 4);
        // Scrolling and idling give position 1 a holder whose item view can be clicked.
        list.scrollToPosition(1);
        ShadowLooper.idleMainLooper();
        RoboSupport.click(page, list.findViewHolderForAdapterPosition(1).itemView);
        Intent video = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(TikTok2Activity.class.getName(), video.getComponent().getClassName());
        Bundle extras = video.getBundleExtra("bundle");
        extras.setClassLoader(ChannelItemEntity.class.getClassLoader());
        // Row 1 of this channel is document 3203.
        assertEquals(3203, ((ChannelItemEntity) extras.getParcelable("data")).getDocumentNewsId());
    }
}
