/*
 * Attaches WebPageFragment, with a url argument, to a bare FragmentActivity. It then waits for the
 * platform WebView inside LoadWebView to load that URL with the client type appended. This checks
 * that being shown for the first time triggers the load with no other call.
 */
package cn.pelbedex.xczxapp.activity.web;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.view.LoadWebView;

/** The G1 pull-to-refresh page: shown the first time, it refreshes and so loads its page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void loadsItsPageWhenFirstShown() {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://app.newsportal.example/html/110022/list.html");
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so getView() is ready on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LoadWebView view = fragment.getView().findViewById(R.id.fragment_webpage_webview);
        ShadowWebView page = Shadow.extract((WebView) view.getWebView().getView());
        // The load comes through the refresh and happens later, so the test polls. The null check
        // covers the time before any load.
        RoboSupport.waitForAnimated("the page", () -> page.getLastLoadedUrl() != null
                && page.getLastLoadedUrl().startsWith("https://app.newsportal.example/html/110022/list.html?clienttype=xctt&t="));
    }
}
