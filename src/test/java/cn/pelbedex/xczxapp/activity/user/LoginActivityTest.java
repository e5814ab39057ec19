/*
 * Drives the login form against the stub server. The login helper fills the name and password
 * fields, sets the agreement box and taps the button. A right password finishes the screen with
 * RESULT_OK, stores the user, opens a server session and writes the sign as a cookie for later
 * pages. A wrong password, a missing agreement or an empty name leave the user signed out, and
 * WeChat login without an authorised account starts nothing.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Built fresh for each test after the stub server is running, so each test starts from an
     * empty form.
     */
    private LoginActivity activity;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private void login(String name, String password, boolean agree) {
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_pwd)).setText(password);
        ((CheckBox) activity.findViewById(R.id.login_checkbox)).setChecked(agree);
        RoboSupport.click(activity, activity.findViewById(R.id.login_btn));
    }

    @Test
    public void rightPasswordStoresTheUserAndSign() {
        // Valid credentials with the agreement ticked are the only case here that sends a request
        // and succeeds.
        login("reader", "reader123", true);
        RoboSupport.waitFor("login", () -> activity.isFinishing());
        // The G1 web page that opened the login reloads on this result.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PreferenceStore.getInstance().isLoggedIn());
        UserInfo user = PreferenceStore.getInstance().getUserInfo();
        assertEquals("reader", user.getUserName());
        // The stored user sign names a live session on the stub server, not just a local value.
        assertTrue(StubServer.state().session(user.getUserSign()) != null);
        // Pages opened later carry the sign as a cookie.
        assertTrue(com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(".portal.example")
                .contains("sign=" + user.getUserSign()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        login("reader", "wrong", true);
        // The server's error text is awaited because the answer arrives asynchronously; the screen
        // stays open for another try.
        RoboSupport.waitFor("answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferenceStore.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutTheAgreementNothingIsSent() {
        login("reader", "reader123", false);
        // The check happens before any request, so the toast is there at once without waiting.
        assertEquals("需要先同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceStore.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyNameIsAskedForFirst() {
        // The name is empty and the agreement unticked, yet the name prompt appears, so the name
        // is checked before the agreement.
        login("", "", false);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginWithoutAnAuthorisedAccountFails() {
        ((CheckBox) activity.findViewById(R.id.login_checkbox)).setChecked(true);
        RoboSupport.click(activity, activity.findViewById(R.id.login_wechat));
        // With the agreement ticked, the failure toast appears at once and no activity is started.
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
