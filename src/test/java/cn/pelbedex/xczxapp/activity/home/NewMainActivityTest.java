/*
 * Robolectric tests of NewMainActivity reached the way a user reaches it. open() waits for
 * WelcomeActivity to write its config, clicks through, and builds the main activity from the
 * intent the welcome screen started. Tests then check each tab's page, a failed page load, the
 * drawer menus, the sign-in gate on the publish button, the push switch, cache clearing and the
 * update download. setUp grants runtime permissions and tearDown removes any app.json override and
 * resets singletons. Steps that animate or finish later are polled with
 * RoboSupport.waitForAnimated.
 */
package cn.pelbedex.xczxapp.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.publish.NewsPublishActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.web.ImageWebpageFragment;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.activity.web.NewWebpageFragment;
import cn.pelbedex.xczxapp.activity.web.TabFoundFragment;
import cn.pelbedex.xczxapp.activity.welcome.WelcomeActivity;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.StubServer;

/** The G1 main screen, opened as the welcome screen opens it (after the G1 config is applied). */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    /**
     * Built by open(); the controller is kept so a test can pause and resume the screen.
     */
    private NewMainActivity activity;
    private org.robolectric.android.controller.ActivityController<NewMainActivity> main;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // Granted before each test, so the screens run as if the user had allowed all of these
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Putting null for app.json undoes the modified copy stored by the update test.
        StubServer.state().put("app.json", null);
        RoboSupport.resetSingletons();
    }

    private void open() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A config file longer than 200 bytes is taken as fully written before the welcome screen
        // is clicked through.
        RoboSupport.waitFor("the config", () -> new File(FileUtil.getConfigPath(welcome)).length() > 200);
        RoboSupport.click(welcome, welcome.findViewById(R.id.activity_welcome_circleseekbar));
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        // Built from the welcome screen's own started intent, so the main screen gets the same
        // extras it would in the app.
        main = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
        activity = main.get();
        // The screen counts as ready once a news page's WebView exists in its view tree.
        RoboSupport.waitForAnimated("the news pages", () -> activity.findViewById(R.id.new_webpage_webview) != null);
    }

    /**
     * Returns the first fragment in the manager that is not hidden, or null if every one is
     * hidden. Tabs are expected to hide the fragments they are not showing.
     */
    private Fragment shown() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** The shown tab's (first) page has loaded the given address. */
    private void showsPage(String url) {
        // Waits until the shown fragment's news WebView has loaded an address that starts with
        // url, so query parameters added after it still match. A missing view or no load yet keeps
        // it waiting.
        RoboSupport.waitForAnimated(url, () -> {
            android.view.View page = shown().getView() == null ? null : shown().getView().findViewById(R.id.new_webpage_webview);
            String last = page == null ? null : shadowOf((android.webkit.WebView) page).getLastLoadedUrl();
            return last != null && last.startsWith(url);
        });
    }

    @Test
    public void theTabsShowTheirPages() {
        open();
        TabLayout tabs = activity.findViewById(R.id.new_main_tablayout);
        // Five tabs; each TAB_ constant is the position of one tab.
        assertEquals(5, tabs.getTabCount());
        assertTrue(shown() instanceof TabLayoutFragment);
        showsPage("https://app.newsportal.example/html/110022/list.html?clienttype=xctt");
        tabs.getTabAt(NewMainActivity.TAB_IMAGE).select();
        RoboSupport.waitForAnimated("the picture tab", () -> shown() instanceof ImageWebpageFragment);
        showsPage("https://app.citynews.example/html/image/110031/list.html?clienttype=xctt");
        tabs.getTabAt(NewMainActivity.TAB_WZ).select();
        RoboSupport.waitForAnimated("the wenzheng tab", () -> shown() instanceof NewWebpageFragment);
        // The wenzheng and circle tabs are checked by the url argument given to their fragment,
        // not by a loaded page.
        assertEquals("https://app.portal.example/wz/index.html", shown().getArguments().getString("url"));
        tabs.getTabAt(NewMainActivity.TAB_QUAN).select();
        RoboSupport.waitForAnimated("the circle tab", () -> shown() instanceof QuanFragment);
        assertEquals("https://q.circle.example/magqdd/html/index.html", shown().getArguments().getString("url"));
        tabs.getTabAt(NewMainActivity.TAB_FOUND).select();
        RoboSupport.waitForAnimated("the discover tab", () -> shown() instanceof TabFoundFragment);
        showsPage("https://app.newsportal.example/html/found/index.html?clienttype=xctt");
    }

    @Test
    public void aPageThatFailsSaysSo() {
        open();
        android.webkit.WebView page = shown().getView().findViewById(R.id.new_webpage_webview);
        // Uses the older onReceivedError signature; -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "https://app.newsportal.example/");
        android.view.ViewGroup error = shown().getView().findViewById(R.id.new_webpage_error);
        assertEquals(android.view.View.VISIBLE, error.getVisibility());
        // The first child of the error layout holds the failure text.
        assertEquals("页面加载失败", ((android.widget.TextView) error.getChildAt(0)).getText().toString());
    }

    @Test
    public void theDrawerShowsTheRemoteMenus() {
        open();
        // The left toolbar button opens the drawer, whose menus load from the server.
        activity.findViewById(R.id.main_toolbar_left).performClick();
        LinearLayout menus = activity.findViewById(R.id.drawerlayout_left_activity_layout);
        // Signed out: the menus for everyone that are turned on.
        RoboSupport.waitForAnimated("the menus", () -> menus.getChildCount() == 1);
        // The single entry opens WebPageActivity at the menu's configured address.
        menus.getChildAt(0).findViewById(R.id.left_activity_layout).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.newsportal.example/html/events/index.html", page.getStringExtra("url"));
    }

    @Test
    public void thePublishButtonAsksForSignInThenOpensTheTabsPublishScreen() {
        open();
        // When signed out, the publish button leads to LoginActivity.
        RoboSupport.click(activity, activity.findViewById(R.id.circlemenu_add));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Storing a user with a sign value counts as signed in; the pause and resume before the
        // second click lets the screen pick up the stored user.
        UserInfo user = new UserInfo();
        user.setSign("seedsign10001valid");
        SharedPreferencesTools.setXczxUserValue(activity, user);
        main.pause().resume();
        RoboSupport.click(activity, activity.findViewById(R.id.circlemenu_add));
        assertEquals(NewsPublishActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePushSwitchTurnsPushOff() {
        open();
        // Push starts switched on. Clicking the switch sends a tag to JPush, and the stored flag
        // turns off once the answer arrives.
        assertTrue(SharedPreferencesTools.getPushOn(activity));
        activity.findViewById(R.id.drawerlayout_left_tb).performClick();
        RoboSupport.waitForAnimated("the tag answer", () -> !SharedPreferencesTools.getPushOn(activity));
        // After the switch is turned off, the device's JPush tags include black.
        assertTrue(JPushInterface.getTags(activity).contains("black"));
    }

    @Test
    public void clearingTheCacheEmptiesTheDownloadFolder() throws Exception {
        open();
        // A one-byte file in the XCZX folder on the SD path must be deleted once the clear is
        // confirmed in the alert dialog.
        File old = new File(Utils.getSDPath() + "/XCZX/old.txt");
        Files.write(old.toPath(), new byte[]{1});
        activity.findViewById(R.id.drawerlayout_left_cache).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoboSupport.waitForAnimated("the clean", () -> !old.exists());
    }

    @Test
    public void anUpdateDownloadsWithProgressAndIsCheckedBeforeInstalling() throws Exception {
        // Copies the served app.json and raises the release version to 9.0.0 so the screen offers
        // an update. deepCopy leaves the server's own data unchanged.
        JsonObject app = StubServer.state().data("app.json").getAsJsonObject().deepCopy();
        app.getAsJsonObject("release").addProperty("version", "9.0.0");
        StubServer.state().put("app.json", app);
        open();
        // The update offer is an alert dialog; its positive button starts the download.
        RoboSupport.waitForAnimated("the update offer", () -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The package is downloaded with progress, then refused: it is not signed like this app.
        RoboSupport.waitForAnimated("the end of the download", () -> ShadowToast.getLatestToast() != null
                && ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString().startsWith("下载失败"));
        // The stored progress reaches 100 even though installing is refused, and the apk is not
        // left in the XCZX folder.
        assertEquals(100, SharedPreferencesTools.getDownProgress(activity));
        assertFalse(new File(Utils.getSDPath() + "/XCZX/xczxapp.apk").exists());
    }
}
