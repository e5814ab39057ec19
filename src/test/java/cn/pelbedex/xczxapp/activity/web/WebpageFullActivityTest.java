/*
 * Builds WebpageFullActivity directly with url and shareFlag extras. It checks that the WebView
 * loaded the URL with clienttype=xctt appended and that the close button finishes the screen.
 */
package cn.pelbedex.xczxapp.activity.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;

/** A page without a head (openPage noHeadPage): the page, and its close button. */
@RunWith(RobolectricTestRunner.class)
public class WebpageFullActivityTest {

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void showsThePageAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebpageFullActivity.class)
                .putExtra("url", "https://app.newsportal.example/html/doc/1.html").putExtra("shareFlag", 0);
        WebpageFullActivity activity = Robolectric.buildActivity(WebpageFullActivity.class, intent).setup().get();
        // The layout's WebView is the platform one, so its shadow is taken without unwrapping.
        WebView web = activity.findViewById(R.id.activity_webpage_full_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://app.newsportal.example/html/doc/1.html?clienttype=xctt"));
        // performClick runs the listener at once, so finishing can be checked on the next line.
        activity.findViewById(R.id.activity_webpage_full_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
