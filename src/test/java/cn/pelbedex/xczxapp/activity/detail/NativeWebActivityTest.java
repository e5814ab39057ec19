/*
 * Builds NativeWebActivity with a space-padded url and a title, then checks that the system
 * WebView loaded the url without the spaces and that the toolbar's left view finishes the
 * activity.
 */
package cn.pelbedex.xczxapp.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import cn.pelbedex.xczxapp.RoboSupport;

@RunWith(RobolectricTestRunner.class)
public class NativeWebActivityTest {

    @After
    public void tearDown() {
        // Resets the shared singletons after each test so state from this one does not reach the
        // next.
        RoboSupport.resetSingletons();
    }

    @Test
    public void loadsTheUrlInTheSystemWebViewAndClosesFromTheToolbar() {
        Intent intent = new Intent().putExtra("url", " https://app.newsapp.example/html/about.html ").putExtra("title", "关于");
        NativeWebActivity activity = Robolectric.buildActivity(NativeWebActivity.class, intent).setup().get();
        ShadowWebView page = Shadow.extract(activity.webView);
        assertEquals("https://app.newsapp.example/html/about.html", page.getLastLoadedUrl());
        RoboSupport.click(activity, activity.toolbarLeft);
        assertTrue(activity.isFinishing());
    }
}
