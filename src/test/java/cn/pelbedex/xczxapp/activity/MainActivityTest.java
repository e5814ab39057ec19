/*
 * Drives the home screen under Robolectric against the local stub server. Each test takes the
 * served configuration, edits it where the case needs it, stores it in MyApplication and builds
 * MainActivity through its full lifecycle. It then clicks views through RoboSupport and checks
 * tabs, drawer rows, dialogs, started intents, preferences and the history database. setUp must
 * run before any screen is built, and effects that land later (fetches, cache clearing, history
 * trimming) are polled with RoboSupport.waitFor rather than asserted at once.
 */
package cn.pelbedex.xczxapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.util.FileUtils;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.home.XWFragment;
import cn.pelbedex.xczxapp.activity.user.AddXWActivity;
import cn.pelbedex.xczxapp.activity.user.HistoryActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.UpdateBean;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.db.DaoManager;
import cn.pelbedex.xczxapp.db.XWHistory;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.update.UpdateDialog;
import cn.pelbedex.xczxapp.utils.ConfigParser;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.LoadWebView;
import stubserver.StubServer;

/** The G2 home screen, opened as its splash opens it (the G2 configuration already in MyApplication). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test: starts the stub server if needed, marks the app as launched before,
     * initialises the SDKs and grants storage and location permissions through the application's
     * shadow, so each test's activity finds them already held.
     */
    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * MyApplication's configuration and PreferenceStore's user are set by these tests and shared
     * within the process, so the singletons are reset after every test.
     */
    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** The served G2 configuration, as the splash parses it. */
    public static ConfigureBean servedConfig() throws Exception {
        // Turns the stub server's config-g1g2.json into a string and parses it with ConfigParser,
        // so each call yields a bean a test may edit before opening the screen.
        return new ConfigParser(StubServer.state().data("config-g1g2.json").toString()).parse();
    }

    /**
     * The configuration has to be in MyApplication before the build, since setup() takes the
     * activity through create, start and resume; passing null opens the screen with no
     * configuration at all.
     */
    private static MainActivity open(ConfigureBean config) {
        MyApplication.get().setConfigure(config);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stores a logged-in user; its userSign "seedsign10002valid" is the value that later shows up
     * as the sign parameter of the drawer grid's address in theDrawerGridOpensTheUsersPages.
     */
    private static void logIn() {
        UserInfo user = new UserInfo();
        user.setUserId("10002");
        user.setUserName("reporter");
        user.setNickName("记者小李");
        user.setSign("在路上");
        user.setUserSign("seedsign10002valid");
        PreferenceStore.getInstance().saveUserInfo(user);
    }

    /**
     * Reads each tab's label from the tab_item_name view of its custom view, in tab order, so a
     * test can compare it with the configured list.
     */
    private static List<String> tabNames(MainActivity activity) {
        XTabLayout tabs = activity.findViewById(R.id.main_tablayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_item_name)).getText().toString());
        }
        return names;
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out, so this forces a pass at
     * an exact width of 800 and a height of at most 4000, letting getChildAt reach the rows.
     */
    private static RecyclerView drawerList(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.layout_navigation_list2);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        return list;
    }

    /** The drawer row whose title is the given one. */
    private static View drawerRow(MainActivity activity, String title) {
        RecyclerView list = drawerList(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.home_list_adapter_item_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /**
     * Five names set as navList must come back as the tab labels in the same order, and the news
     * fragment's strip must hold one child per colorList entry.
     */
    @Test
    public void tabsAndNewsTabsComeFromTheConfig() throws Exception {
        ConfigureBean config = servedConfig();
        config.setNavList(Arrays.asList("要闻", "影像", "圈子", "爆料", "发现"));
        MainActivity activity = open(config);

        assertEquals(config.getNavList(), tabNames(activity));
        // activity_main also holds the G3 home's bar, which this screen doesn't show.
        assertEquals(View.GONE, activity.findViewById(R.id.main_bottom_navigation).getVisibility());
        // Walks every fragment the manager holds; if several are XWFragment the last one is kept,
        // and none fails at assertNotNull.
        XWFragment news = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof XWFragment) {
                news = (XWFragment) f;
            }
        }
        assertNotNull(news);
        LinearLayout newsTabs = news.getView().findViewById(R.id.fragment_xw_tab);
        assertEquals(config.getColorList().size(), newsTabs.getChildCount());
    }

    @Test
    public void aNewsPageWithoutAnAddressShowsTheErrorPage() throws Exception {
        ConfigureBean config = servedConfig();
        // Emptying the first news page's url makes that page load the bundled error page instead
        // of an address.
        config.getColorList().get(0).setUrl("");
        MainActivity activity = open(config);
        LoadWebView page = activity.findViewById(R.id.fragment_webpage_webview);
        RoboSupport.waitForAnimated("the error page", () -> "file:///android_asset/error.html".equals(
                ((ShadowWebView) shadowOf((android.webkit.WebView) page.getWebView().getView())).getLastLoadedUrl()));
        activity.getAssets().open("error.html").close();
    }

    @Test
    public void withoutAConfigTheRetryFetchesAndKeepsIt() {
        // With no configuration the screen shows a tip dialog, and its OK button triggers a fetch.
        MainActivity activity = open(null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        RoboSupport.click(activity, tip.findViewById(R.id.dialog_tip_ok));

        // The fetch has finished once five tabs exist; the configuration must then be held by
        // MyApplication and ApiConfig and written as a non-empty file at configPath.
        RoboSupport.waitFor("the tabs", () -> tabNames(activity).size() == 5);
        assertEquals(Arrays.asList("星闻", "视频", "随拍", "航拍", "发现"), tabNames(activity));
        assertNotNull(MyApplication.get().getConfigure());
        assertNotNull("the user centre's addresses", ApiConfig.getConfigBean());
        assertTrue(new File(AppConfig.getInstance().configPath).length() > 0);
    }

    @Test
    public void aHigherClearVerClearsTheCacheOnce() throws Exception {
        // A cached page written before opening must be deleted when clearVer is 4, and the stored
        // cache version becomes 4.
        File cached = new File(AppConfig.getInstance().cachePath, "page.html");
        FileUtils.writeStringToFile(cached.getPath(), "<html>old</html>");
        ConfigureBean config = servedConfig();
        config.setClearVer(4);

        open(config);
        RoboSupport.waitFor("the cache cleared", () -> !cached.exists());
        assertEquals(4, UserUtils.getCacheVersion(RuntimeEnvironment.getApplication()));

        // The same clearVer again leaves the cache alone.
        cached.getParentFile().mkdirs();
        FileUtils.writeStringToFile(cached.getPath(), "<html>new</html>");
        // Opening again with the same clearVer of 4 must not delete the newly written page;
        // nothing can be awaited in that case, so a 300 ms sleep gives any clearing time to run
        // before the check.
        open(config);
        Thread.sleep(300);
        assertTrue(cached.exists());
    }

    @Test
    public void theDrawerShowsTheRemoteMenusAndThePointsOfTheUser() throws Exception {
        // The user is logged in first so the entry meant for logged-in users is listed: two remote
        // rows plus three local rows give the five items awaited below.
        logIn();
        MainActivity activity = open(servedConfig());
        RoboSupport.click(activity, activity.findViewById(R.id.main_toolbar_left));

        // One remote entry for everyone, one for logged-in users, one switched off; then the three local rows.
        RoboSupport.waitFor("the remote menus", () -> drawerList(activity).getAdapter().getItemCount() == 5);
        drawerRow(activity, "城市活动");
        drawerRow(activity, "我的报名");
        // The points view is shown only for this logged-in case, and it must read 356.
        TextView points = activity.findViewById(R.id.layout_navigation_integral);
        assertEquals(View.VISIBLE, points.getVisibility());
        assertEquals("356", points.getText().toString());
    }

    @Test
    public void clearingTheCacheEmptiesItAndTrimsTheReadingHistory() throws Exception {
        MainActivity activity = open(servedConfig());
        File cached = new File(AppConfig.getInstance().cachePath, "page.html");
        FileUtils.writeStringToFile(cached.getPath(), "<html>page</html>");
        // Inserts 105 history rows: row i is timed 10:mm:ss from i/60 and i%60, so n0 is 10:00:00
        // and n104 is 10:01:44.
        for (int i = 0; i < 105; i++) {
            DaoManager.getInstance().getDaoSession().getXWHistoryDao().insert(new XWHistory(null, "n" + i,
                    "https://app.newsportal.example/" + i + ".html", "新闻" + i, "xw", "", String.format("2024-01-01 10:%02d:%02d", i / 60, i % 60), 0));
        }

        // The cache row opens a tip dialog, and its OK button confirms the clearing.
        RoboSupport.click(activity, drawerRow(activity, "清理缓存"));
        Dialog tip = ShadowDialog.getLatestDialog();
        RoboSupport.click(activity, tip.findViewById(R.id.dialog_tip_ok));

        RoboSupport.waitFor("the cache cleared", () -> !cached.exists());
        // The trim leaves 100 of the 105 rows, and n0, the first inserted and earliest timed, must
        // be among those dropped.
        RoboSupport.waitFor("the history trimmed",
                () -> DaoManager.getInstance().getDaoSession().getXWHistoryDao().count() == 100);
        assertTrue(DaoManager.getInstance().getDaoSession().getXWHistoryDao().queryBuilder()
                .where(cn.pelbedex.xczxapp.db.XWHistoryDao.Properties.Newsid.eq("n0")).list().isEmpty());
    }

    @Test
    public void theVersionRowOffersANewerVersion() throws Exception {
        ConfigureBean config = servedConfig();
        // An update bean offering version 5.2.0 is set so there is a newer version to offer.
        config.setUpdateBean(new Gson().fromJson("{\"clientver\":\"5.2.0\",\"remark\":\"新版本\","
                + "\"rsm\":\"https://cdn.example/app/download/xczxapp-5.2.0.apk\"}", UpdateBean.class));
        // The check at start already finds it; the row asks again.
        MainActivity activity = open(config);
        // The update found at start already shows a dialog; dismissing it makes the latest dialog
        // after the click the one the version row opens.
        ShadowDialog.getLatestDialog().dismiss();

        RoboSupport.click(activity, drawerRow(activity, "版本更新"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void thePushSwitchTurnsPushOff() throws Exception {
        MainActivity activity = open(servedConfig());
        View row = drawerRow(activity, "推送设置");
        // Push starts out on, and clicking the row's check view must turn it off.
        assertTrue(UserUtils.isPushOn(activity));

        RoboSupport.click(activity, row.findViewById(R.id.home_list_adapter_item_check));
        RoboSupport.waitFor("push off", () -> !UserUtils.isPushOn(activity));
    }

    @Test
    public void theAvatarAsksALoggedOutUserToLogIn() throws Exception {
        MainActivity activity = open(servedConfig());
        RoboSupport.click(activity, activity.findViewById(R.id.layout_navigation_avatar));
        // A logged-out user's avatar click must start LoginActivity, taken here as the next
        // started intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theDrawerFollowsALoginAndALogout() throws Exception {
        MainActivity activity = open(servedConfig());
        ImageView avatar = activity.findViewById(R.id.layout_navigation_avatar);
        // Waits for the default avatar before the login, since it is loaded after the screen
        // opens.
        RoboSupport.waitFor("the default avatar", () -> avatar.getDrawable() != null);
        // As LoginActivity stores a login and tells the screens.
        cn.pelbedex.xczxapp.fragment.NewsListFragmentTest.signIn("10001");
        org.greenrobot.eventbus.EventBus.getDefault().post(
                new cn.pelbedex.xczxapp.event.UserChangeEvent(PreferenceStore.getInstance().getUserInfo()));
        // After the login event the drawer shows the user's name, and the button then leads to
        // AddXWActivity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_navigation_name).getVisibility());
        RoboSupport.click(activity, activity.findViewById(R.id.main_fab));
        assertEquals(AddXWActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // As the user centre's logout forgets the user and tells the screens.
        PreferenceStore.getInstance().clearUserData();
        // After the logout data is cleared and LoginState(1) is posted, the same button must lead
        // to LoginActivity, and the avatar must again hold a drawable.
        org.greenrobot.eventbus.EventBus.getDefault().post(new cn.pelbedex.xczxapp.bean.LoginState(1));
        RoboSupport.click(activity, activity.findViewById(R.id.main_fab));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        RoboSupport.waitFor("the default avatar after the logout", () -> avatar.getDrawable() != null);
    }

    @Test
    public void theDrawerScanOpensAScannedLinkAndShowsOtherText() throws Exception {
        MainActivity activity = open(servedConfig());
        // The scan button starts the zxing CaptureActivity; its result is fed back with
        // receiveResult under the "codedContent" extra.
        RoboSupport.click(activity, activity.findViewById(R.id.main_scan_code));
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.yzq.zxinglibrary.android.CaptureActivity.class.getName(), scan.getComponent().getClassName());

        String link = "https://app.newsportal.example/html/1.html";
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", link));
        // A scanned http link must open WebDetailActivity with the link as its "url" extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("url"));

        // Scanned text that is not a link is shown as a toast of that exact text.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "会员卡 8866"));
        assertEquals("会员卡 8866", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumed the earlier intent, so null here means the text result
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theNewsTabButtonOpensTheNewsTipScreenForALoggedInUser() throws Exception {
        logIn();
        MainActivity activity = open(servedConfig());
        // A logged-in user's button must open AddXWActivity while the home screen stays open.
        RoboSupport.click(activity, activity.findViewById(R.id.main_fab));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddXWActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theOtherTabsShowTheirConfiguredPages() throws Exception {
        ConfigureBean config = servedConfig();
        MainActivity activity = open(config);
        XTabLayout tabs = activity.findViewById(R.id.main_tablayout);

        // Selecting each tab builds its fragment; each wait ends once that fragment's tab layout
        // has one tab per configured entry: imageHomes for TAB_ST, dtLinks for TAB_DT and
        // discoverLinks for TAB_FX.
        tabs.getTabAt(MainActivity.TAB_ST).select();
        RoboSupport.waitFor("the video pages", () -> pageTabs(activity, R.id.fragment_st_tab) == config.getImageHomes().size());
        tabs.getTabAt(MainActivity.TAB_DT).select();
        RoboSupport.waitFor("the aerial pages", () -> pageTabs(activity, R.id.fragment_dt_tab) == config.getDtLinks().size());
        tabs.getTabAt(MainActivity.TAB_FX).select();
        RoboSupport.waitFor("the discover pages",
                () -> pageTabs(activity, R.id.fragment_found_tablayout) == config.getDiscoverBean().getDiscoverLinks().size());

        // The discover page's plus button must open the address of discoverMore.
        RoboSupport.click(activity, activity.findViewById(R.id.fragment_found_plus));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(config.getDiscoverBean().getDiscoverMore().getValue(), next.getStringExtra("url"));
    }

    /**
     * Returns -1 while the layout is not yet in the view tree, so no size comparison passes before
     * the fragment has built its view.
     */
    private static int pageTabs(MainActivity activity, int id) {
        XTabLayout tabs = activity.findViewById(id);
        return tabs == null ? -1 : tabs.getTabCount();
    }

    @Test
    public void theDrawerGridOpensTheUsersPages() throws Exception {
        logIn();
        MainActivity activity = open(servedConfig());
        // The grid is measured and laid out like the drawer list so its cells exist as children.
        RecyclerView grid = activity.findViewById(R.id.layout_navigation_list1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 800, grid.getMeasuredHeight());

        // The first cell must open HistoryActivity, and the second must open the user's page with
        // the stored userSign as its sign parameter.
        RoboSupport.click(activity, grid.getChildAt(0));
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        RoboSupport.click(activity, grid.getChildAt(1));
        assertEquals("https://app.newsportal.example/html/shouye/110029/myDoc.html?sign=seedsign10002valid",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
