/*
 * Robolectric tests for NewsListFragment, the news list page of the home tab, driven through
 * HomeActivity against the stub server. Before building the activity, a test rewrites one key of
 * the server's G3 config with serverConfig. It then finds the page as a child of StarNewsFragment,
 * or of a ToolBarFragment for the latest list, and waits until the RecyclerView holds a
 * NewsListAdapter with the expected row count. Paging, the offline cache, the banner, taps and
 * likes are checked from the adapter's items, the rows' views, the toasts and the server state.
 * StarNewsFragmentTest reuses serverConfig, tab, child, rows and LIST. tearDown puts
 * config-g3.json and docs.json back to their seeded data.
 */
package cn.pelbedex.xczxapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.cache.CacheConfig;
import app.util.FileUtils;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.main.HomeActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.adapter.NewsListAdapter;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.State;
import stubserver.StubServer;

/** The home tab's news pages, opened as HomeActivity opens them (a second launch, behind the splash). */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    /**
     * The tests below show that the server answers this channel with ten rows on page 1, headed by
     * document 3012, two on page 2 and none on page 3.
     */
    static final String LIST = "https://api.newsportal.example/ugc/uc/doc/list?siteid=15&ChannelId=112249";

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        StubServer.state().put("config-g3.json", null);
        StubServer.state().put("docs.json", null);
        RoboSupport.resetSingletons();
    }

    /** Sets a key of the server's G3 config for the next start (tearDown restores it). */
    static void serverConfig(String key, String json) throws Exception {
        // Takes the current config, replaces or adds only the given key and stores it again, so
        // every other key keeps its seeded value.
        JsonObject config = StubServer.state().data("config-g3.json").getAsJsonObject();
        config.add(key, JsonParser.parseString(json));
        StubServer.state().put("config-g3.json", config);
    }

    /** Signs a seeded user in as LoginActivity leaves it: a live sign and note token in the preferences. */
    public static State.Session signIn(String userId) {
        State.Session session = StubServer.state().login(userId);
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setUserSign(session.sign);
        // The note user id is the numeric user id, so userId must parse as an int.
        user.setNoteToken(session.noteToken);
        user.setNoteUserId(Integer.parseInt(userId));
        user.setNoteUserName(StubServer.state().users.get(userId).get("username").getAsString());
        PreferenceStore.getInstance().saveUserInfo(user);
        return session;
    }

    /** Registers a new user on the server and signs it in, so that its likes and subscriptions start empty. */
    public static State.Session signInNewUser() {
        JsonObject user = new JsonObject();
        // Both username and password are taken from server tokens, the username cut to "t" plus
        // the first ten characters.
        user.addProperty("username", "t" + StubServer.state().token().substring(0, 10));
        user.addProperty("password", StubServer.state().token());
        // addUser returns the stored user, whose server-assigned userid is then signed in.
        return signIn(StubServer.state().addUser(user).get("userid").getAsString());
    }

    /**
     * Looks only at parent's direct child fragments and returns the first instance of type; it
     * fails the test, rather than returning null, when there is none.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** HomeActivity with a server config whose home pages are the given menu entries; its first page. */
    static NewsListFragment startWithMenu(String menu) throws Exception {
        // Example: one entry {"type":"APP","title":"要闻","url":LIST} becomes homeMenuList [that
        // entry], so the home tab holds a single list page.
        serverConfig("homeMenuList", "[" + menu + "]");
        return firstPage(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        // Waits until the activity has added a fragment of the type, then returns the first one
        // found.
        RoboSupport.waitFor("tabs", () -> home.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    private static NewsListFragment firstPage(HomeActivity home) {
        return child(tab(home, StarNewsFragment.class), NewsListFragment.class);
    }

    /** The latest list (itemType 2, paged by after_id): ToolBarFragment's animation page over the given list. */
    private static NewsListFragment startLatest(String url) throws Exception {
        // The given URL becomes the animationEntity, which the tool bar's animation page lists.
        serverConfig("animationEntity", "{\"type\":\"APP\",\"title\":\"视听\",\"url\":\"" + url + "\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tab(home, StarNewsFragment.class);
        ToolBarFragment toolBar = ToolBarFragment.newInstance(ToolBarFragment.TYPE_ANIMATION);
        // commitNow attaches the tool bar fragment at once, and the looper idle that follows lets
        // it add its child list page before child searches for it.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.activity_home_container, toolBar).commitNow();
        ShadowLooper.idleMainLooper();
        return child(toolBar, NewsListFragment.class);
    }

    static RecyclerView recycler(NewsListFragment page) {
        return page.getView().findViewById(R.id.fragment_news_list_recycler);
    }

    static int rows(NewsListFragment page) {
        // Until the first answer a skeleton adapter shows placeholder rows.
        RecyclerView list = recycler(page);
        // -1 never equals an expected count, so a wait cannot finish while placeholders are shown.
        return list.getAdapter() instanceof NewsListAdapter ? list.getAdapter().getItemCount() : -1;
    }

    static ChannelItemEntity item(NewsListFragment page, int position) {
        // Reads the adapter's own list, so it does not depend on which rows are laid out.
        return ((NewsListAdapter) recycler(page).getAdapter()).items.get(position);
    }

    static View row(NewsListFragment page, int position, int id) {
        RecyclerView list = recycler(page);
        // Scrolling and idling first gives off-screen rows a holder; otherwise
        // findViewHolderForAdapterPosition can return null for them.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Pulls the list up past its end, as the user does to load more. */
    static boolean pullUp(SmartRefreshLayout refresh) {
        // One second of looper time before and after lets the previous load settle and the new one
        // run. The result is false once the list has stopped loading more, as the paging test
        // shows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        boolean started = refresh.autoLoadMore();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return started;
    }

    private static SmartRefreshLayout refresh(NewsListFragment page) {
        return page.getView().findViewById(R.id.fragment_news_list_refresh);
    }

    @Test
    public void listsTheChannelPageByPageUntilItsEnd() throws Exception {
        NewsListFragment page = startWithMenu("{\"type\":\"APP\",\"title\":\"要闻\",\"url\":\"" + LIST + "\"}");
        RoboSupport.waitFor("first page", () -> rows(page) == 10);
        assertEquals(3012, item(page, 0).getDocumentNewsId());
        pullUp(refresh(page));
        // Page 2 adds two rows to the first ten.
        RoboSupport.waitFor("second page", () -> rows(page) == 12);
        // Page 3 is empty: the list says so and stops loading more, until a refresh starts again at page 1.
        pullUp(refresh(page));
        RoboSupport.waitFor("the end", () -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()));
        // After the end, a further pull does not start loading.
        assertFalse(pullUp(refresh(page)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        refresh(page).autoRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RoboSupport.waitFor("page 1 again", () -> rows(page) == 10);
        // Once the refresh has brought back page 1, loading more can start again.
        assertTrue(pullUp(refresh(page)));
    }

    @Test
    public void latestListPagesByAfterId() throws Exception {
        NewsListFragment page = startLatest(LIST);
        RoboSupport.waitFor("first page", () -> rows(page) == 10);
        pullUp(refresh(page));
        RoboSupport.waitFor("older items", () -> rows(page) == 12);
        // Row 11, the last of the two older items, is document 3001.
        assertEquals(3001, item(page, 11).getDocumentNewsId());
        pullUp(refresh(page));
        RoboSupport.waitFor("the end", () -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()));
        // The empty answer at the end adds no rows.
        assertEquals(12, rows(page));
    }

    @Test
    public void firstPageIsCachedAndShownOffline() throws Exception {
        NewsListFragment online = startWithMenu("{\"type\":\"APP\",\"title\":\"要闻\",\"url\":\"" + LIST + "\"}");
        RoboSupport.waitFor("first page", () -> rows(online) == 10);
        // Only the online start can have filled the cache, since the offline config's URL can't be
        // reached.
        NewsListFragment offline = startOffline("要闻");
        assertEquals(10, rows(offline));
        assertEquals(3012, item(offline, 0).getDocumentNewsId());
        // Another channel shows none of 要闻's cached rows.
        assertEquals(0, rows(startOffline("体育")));
    }

    /** The next start reads its config from the cache, whose one channel's list can't be reached. */
    private static NewsListFragment startOffline(String title) throws Exception {
        // Four tabs and a single home entry with the given title and an unreachable URL, so the
        // page can show only rows cached under that title.
        FileUtils.writeStringToFile(CacheConfig.getInstance().configPath, "{\"tabList\":[{\"desc\":\"星闻\"},{\"desc\":\"视听\"},"
                + "{\"desc\":\"影像\"},{\"desc\":\"我的\"}],\"homeMenuList\":[{\"type\":\"APP\",\"title\":\"" + title + "\","
                + "\"url\":\"https://api.newsportal.example/unreachable\"}]}");
        // Clearing the manager's instance makes the next activity load the config just written.
        AppConfigManager.instance = null;
        // Without the reset, the waited-for failure toast could be one left from an earlier start.
        ShadowToast.reset();
        NewsListFragment page = firstPage(Robolectric.buildActivity(HomeActivity.class).setup().get());
        RoboSupport.waitFor("failure", () -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
        return page;
    }

    @Test
    public void bannerShowsTheScrollApisItems() throws Exception {
        // The scrollApi asks for pagesize=3, the number of banner items checked below.
        NewsListFragment page = startWithMenu("{\"type\":\"APP\",\"title\":\"要闻\",\"url\":\"" + LIST + "\",\"scrollApi\":\""
                + "https://api.newsportal.example/ugc//uc/doc/listtop?siteid=15&ChannelId=112249,112123&DocType=0&pagesize=3\"}");
        Banner<?, ?> banner = page.getView().findViewById(R.id.fragment_news_list_banner);
        RoboSupport.waitFor("banner", () -> banner.getAdapter() != null);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.fragment_news_list_banner_layout).getVisibility());
        // The pinned documents come first.
        assertEquals(3, banner.getRealCount());
    }

    @Test
    public void tapOpensShortVideosInTikTokAndOtherItemsInWebDetail() throws Exception {
        // fromType 1 set here reaches TikTok2Activity's extras, as the last assertion checks.
        NewsListFragment page = startWithMenu("{\"type\":\"APP\",\"title\":\"要闻\",\"url\":\"" + LIST + "\",\"keyWord\":\"城市\",\"fromType\":1}");
        RoboSupport.waitFor("first page", () -> rows(page) == 10);
        // Row 0 is article 3012, row 5 short video 3007.
        RoboSupport.click(page, row(page, 0, R.id.adapter_news_list_item0_layout));
        Intent web = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://api.newsportal.example/ugc/uc/doc/view?id=3012", web.getStringExtra("url"));
        RoboSupport.click(page, row(page, 5, R.id.adapter_news_list_item0_layout));
        Intent video = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(TikTok2Activity.class.getName(), video.getComponent().getClassName());
        Bundle extras = video.getBundleExtra("bundle");
        // The bundle needs the app's class loader before getParcelable can rebuild a
        // ChannelItemEntity.
        extras.setClassLoader(ChannelItemEntity.class.getClassLoader());
        assertEquals(3007, ((ChannelItemEntity) extras.getParcelable("data")).getDocumentNewsId());
        assertEquals(1, extras.getInt("fromType"));
    }

    @Test
    public void aLargePictureRowOfAChannelListIsLiked() throws Exception {
        JsonArray docs = StubServer.state().data("docs.json").getAsJsonArray();
        for (JsonElement doc : docs) {
            if (doc.getAsJsonObject().get("DocumentNewsId").getAsInt() == 3012) {
                // A ShowMutiPicInClientList of 2 makes row 0 of document 3012 a large-picture row
                // with the item2_fav view that is tapped below.
                doc.getAsJsonObject().addProperty("ShowMutiPicInClientList", 2);
            }
        }
        StubServer.state().put("docs.json", docs);
        NewsListFragment page = startWithMenu("{\"type\":\"APP\",\"title\":\"要闻\",\"url\":\"" + LIST + "\"}");
        RoboSupport.waitFor("first page", () -> rows(page) == 10);
        RoboSupport.click(page, row(page, 0, R.id.adapter_news_list_item2_fav));
        assertTrue(item(page, 0).isLike());
    }

    @Test
    public void rowsBoundAgainAfterLoadingMoreShowTheirOwnLikeState() throws Exception {
        NewsListFragment page = startLatest(LIST);
        RoboSupport.waitFor("first page", () -> rows(page) == 10);
        ImageView liked = (ImageView) row(page, 9, R.id.adapter_news_list_item2_fav);
        RoboSupport.click(page, liked);
        // The liked icon's constant state is kept to tell liked rows from unliked ones after
        // rebinding.
        Drawable.ConstantState likedIcon = liked.getDrawable().getConstantState();
        // Loading more binds every row again, some in the holders of other rows.
        pullUp(refresh(page));
        RoboSupport.waitFor("older items", () -> rows(page) == 12);
        for (int position = 0; position < 12; position++) {
            ImageView fav = (ImageView) row(page, position, R.id.adapter_news_list_item2_fav);
            // Each of the twelve rows must show the liked icon exactly when its own item is liked,
            // even when its holder last showed row 9.
            assertEquals(item(page, position).isLike(), fav.getDrawable().getConstantState() == likedIcon);
        }
    }

    @Test
    public void likeIsSavedOnTheServerOnlyWhenSignedIn() throws Exception {
        NewsListFragment page = startLatest(LIST);
        RoboSupport.waitFor("first page", () -> rows(page) == 10);
        // Tapped while signed out, the item is marked liked on the device only.
        RoboSupport.click(page, row(page, 0, R.id.adapter_news_list_item2_fav));
        assertTrue(item(page, 0).isLike());
        // The session is opened after the page has loaded, so only the second like can be sent
        // with it.
        State.Session session = signIn("10001");
        RoboSupport.click(page, row(page, 1, R.id.adapter_news_list_item2_fav));
        // Row 1 is document 3011; its like must reach the server under the signed-in user.
        RoboSupport.waitFor("like saved", () -> StubServer.state().likes.stream()
                .anyMatch(l -> l.get("userid").getAsString().equals(session.userId) && l.get("DocId").getAsInt() == 3011));
        // The like on 3012 made without a session was never sent.
        assertFalse(StubServer.state().likes.stream().anyMatch(l -> l.get("DocId").getAsInt() == 3012));
    }
}
