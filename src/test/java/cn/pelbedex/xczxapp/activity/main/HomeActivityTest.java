/*
 * Opens HomeActivity directly and checks where its four tab titles, tab icons and grey mode come
 * from. The possible sources are a config file already cached on disk, the config served by
 * StubServer, and the built-in defaults. setUp starts the server, marks the launch as not the
 * first and initialises the SDKs. tearDown puts null under config-g3.json, which two tests
 * replace, and then resets the singletons. The helper tabTitles reads each tab's custom view, so
 * it needs tabs that carry custom views.
 */
package cn.pelbedex.xczxapp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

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

import app.cache.CacheConfig;
import app.util.FileUtils;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** HomeActivity started directly, behind the splash (a second launch: the SDKs are set up). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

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

    private static List<String> tabTitles(HomeActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.activity_home_tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A tab without a custom view would throw here. Callers therefore poll until four tabs
            // exist rather than reading the titles at once.
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.home_tablayout_item_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void cachedConfigNamesTheTabs() {
        // Writing the cache file before the activity is built means this first start finds a
        // cached config. The fourth entry's desc is empty, and the expected list keeps the
        // built-in fourth title for it.
        FileUtils.writeStringToFile(CacheConfig.getInstance().configPath, "{\"tabList\":["
                + "{\"desc\":\"要闻\",\"type\":\"APP\"},{\"desc\":\"视频\",\"type\":\"APP\"},"
                + "{\"desc\":\"图片\",\"type\":\"WEB\"},{\"desc\":\"\",\"type\":\"APP\"}]}");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // An empty title keeps the built-in one.
        assertEquals(Arrays.asList("要闻", "视频", "图片", "星星"), tabTitles(activity));
    }

    @Test
    public void withoutCacheTheServerConfigIsFetchedCachedAndApplied() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No cache exists here, so the titles come from the server's answer; the test waits until
        // four tabs exist before reading them.
        RoboSupport.waitFor("tabs", () -> tabTitles(activity).size() == 4);
        assertEquals(Arrays.asList("星闻", "视听", "影像", "我的"), tabTitles(activity));
        // A non-empty file at configPath shows that the fetched config was also written to the
        // cache.
        assertTrue(new File(CacheConfig.getInstance().configPath).length() > 0);
    }

    @Test
    public void configWithoutTabsLeavesTheDefaultTabs() throws Exception {
        JsonObject config = StubServer.state().data("config-g3.json").getAsJsonObject();
        // With tabList removed and the rest kept, the expected titles are the built-in ones. They
        // differ from the served list only in the fourth tab.
        config.remove("tabList");
        StubServer.state().put("config-g3.json", config);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RoboSupport.waitFor("tabs", () -> tabTitles(activity).size() == 4);
        assertEquals(Arrays.asList("星闻", "视听", "影像", "星星"), tabTitles(activity));
    }

    @Test
    public void tabIconZipIsDownloadedUnpackedAppliedAndReusedOnTheNextStart() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // tabTextColor is used as the sign that the downloaded icon theme has been applied.
        RoboSupport.waitFor("icon theme", () -> activity.tabTextColor != null);
        // A config.json inside iconDir shows that the zip was unpacked there.
        assertTrue(new File(CacheConfig.getInstance().iconDir, "config.json").exists());
        assertNotNull(activity.tabIconDrawables[0]);
        // The next start applies the unpacked icons at once, before any answer arrives.
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(next.tabTextColor);
        assertNotNull(next.tabIconDrawables[3]);
    }

    @Test
    public void greyModeFromTheConfigDesaturatesTheTabBar() throws Exception {
        JsonObject config = StubServer.state().data("config-g3.json").getAsJsonObject();
        // Only grayEntity.enable is changed, to 1. The rest of the served config stays as it was.
        config.getAsJsonObject("grayEntity").addProperty("enable", 1);
        StubServer.state().put("config-g3.json", config);
        HomeActivity grey = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RoboSupport.waitFor("tabs", () -> tabTitles(grey).size() == 4);
        // The tab bar's layer type is what the test observes for grey mode; it expects a hardware
        // layer.
        assertEquals(android.view.View.LAYER_TYPE_HARDWARE, grey.findViewById(R.id.activity_home_tablayout).getLayerType());
    }
}
