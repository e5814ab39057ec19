/*
 * Checks that the album tab screen builds one tab and one web page for each configured album.
 * Before each test, setUp makes sure StubServer is running, reads the config from its endpoint and
 * installs it with ApiConfig.setConfigBean, so the activity built afterwards sees that config.
 * tearDown resets the singletons so the next test starts fresh. The helper loaded reads the URL
 * each pager page's WebView was last asked to load, and the test polls it.
 */
package cn.pelbedex.xczxapp.activity.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.utils.JSON;
import stubserver.StubServer;

/** The album tabs (openPage picListPage): one page per imageBean.list entry of the G1 config. */
@RunWith(RobolectricTestRunner.class)
public class ImageTabLayoutActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        // The config is installed here, before any activity is built, so the screen under test
        // finds it rather than nothing.
        ApiConfig.setConfigBean(JSON.parseObject(new String(
                new URL("https://u.news.example/config/?act=AND").openStream().readAllBytes(), StandardCharsets.UTF_8)));
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private static String loaded(ImageTabLayoutActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.activity_image_tablayout_viewpager);
        // getChildAt indexes the pager's attached child views, so pages 0 and 1 map to the two
        // albums only while the pager keeps both of them attached.
        WebView web = pager.getChildAt(page).findViewById(R.id.new_webpage_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // Returning an empty string instead of null lets the polling predicates call contains
        // before any page has loaded.
        return url == null ? "" : url;
    }

    @Test
    public void theTabsShowTheConfiguredAlbums() {
        ImageTabLayoutActivity activity = Robolectric.buildActivity(ImageTabLayoutActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.activity_image_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("最热", tabs.getTabAt(1).getText().toString());
        // Pages load later than setup, so each URL is polled with waitForAnimated rather than
        // asserted once.
        RoboSupport.waitForAnimated("the first album", () -> loaded(activity, 0).contains("/110031/new.html"));
        RoboSupport.waitForAnimated("the second album", () -> loaded(activity, 1).contains("/110031/hot.html"));
    }
}
