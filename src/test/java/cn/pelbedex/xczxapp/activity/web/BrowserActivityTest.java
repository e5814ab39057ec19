/*
 * Drives BrowserActivity under Robolectric against the stub server. setUp starts the screen on one
 * page, takes the platform WebView out of the X5WebView wrapper, and picks up the JavaScript
 * object registered as "Blink". Each test then calls that bridge, or the WebView's client,
 * directly. It checks what the WebView loaded or which activity was started. The ShadowWebView
 * records the last loaded URL, including javascript: calls, so the page's answers are read from
 * it. tearDown resets shared singletons so one test's state does not reach the next.
 */
package cn.pelbedex.xczxapp.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.javascript.X5JavaScriptObject;
import cn.pelbedex.xczxapp.widget.X5WebView;
import stubserver.StubServer;

/** The G1 X5 browser page, as X5JavaScriptObject's openPage opens it: the page, its bridge's own routes, links. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Given as the url extra. The browser is expected to load it exactly as given, with no query
     * added, so the first test and the sign-in reload compare against this exact string.
     */
    private static final String PAGE = "https://app.newsportal.example/html/doc/1.html";
    private BrowserActivity activity;
    private WebView inner;
    private ShadowWebView web;
    private X5JavaScriptObject blink;

    @Before
    public void setUp() {
        // Started before the activity is built, so anything the screen fetches during setup()
        // reaches the stub.
        StubServer.ensureStarted();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", PAGE).putExtra("title", "详情").putExtra("shareFlag", 0);
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // X5WebView wraps the real view. getView() returns the platform WebView, whose shadow
        // records loads and holds the bridge.
        inner = (WebView) ((X5WebView) activity.findViewById(R.id.browser_webview)).getView();
        web = Shadow.extract(inner);
        // The bridge the page's script reaches as Blink. Tests call its methods the way the script
        // would.
        blink = (X5JavaScriptObject) web.getJavascriptInterface("Blink");
    }

    @After
    public void tearDown() {
        // Resets the app's shared singletons so each test starts from the same state.
        RoboSupport.resetSingletons();
    }

    @Test
    public void loadsThePageAndTellsItTheApp() {
        assertEquals(PAGE, web.getLastLoadedUrl());
        // Robolectric does not finish a load by itself, so the test calls onPageFinished. The
        // screen should then hide its loading layout and answer the page with a
        // bridgeImpl.onPageFinish('android,… script.
        web.getWebViewClient().onPageFinished(inner, PAGE);
        assertEquals(View.GONE, activity.findViewById(R.id.browser_load_layout).getVisibility());
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:bridgeImpl.onPageFinish('android,"));
    }

    @Test
    public void openPageOpensTheBrowserAndASignInReloadsThePage() {
        // The title travels Base64-encoded through b64 while the URL stays plain. The started
        // BrowserActivity must receive the decoded title.
        blink.openPage("{\"name\":\"detail\",\"data\":{\"pageTitle\":\"" + b64("快讯")
                + "\",\"pageUrl\":\"https://app.newsportal.example/html/doc/2.html\",\"noShareFlag\":1}}");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("快讯", detail.getStringExtra("title"));
        assertEquals("https://app.newsportal.example/html/doc/2.html", detail.getStringExtra("url"));

        // The login route is started for a result, so it is read with
        // getNextStartedActivityForResult. The test pins its request code and the fromWebPage
        // flag.
        blink.openPage("{\"name\":\"login\",\"data\":{\"userName\":\"reader\"}}");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(30014, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("fromWebPage", false));
        // Finishing the page first makes the last load the onPageFinish script. A RESULT_OK from
        // login must then load PAGE again, which the last assertion can only see because of that
        // earlier script.
        web.getWebViewClient().onPageFinished(inner, PAGE);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void setDocInfoKeepsTheHistoryThatGetNewsListAnswers() {
        // Every field except id, sourceFlag and the empty prePicUrl is Base64 text.
        blink.setDocInfo("{\"id\":\"n2002\",\"title\":\"" + b64("城市新闻") + "\",\"tags\":\"" + b64("城市")
                + "\",\"prePicUrl\":\"\",\"sourceFlag\":\"xw\",\"intro\":\"" + b64("简介") + "\"}");
        blink.getNewsList("");
        // getNewsList answers later, so the test polls until the answer is valueSuccess with the
        // stored id n2002.
        RoboSupport.waitForAnimated("the answer", () -> "javascript:Bridge.Value.valueSuccess('n2002')".equals(web.getLastLoadedUrl()));
    }

    /**
     * Base64 of the UTF-8 bytes. NO_WRAP keeps the result on one line so it fits inside a JSON
     * string.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void theShareBoardsRefreshReloadsThePage() {
        // The right toolbar button opens the share board as a dialog.
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_right));
        java.util.ArrayList<View> refresh = new java.util.ArrayList<>();
        // The refresh entry is found by its label 刷新 among the dialog's views. Index 0 takes the
        // first match.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(refresh, "刷新", View.FIND_VIEWS_WITH_TEXT);
        refresh.get(0).performClick();
        // A reload is expected, not a new loadUrl. The counter is still zero before the click
        // because setup only loaded.
        RoboSupport.waitForAnimated("the reload", () -> web.getReloadInvocations() == 1);
    }

    @Test
    public void tappedLinksOpenANewBrowserUnlessInterceptionIsOff() {
        String link = "https://app.newsportal.example/html/doc/3.html";
        // Marking the hit as an anchor makes the URL count as a tapped link. With interception on,
        // the client returns true and starts a new browser with that URL.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(inner, link));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        ((X5WebView) activity.findViewById(R.id.browser_webview)).setIntercept(false);
        // With interception off, the same link loads in this WebView and no activity is started.
        web.getWebViewClient().shouldOverrideUrlLoading(inner, link);
        assertEquals(link, web.getLastLoadedUrl());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
