/*
 * Exercises the JavaScriptObject that WebPageActivity registers as Blink. setUp loads the config
 * from the stub server into ApiConfig, starts the activity on a list page, and takes the bridge
 * from the WebView's shadow. Each test calls bridge methods with the JSON a page script would
 * send, then checks one of three outcomes. The first is the last javascript: URL loaded, read
 * through answer(). The second is the next started activity, read through opened(). The third is
 * the activity's result and whether it is finishing. User-visible text is sent Base64-encoded
 * through b64, and toasts are read from the app's own toast view.
 */
package cn.pelbedex.xczxapp.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.DialogActivity;
import cn.pelbedex.xczxapp.activity.ar.EasyARActivity;
import cn.pelbedex.xczxapp.activity.image.ImageTabLayoutActivity;
import cn.pelbedex.xczxapp.activity.publish.CircleActivity;
import cn.pelbedex.xczxapp.activity.publish.CircleEditActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonAudioRecorderActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonEditPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonMixedUploadActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.NewsPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.WzPublishActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.JSON;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.zxing.android.CaptureActivity;
import stubserver.StubServer;

/** A G1 web page: what its script asks of JavaScriptObject ("Blink"), and the answers it gets back. */
@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    /**
     * A channel list page. Loads are expected to append ?clienttype=xctt&t= to it.
     */
    private static final String PAGE = "https://app.newsportal.example/html/110022/list.html";
    private WebPageActivity activity;
    private ShadowWebView web;
    private JavaScriptObject blink;

    @Before
    public void setUp() throws Exception {
        // Must run before the config fetch below, which reads from the stub over an https URL.
        StubServer.ensureStarted();
        // The G1 config, as WelcomeActivity applies it.
        ApiConfig.setConfigBean(JSON.parseObject(new String(
                new URL("https://u.news.example/config/?act=AND").openStream().readAllBytes(), StandardCharsets.UTF_8)));
        // The navTitle extra should become the toolbar title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                .putExtra("url", PAGE).putExtra("navTitle", "要闻").putExtra("shareFlag", 0);
        activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        // The layout's view is itself the platform WebView here, so its shadow is taken directly,
        // with no unwrapping.
        web = shadowOf((WebView) activity.findViewById(R.id.activity_webpage_webview));
        blink = (JavaScriptObject) web.getJavascriptInterface("Blink");
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** What the page got back: the last javascript: call. */
    private String answer() {
        // Bridge answers can arrive after the call returns, so this polls until the last load is a
        // javascript:Bridge call. Callers rely on the last load not already being such a call, as
        // it isn't right after setup.
        RoboSupport.waitForAnimated("the answer", () -> web.getLastLoadedUrl().startsWith("javascript:Bridge"));
        return web.getLastLoadedUrl();
    }

    /** The text of the last MyToast (it reuses one Toast and shows the text in its own view). */
    private static String toast() {
        // Reads the TextView with id toast from the latest toast's view.
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
    }

    private String opened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, the action for an intent without a component, and
        // otherwise the class name. Each call consumes one started intent, so calls must follow
        // the order the screens were opened.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void loadsThePageWithTheClientType() {
        // Only the prefix is checked, so the t= value is free.
        assertTrue(web.getLastLoadedUrl().startsWith(PAGE + "?clienttype=xctt&t="));
        assertEquals("要闻", ((android.widget.TextView) activity.findViewById(R.id.toolbar_center_title)).getText().toString());
    }

    @Test
    public void openPageRoutesOpenTheirScreens() throws Exception {
        // Data shared by the detail routes: a Base64 title, a plain URL, and noShareFlag 0.
        String data = "\"pageTitle\":\"" + b64("详情") + "\",\"pageUrl\":\"https://app.newsportal.example/html/doc/1.html\",\"noShareFlag\":0";
        // detail opens another WebPageActivity with the decoded title and the URL as extras.
        blink.openPage("{\"name\":\"detail\",\"data\":{" + data + "}}");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("详情", detail.getStringExtra("title"));
        assertEquals("https://app.newsportal.example/html/doc/1.html", detail.getStringExtra("url"));
        // noIntercept opens a page whose intercept extra is false. The default of true passed to
        // getBooleanExtra makes a missing extra fail the check.
        blink.openPage("{\"name\":\"noIntercept\",\"data\":{" + data + "}}");
        assertTrue(!shadowOf(activity).getNextStartedActivity().getBooleanExtra("intercept", true));
        // noHeadPage goes to WebpageFullActivity, and picListPage needs no data to open the image
        // tabs.
        blink.openPage("{\"name\":\"noHeadPage\",\"data\":{" + data + "}}");
        assertEquals(WebpageFullActivity.class.getName(), opened());
        blink.openPage("{\"name\":\"picListPage\",\"data\":{}}");
        assertEquals(ImageTabLayoutActivity.class.getName(), opened());
        // login is started for a result and passes userName on unchanged.
        blink.openPage("{\"name\":\"login\",\"data\":{\"userName\":\"reader\"}}");
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("reader", login.getStringExtra("userName"));
        // The fields the upload routes read: a Base64 title, actions, messages, form args and one
        // class entry. Type is appended per case.
        String upload = "\"pageTitle\":\"" + b64("报料") + "\",\"contAction\":\"c\",\"fileAction\":\"f\",\"successmsg\":\"s\",\"errorssmsg\":\"e\","
                + "\"form_args\":[{\"controlid\":\"1\",\"col\":\"Title\",\"show\":\"1\"}],\"class\":[{\"Title\":\"要闻\",\"ID\":\"1\",\"PID\":\"2\",\"AID\":\"3\"}]";
        // Type to screen: 18 opens the audio recorder, 0 the mixed upload and 12 the common
        // publish screen. Each pass consumes its own started intent.
        String[][] types = {{"18", CommonAudioRecorderActivity.class.getName()}, {"0", CommonMixedUploadActivity.class.getName()},
                {"12", CommonPublishActivity.class.getName()}};
        for (String[] t : types) {
            blink.openPage("{\"name\":\"uploadPage\",\"data\":{" + upload + ",\"Type\":\"" + t[0] + "\"}}");
            assertEquals(t[1], opened());
        }
        // modify_uploadPage, with an ID, viewAction and fileList added, opens the edit screen
        // instead.
        blink.openPage("{\"name\":\"modify_uploadPage\",\"data\":{" + upload + ",\"Type\":\"12\",\"ID\":\"9\",\"viewAction\":\"v\",\"fileList\":\"l\"}}");
        assertEquals(CommonEditPublishActivity.class.getName(), opened());
    }

    @Test
    public void theScreenOpeningHandlersOpenTheirScreens() {
        // Handler name paired with the screen it should open. Each handler takes a JSON string,
        // here an empty object.
        Object[][] calls = {{"openXWTG", NewsPublishActivity.class}, {"openWZTG", WzPublishActivity.class},
                {"openQR", CaptureActivity.class}, {"openAR", EasyARActivity.class}};
        for (Object[] c : calls) {
            try {
                // Called by reflection so one loop covers all four handlers. A missing method
                // turns into an AssertionError.
                JavaScriptObject.class.getMethod((String) c[0], String.class).invoke(blink, "{}");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            assertEquals(((Class<?>) c[1]).getName(), opened());
        }
        // openInBrowserNotice hands the URL, as intent data, to the com.android.browser package.
        blink.openInBrowserNotice("{\"url\":\"https://app.newsportal.example/\"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.browser", browser.getComponent().getPackageName());
        assertEquals("https://app.newsportal.example/", browser.getDataString());
    }

    @Test
    public void openSelfLoadsThePageInPlace() {
        // openSelf keeps this activity, loads the new page in the same WebView with the client
        // type added, and shows the decoded title.
        blink.openSelf("{\"data\":{\"pageTitle\":\"" + b64("本地") + "\",\"pageUrl\":\"https://app.newsportal.example/html/110023/list.html\",\"noShareFlag\":1}}");
        // The load happens after the call returns, so the test polls for it.
        RoboSupport.waitForAnimated("the page", () -> web.getLastLoadedUrl().contains("110023/list.html?clienttype=xctt"));
        assertEquals("本地", ((android.widget.TextView) activity.findViewById(R.id.toolbar_center_title)).getText().toString());
    }

    @Test
    public void closePageAndReload() {
        // reloadPageNotice reloads the WebView rather than loading a URL. The counter is polled
        // because the reload happens later.
        blink.reloadPageNotice("{}");
        RoboSupport.waitForAnimated("the reload", () -> web.getReloadInvocations() == 1);
        // closePage finishes the screen with a result carrying the step value back, here 2.
        blink.closePage("{\"step\":2}");
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("step", 0));
    }

    @Test
    public void switchRightSlipTurnsTheBackSwipeOff() throws Exception {
        // operate off locks the swipe consumer that BaseSwipeBackActivity keeps in its private
        // swipeBack field, which the test reads by reflection.
        blink.switchRightSlipNotice("{\"operate\":\"off\"}");
        java.lang.reflect.Field f = cn.pelbedex.xczxapp.base.BaseSwipeBackActivity.class.getDeclaredField("swipeBack");
        f.setAccessible(true);
        assertTrue(((com.billy.android.swipe.SwipeConsumer) f.get(activity)).isLocked());
    }

    @Test
    public void setValueGetValueDeleteValue() {
        // setValue takes JSON, but getValue takes the bare key. The answer goes through
        // Bridge.Requset.valueSucess with the value in single quotes.
        blink.setValue("{\"key\":\"city\",\"value\":\"长沙\"}");
        blink.getValue("city");
        assertEquals("javascript:Bridge.Requset.valueSucess('长沙')", answer());
        // After deleteValue, getValue answers with an empty string.
        blink.deleteValue("city");
        blink.getValue("city");
        // answer() cannot tell this call from the previous one, since both start with
        // javascript:Bridge, so the exact empty answer is awaited instead.
        RoboSupport.waitForAnimated("the empty value", () -> web.getLastLoadedUrl().equals("javascript:Bridge.Requset.valueSucess('')"));
    }

    @Test
    public void setTagThenGetTagListAnswersThePage() {
        // Setting the same tag twice raises its count to 2. getTagList answers each tag as
        // value@count.
        blink.setTag("{\"key\":\"finance\",\"value\":\"财经\"}");
        blink.setTag("{\"key\":\"finance\",\"value\":\"财经\"}");
        blink.getTagList("");
        assertEquals("javascript:Bridge.Value.valueSuccess('财经@2')", answer());
    }

    @Test
    public void setDocInfoKeepsTheHistoryThatGetNewsListAnswers() {
        // tags is one Base64 string holding a comma-separated list. The id stays plain text.
        blink.setDocInfo("{\"id\":\"n1001\",\"title\":\"" + b64("城市新闻") + "\",\"tags\":\"" + b64("城市,交通")
                + "\",\"prePicUrl\":\"\",\"sourceFlag\":\"xw\",\"intro\":\"" + b64("简介") + "\"}");
        blink.getNewsList("");
        // getNewsList answers with the stored document id.
        assertEquals("javascript:Bridge.Value.valueSuccess('n1001')", answer());
        blink.getTagList("");
        // The document's tags are counted too, so 城市 appears with a count of 1.
        RoboSupport.waitForAnimated("the tags", () -> web.getLastLoadedUrl().contains("城市@1"));
    }

    @Test
    public void getUserInfoAnswersTheStoredUser() throws Exception {
        // The user stored through SharedPreferencesTools is what getUserInfo must report.
        UserInfo user = new UserInfo();
        user.setUserId("10002");
        user.setUserName("reader");
        user.setSign("seedsign10002valid");
        SharedPreferencesTools.setXczxUserValue(activity, user);
        blink.getUserInfo("");
        String a = answer();
        // The answer carries Base64 JSON between its first and last single quote. Decoded, it
        // holds the user fields and a checkCode that must be 32 characters long.
        JSONObject json = new JSONObject(new String(Base64.decode(a.substring(a.indexOf('\'') + 1, a.lastIndexOf('\'')),
                Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("reader", json.getString("userName"));
        assertEquals("seedsign10002valid", json.getString("sign"));
        assertEquals(32, json.getString("checkCode").length());
    }

    @Test
    public void loginNoticeFetchesAndStoresTheUser() {
        // loginNotice fetches the user from the stub using the sign. The activity finishing marks
        // the end of that work, after which the stored user must carry the same sign.
        blink.loginNotice("{\"step\":1,\"sign\":\"seedsign10002valid\",\"saveSign\":true}");
        RoboSupport.waitForAnimated("the user", () -> activity.isFinishing());
        assertTrue(SharedPreferencesTools.isLogin(activity));
        assertEquals("seedsign10002valid", SharedPreferencesTools.getXczxUserValue(activity).getSign());
    }

    @Test
    public void logoutNoticeForgetsTheUser() {
        UserInfo user = new UserInfo();
        user.setSign("seedsign10002valid");
        SharedPreferencesTools.setXczxUserValue(activity, user);
        // logoutNotice clears the stored login and sets a result with toLogin set to true.
        blink.logoutNotice("{}");
        assertTrue(!SharedPreferencesTools.isLogin(activity));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("toLogin", false));
    }

    @Test
    public void bindThirdAccountReportsTheSignInFailure() {
        // Here the third-party sign-in fails. The failure shows as a toast starting with 失败： and
        // no screen is started.
        blink.bindThirdAccountNotice("{\"type\":\"wx\"}");
        assertTrue(toast().startsWith("失败："));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void netRequestTestAppNoticeAndShowMsg() {
        // netRequest answers with the request JSON itself through requestSucess.
        blink.netRequest("{\"a\":1}");
        assertEquals("javascript:Bridge.Requset.requestSucess('{\"a\":1}')", answer());
        blink.testAppNotice("");
        // testAppNotice answers with a noticeCallback JSON whose client is android.
        RoboSupport.waitForAnimated("the app notice", () -> web.getLastLoadedUrl().startsWith("javascript:Bridge.Notice.noticeCallback('{\"client\":\"android\""));
        // showMsgNotice decodes msg and shows it as a toast. With isAlert true, it starts
        // DialogActivity later. peekNextStartedActivity waits for that without consuming the
        // intent, which opened() then reads.
        blink.showMsgNotice("{\"msg\":\"" + b64("已提交") + "\"}");
        assertEquals("已提交", toast());
        blink.showMsgNotice("{\"msg\":\"" + b64("请登录") + "\",\"isAlert\":true}");
        RoboSupport.waitForAnimated("the alert", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DialogActivity.class.getName(), opened());
    }

    @Test
    public void shareActionShowsTheShareBoard() {
        // shareAction opens the share board as a dialog, and an empty shareImage is accepted.
        blink.shareAction("{\"shareTitle\":\"t\",\"shareContent\":\"c\",\"shareImage\":\"\",\"shareUrl\":\"" + PAGE + "\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toChannelHandsTheChannelBack() {
        // toChannel finishes with RESULT_OK and hands the channel data back as a JSON string
        // extra.
        blink.toChannel("{\"data\":{\"cID\":\"110023\"}}");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("json").contains("110023"));
    }
}
