package cn.pelbedex.xczxapp.activity.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.view.LoadWebView;

/** The G1 full-screen page, started through its own starter: it loads the page and a long right swipe closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebFullScreenActivityTest {

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void loadsThePageAndARightSwipeClosesIt() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.newsportal.example/html/ar/1.html");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebFullScreenActivity.startActivity(caller, bundle);
        WebFullScreenActivity activity = Robolectric.buildActivity(WebFullScreenActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((LoadWebView) activity.findViewById(R.id.activity_web_full_screen_webview)).getWebView().getView();
        assertTrue(((ShadowWebView) shadowOf(page)).getLastLoadedUrl()
                .startsWith("https://app.newsportal.example/html/ar/1.html?clienttype=xctt&t="));

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + width / 6, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + width / 6, 100, 0));
        assertFalse(activity.isFinishing());
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + width / 2, 110, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + width / 2, 110, 0));
        assertTrue(activity.isFinishing());
    }
}
