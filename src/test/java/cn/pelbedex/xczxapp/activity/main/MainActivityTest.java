/*
 * Exercises the older bottom-navigation home, MainActivity, built straight from its class. setUp
 * starts StubServer, marks the launch as not the first, initialises the SDKs and grants both
 * external-storage permissions before the activity is built. tearDown resets the singletons. Tests
 * reach each tab's fragment through main.fragments indexed by the TAB_ constants, and switch tabs
 * through the BottomNavigationView by menu item id.
 */
package cn.pelbedex.xczxapp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.fragment.WaterfallFlowFragment;
import cn.pelbedex.xczxapp.fragment.XXiangFragment;
import cn.pelbedex.xczxapp.fragment.XYunFragment;
import cn.pelbedex.xczxapp.fragment.XZhenFragment;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The older bottom-navigation home (no screen of G3 opens it), started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void homeTabListsShortVideosAndTheSecondTabLoadsItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XXiangFragment home = (XXiangFragment) main.fragments[MainActivity.TAB_HOME];
        // Without a config the built-in menus: a waterfall of channel 112249's short videos, then three web pages.
        assertEquals(4, home.menuAdapter.getCount());
        // getPrimaryItem gives the page the menu pager currently shows. That is the first menu,
        // the short-video waterfall.
        WaterfallFlowFragment videos = (WaterfallFlowFragment) home.menuAdapter.getPrimaryItem();
        RecyclerView list = videos.getView().findViewById(R.id.fragment_waterfall_flow_recycler);
        // Exactly two videos are expected, and the first must be document 3007.
        RoboSupport.waitFor("videos", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(3007, videos.itemList.get(0).getDocumentNewsId());

        BottomNavigationView nav = main.findViewById(R.id.main_bottom_navigation);
        // Selecting the video item switches to the TAB_VIDEO fragment. Idling the looper a second
        // gives its WebView time to start loading before its URL is read.
        nav.setSelectedItemId(R.id.video);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        XZhenFragment matrix = (XZhenFragment) main.fragments[MainActivity.TAB_VIDEO];
        // startsWith allows anything, such as a query string, after the page path.
        assertTrue(matrix.webView.getUrl().startsWith("http://fb.citynews.example/matrix.html"));
    }

    @Test
    public void serviceTabShowsTheChannelsTheServerAnswers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The explicit type argument lets the generic findViewById result be used directly in the
        // call chain without a local variable.
        main.<BottomNavigationView>findViewById(R.id.main_bottom_navigation).setSelectedItemId(R.id.service);
        XYunFragment service = (XYunFragment) main.fragments[MainActivity.TAB_SERVICE];
        // tabAdapter stays null until the channel answer has arrived, so it serves as the signal
        // to wait for.
        RoboSupport.waitFor("channels", () -> service.tabAdapter != null);
        // The accounts of data/mp.json with a page, not the four built-in channels.
        assertEquals(11, service.tabAdapter.getCount());
        assertEquals("要闻", service.tabAdapter.getPageTitle(0));
        assertEquals("https://app.newsportal.example/html/112249/list.html", service.channels.get(0).getLinkUrl());
    }
}
