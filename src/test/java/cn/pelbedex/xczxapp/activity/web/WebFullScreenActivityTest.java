/*
 * Tests WebFullScreenActivity the way a caller reaches it. open() starts the screen from a plain
 * Activity through WebFullScreenActivity.startActivity, then builds it from the intent that call
 * produced. page() digs out the platform WebView inside LoadWebView. One test feeds raw touch
 * events to that WebView to find how far a right swipe must travel before the screen finishes. The
 * other opens the WebChromeClient's file chooser and delivers a chosen file back.
 */
package cn.pelbedex.xczxapp.activity.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivityTest;
import cn.pelbedex.xczxapp.view.LoadWebView;

/** The G1 full-screen page, started through its own starter: it loads the page and a long right swipe closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebFullScreenActivityTest {

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /**
     * Going through the real starter means the activity is built from whatever extras
     * startActivity sets, not from a hand-made intent.
     */
    private static WebFullScreenActivity open() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.newsportal.example/html/ar/1.html");
        // A bare host activity. Its shadow records the intent startActivity fires.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebFullScreenActivity.startActivity(caller, bundle);
        return Robolectric.buildActivity(WebFullScreenActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static WebView page(WebFullScreenActivity activity) {
        // Unwraps twice: LoadWebView holds the X5 wrapper, and the wrapper's getView() is the
        // platform WebView.
        return (WebView) ((LoadWebView) activity.findViewById(R.id.activity_web_full_screen_webview)).getWebView().getView();
    }

    @Test
    public void loadsThePageAndARightSwipeClosesIt() {
        WebFullScreenActivity activity = open();
        WebView page = page(activity);
        // The screen appends clienttype=xctt and a t= parameter to the given URL. Only the prefix
        // is checked, so the value after t= is free.
        assertTrue(((ShadowWebView) shadowOf(page)).getLastLoadedUrl()
                .startsWith("https://app.newsportal.example/html/ar/1.html?clienttype=xctt&t="));

        // Swipe lengths are fractions of the screen width. With 320 pixels, the first swipe moves
        // 53 pixels and the second moves 160.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp, so the gesture has no duration and only its
        // distance counts.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + width / 6, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + width / 6, 100, 0));
        // A sixth of the width is too short to close the screen.
        assertFalse(activity.isFinishing());
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // The long swipe also drifts 10 pixels down, so a slightly slanted move must still count
        // as a right swipe.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + width / 2, 110, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + width / 2, 110, 0));
        // Half the width is enough to finish the screen.
        assertTrue(activity.isFinishing());
    }

    /** The page's file input: the file chosen in the system chooser goes back to the page, once. */
    @Test
    public void theChosenFileGoesBackToThePage() {
        WebFullScreenActivity activity = open();
        // The callback passed to onShowFileChooser. chosen::set keeps the array it is called with.
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ((ShadowWebView) shadowOf(page(activity))).getWebChromeClient().onShowFileChooser(page(activity), chosen::set,
                WebDetailActivityTest.imageChooser());
        // The chooser is started for a result with LoadWebView.FILECHOOSER as its request code.
        // The result is delivered back under that code.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoadWebView.FILECHOOSER, chooser.requestCode);
        Uri file = Uri.parse("content://media/external/file/7");
        // A RESULT_OK whose data is the chosen content URI must reach the callback as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen.get());
    }
}
