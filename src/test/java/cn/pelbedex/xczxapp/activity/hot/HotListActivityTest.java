/*
 * Robolectric test that goes from the Main6Activity subscription grid to HotListActivity. It
 * checks the page address, a share before and after the page reports its document, and the search
 * button. Setup starts StubServer, marks first launch done and initialises the SDKs; tearDown
 * resets singletons.
 */
package cn.pelbedex.xczxapp.activity.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.main.Main6Activity;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The hot list page, opened from the subscription grid's HOT channel. */
@RunWith(RobolectricTestRunner.class)
public class HotListActivityTest {

    /**
     * The hot list's web view must load an address that starts with this.
     */
    private static final String PAGE = "https://app.newsportal.example/html/hot.html";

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
     * Base64 of the string's UTF-8 bytes with no line breaks, the form in which the title and
     * intro are passed to setDocInfo here.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void loadsThePageSharesItsDocInfoAndOpensSearch() {
        // A grid whose only channel is the hot list (ids kept on the device when signed out).
        PreferenceStore.getInstance().setSubscribe("201");
        Main6Activity grid = Robolectric.buildActivity(Main6Activity.class).setup().get();
        // Waits for the grid's adapter to fill; with one subscribed id, the first cell is the hot
        // channel.
        RoboSupport.waitFor("grid", () -> grid.gridAdapter.getItemCount() > 0);
        RecyclerView cells = grid.findViewById(R.id.activity_main6_recycler);
        RoboSupport.click(grid, cells.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals("热榜", intent.getStringExtra("title"));
        HotListActivity hot = Robolectric.buildActivity(HotListActivity.class, intent).setup().get();
        // Runs a second of queued main-looper work so the web view has been given its address.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(hot.webView.getUrl().startsWith(PAGE));
        // A share before the page reports its document, then one after: the second shares the document.
        RoboSupport.click(hot, hot.shareText);
        // The page reports its document as the bridge's setDocInfo does.
        hot.webView.getJsBridge().setDocInfo("{\"title\":\"" + b64("今日热榜") + "\",\"intro\":\"" + b64("十条热点")
                + "\",\"prePicUrl\":\"https://cdn.example/config/config/img/hot.png\"}");
        // setDocInfo decodes the Base64 title into the activity's title field.
        assertEquals("今日热榜", hot.title);
        RoboSupport.click(hot, hot.shareText);
        // The share utility's title field, read by reflection, shows that the second share used
        // the document's title.
        assertEquals("今日热榜", ReflectionHelpers.getField(hot.shareUtils, "title"));
        RoboSupport.click(hot, hot.searchRelativeLayout);
        Intent search = shadowOf(hot).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("https://app.newsportal.example/html/search.html", search.getStringExtra("url"));
    }
}
