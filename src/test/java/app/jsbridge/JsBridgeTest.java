/*
 * Tests the bridge of a real WebDetailActivity under Robolectric by calling its methods directly
 * with JSON strings. Each test checks what follows: the javascript: URL the page evaluates, the
 * URL it loads, the screens it starts, toasts, dialogs, stored preferences and the stub server's
 * sessions. setUp starts the stub backend and initialises the app's SDKs before each test.
 * tearDown unregisters from EventBus and clears the app's singletons, so no page, user or
 * preference carries into the next test. Helpers open a page by URL, read its ShadowWebView,
 * base64-encode the text fields that the bridge decodes, and take the next started intent.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.smtt.sdk.CookieManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.DialogActivity;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.event.ChannelEvent;
import cn.pelbedex.xczxapp.utils.Base64Util;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.zxing.android.CaptureActivity;
import stubserver.StubServer;

/**
 * The bridge of a WebDetailActivity's page ("Blink"), called with the JSON that a page sends; its
 * answers are read from what it evaluates or loads in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * An article address used wherever the page's own address does not matter to the bridge.
     */
    private static final String PAGE = "https://app.newsapp.example/html/news/9101.html";

    /**
     * Filled by onChannel, and only after a test registers this instance on the default bus.
     */
    private ChannelEvent channelEvent;

    @Before
    public void setUp() {
        // The login and logout tests talk to this backend for their sessions.
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        // Only closePageAndToChannelLeaveThePages registers, but this runs after every test.
        EventBus.getDefault().unregister(this);
        RoboSupport.resetSingletons();
    }

    /**
     * Receives the ChannelEvent that toChannel posts.
     */
    @Subscribe
    public void onChannel(ChannelEvent event) {
        channelEvent = event;
    }

    /**
     * setup runs create, start and resume, so the screen's webView and jsBridge exist when it
     * returns.
     */
    static WebDetailActivity open(String url) {
        // The title "新闻" is the toolbar text that titleReloadAndScrollChangeTheScreen sees before
        // the bridge's own title arrives.
        Intent intent = new Intent().putExtra("url", url).putExtra("title", "新闻");
        return Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
    }

    /**
     * The shadow records the last evaluated script, the last loaded URL and the reload count,
     * which the assertions read.
     */
    static ShadowWebView page(WebDetailActivity activity) {
        return Shadow.extract(activity.webView.getView());
    }

    private static String b64(String s) {
        return Base64Util.encode(s);
    }

    /** The next screen the bridge starts; the bridge's one-a-second throttle is reset first. */
    private static Intent started(WebDetailActivity activity) {
        // Cleared after the call that started a screen, so the test's next bridge call is not
        // throttled; openPageStartsTheScreenItsRouteNames opens five screens in a row this way.
        activity.jsBridge.lastClickTime = 0;
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void setValueThenGetValueAnswersThePage() {
        WebDetailActivity activity = open(PAGE);
        JsBridge bridge = activity.jsBridge;
        bridge.setValue("{\"key\":\"city\",\"value\":\"杭州\"}");
        bridge.getValue("{\"key\":\"city\"}");
        // With no "func" the value goes to the default callback, and the value is quoted as a
        // JavaScript string.
        assertEquals("javascript:Bridge.Requset.valueSucess(\"杭州\")", page(activity).getLastEvaluatedJavascript());
        bridge.getValue("{\"key\":\"city\",\"func\":\"showCity\"}");
        assertEquals("javascript:showCity(\"杭州\")", page(activity).getLastEvaluatedJavascript());
        // A key that was never set is answered with an empty string, not null.
        bridge.getValue("{\"key\":\"unknown\"}");
        assertEquals("javascript:Bridge.Requset.valueSucess(\"\")", page(activity).getLastEvaluatedJavascript());
        // The answer is a JSON object in single quotes, passed to the notice callback.
        bridge.testAppNotice("{}");
        assertEquals("javascript:Bridge.Notice.noticeCallback('{\"client\":\"android\",\"version\":\"5.1.0\"}')",
                page(activity).getLastEvaluatedJavascript());
    }

    /** checkCode comes from the native library, which the sources lack: the page gets no answer. */
    @Test
    public void getUserInfoStopsAtTheMissingNativeLibrary() {
        WebDetailActivity activity = open(PAGE);
        // LinkageError covers UnsatisfiedLinkError; the null check shows that nothing was
        // evaluated before the call failed.
        assertThrows(LinkageError.class, () -> activity.jsBridge.getUserInfo("{}"));
        assertNull(page(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void loginNoticeStoresTheUserReloadsOpenPagesAndClosesTheLoginPage() {
        // Opened first so that its first load can be compared with its address after the login.
        WebDetailActivity article = open(PAGE);
        String firstLoad = page(article).getLastLoadedUrl();
        WebDetailActivity loginPage = open("https://u.portal.example/OcApi/login.php?action=synUnionLogin");
        // The stub server opens a session for user 10002 and returns its sign; the user name
        // "reporter" below comes from that server.
        String sign = StubServer.state().login("10002").sign;
        loginPage.jsBridge.loginNotice("{\"sign\":\"" + sign + "\",\"step\":1}");
        // The login goes over the network, so the main looper is idled until its callbacks have
        // closed the page.
        RoboSupport.waitFor("login page closed", loginPage::isFinishing);
        UserInfo user = PreferenceStore.getInstance().getUserInfo();
        assertEquals("reporter", user.getUserName());
        assertEquals(sign, user.getUserSign());
        // The sign is also written as a cookie for the portal domain, so later page loads carry
        // it.
        assertTrue(CookieManager.getInstance().getCookie(".portal.example").contains("sign=" + sign));
        // UserChangeEvent: the article underneath reloads with the sign cookie, and stays open.
        assertNotEquals(firstLoad, page(article).getLastLoadedUrl());
        assertFalse(article.isFinishing());
    }

    @Test
    public void loginNoticeWithAnUnknownSignShowsTheServersMessage() {
        WebDetailActivity loginPage = open(PAGE);
        // The stub knows no session for this sign, yet the page still closes, showing the server's
        // message.
        loginPage.jsBridge.loginNotice("{\"sign\":\"nosuchsign\",\"step\":1}");
        RoboSupport.waitFor("login page closed", loginPage::isFinishing);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        // A failed login saves no user.
        assertFalse(PreferenceStore.getInstance().isLoggedIn());
    }

    @Test
    public void logoutNoticeEndsTheSessionAndClearsTheUser() {
        // The saved user has a live stub session, so the logout has one to end.
        String sign = StubServer.state().login("10001").sign;
        UserInfo user = new UserInfo();
        user.setUserSign(sign);
        user.setUserName("reader");
        PreferenceStore.getInstance().saveUserInfo(user);
        WebDetailActivity activity = open(PAGE);
        activity.jsBridge.logoutNotice("{}");
        // Waits for the preferences to be cleared, then checks that the server session is gone as
        // well.
        RoboSupport.waitFor("logout", () -> !PreferenceStore.getInstance().isLoggedIn());
        assertNull(StubServer.state().session(sign));
    }

    @Test
    public void openPageStartsTheScreenItsRouteNames() {
        WebDetailActivity activity = open(PAGE);
        JsBridge bridge = activity.jsBridge;
        // A "detail" route: pageTitle is base64, noShareFlag 1 becomes the "shareFlag" extra, and
        // "blank" is set to true.
        bridge.openPage("{\"name\":\"detail\",\"data\":{\"pageTitle\":\"" + b64("城市专题") + "\","
                + "\"pageUrl\":\"https://app.newsapp.example/html/zt/7.html\",\"noShareFlag\":1,\"newsType\":\"zt\"}}");
        Intent detail = started(activity);
        assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("城市专题", detail.getStringExtra("title"));
        assertEquals("https://app.newsapp.example/html/zt/7.html", detail.getStringExtra("url"));
        assertEquals(1, detail.getIntExtra("shareFlag", 0));
        assertTrue(detail.getBooleanExtra("blank", false));

        bridge.openPage("{\"name\":\"login\",\"data\":{}}");
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());

        // A "news" route builds a ChannelItemEntity from docId and cid and passes it to
        // TikTok2Activity under "data" inside the "bundle" extra.
        bridge.openPage("{\"name\":\"news\",\"data\":{\"siteId\":15,\"cid\":112300,\"docId\":9102}}");
        Intent news = started(activity);
        assertEquals(TikTok2Activity.class.getName(), news.getComponent().getClassName());
        Bundle bundle = news.getBundleExtra("bundle");
        // The entity's class loader is set so the Parcelable can be read back from the bundle.
        bundle.setClassLoader(ChannelItemEntity.class.getClassLoader());
        ChannelItemEntity item = bundle.getParcelable("data");
        assertEquals(9102, item.getDocumentNewsId());
        assertEquals(112300, item.getChannelId());

        // openQR asks for TYPE_QR; openOCR asks for the OCR type and passes its options as an
        // "ocrEntity", here with an ocrtimespan of 3.
        bridge.openQR("{}");
        Intent qr = started(activity);
        assertEquals(CaptureActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(1, qr.getIntExtra("openType", 0));
        bridge.openOCR("{\"enablesearch\":1,\"ocrtimespan\":3,\"alertcount\":2}");
        Intent ocr = started(activity);
        assertEquals(2, ocr.getIntExtra("openType", 0));
        assertEquals(3, ocr.getExtras().<cn.pelbedex.xczxapp.entity.OcrEntity>getParcelable("ocrEntity").getOcrtimespan());
    }

    @Test
    public void closePageAndToChannelLeaveThePages() {
        WebDetailActivity first = open(PAGE);
        WebDetailActivity second = open(PAGE);
        // Step 2 finishes this page and also the one opened before it.
        second.jsBridge.closePage("{\"step\":2}");
        assertTrue(second.isFinishing());
        assertTrue(first.isFinishing());

        // Registered only now, so that the toChannel event below reaches onChannel.
        EventBus.getDefault().register(this);
        WebDetailActivity channels = open(PAGE);
        // The channel name arrives base64-encoded and is decoded before it is posted; the page
        // closes after posting.
        channels.jsBridge.toChannel("{\"data\":{\"cName\":\"" + b64("本地") + "\",\"cID\":112123}}");
        assertEquals("本地", channelEvent.getChannelName());
        assertTrue(channels.isFinishing());
    }

    /** A page calls the bridge on the bridge's own thread; the toolbar is touched on the UI thread alone. */
    @Test
    public void titleReloadAndScrollChangeTheScreen() throws InterruptedException {
        WebDetailActivity activity = open(PAGE);
        Thread bridgeThread = new Thread(() -> activity.jsBridge.setTitle("{\"title\":\"" + b64("今日要闻") + "\"}"));
        bridgeThread.start();
        bridgeThread.join();
        // Right after the thread ends the title is unchanged, which shows that the change was
        // posted to the main looper rather than applied on the calling thread.
        assertEquals("新闻", activity.toolbarTitle.getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals("今日要闻", activity.toolbarTitle.getText().toString());
        activity.jsBridge.reloadPageNotice("{}");
        // The reload reaches the web view exactly once.
        assertEquals(1, page(activity).getReloadInvocations());
        // A scrolling page locks swipe-back.
        activity.jsBridge.setPos("{\"pos\":120}");
        assertTrue(activity.swipeConsumer.isLocked());
    }

    @Test
    public void showMsgNoticeToastsOrRaisesTheDialog() {
        WebDetailActivity activity = open(PAGE);
        // Without "isAlert" the message becomes a toast; with "isAlert" set to true it starts a
        // DialogActivity instead.
        activity.jsBridge.showMsgNotice("{\"msg\":\"" + b64("已保存") + "\"}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        activity.jsBridge.showMsgNotice("{\"msg\":\"" + b64("请先登录") + "\",\"isAlert\":true}");
        Intent alert = started(activity);
        assertEquals(DialogActivity.class.getName(), alert.getComponent().getClassName());
        // The dialog is built from the started intent, so the test can check its text and its OK
        // button.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, alert).setup().get();
        assertEquals("请先登录", dialog.msgView.getText().toString());
        // click clears the screen's click throttle, so the OK tap is not dropped.
        RoboSupport.click(dialog, dialog.okButton);
        assertTrue(dialog.isFinishing());
    }

    /** shareType picks the sheet: 2 is the WeChat mini program alone. */
    @Test
    public void shareActionOpensTheSheetOfTheGivenType() {
        WebDetailActivity activity = open(PAGE);
        // An empty shareImage still opens the sheet.
        activity.jsBridge.shareAction("{\"shareTitle\":\"绿道\",\"shareContent\":\"全线贯通\",\"shareImage\":\"\","
                + "\"shareUrl\":\"" + PAGE + "\",\"shareType\":2}");
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView platforms = sheet.findViewById(R.id.dialog_bottomsheet_recycler);
        // The sheet's list holds a single platform.
        assertEquals(1, platforms.getAdapter().getItemCount());
    }

    @Test
    public void malformedJsonIsDropped() {
        WebDetailActivity activity = open(PAGE);
        // Each of these three strings is cut off mid-JSON; the calls must neither throw nor act.
        activity.jsBridge.openPage("{\"name\":\"detail\",\"data\":{\"pageUrl\":");
        activity.jsBridge.setValue("{\"key\":\"city\"");
        activity.jsBridge.closePage("{\"step\":");
        // A route with no data object opens nothing either.
        activity.jsBridge.openPage("{\"name\":\"detail\"}");
        // started also clears the throttle, so a null here means that no route opened anything,
        // not that a screen was throttled.
        assertNull(started(activity));
        // The cut-off setValue stored nothing under "city".
        assertEquals("", PreferenceStore.getInstance().getString("other", "city", ""));
        assertFalse(activity.isFinishing());
    }
}
