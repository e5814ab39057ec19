/*
 * Robolectric tests for MyFragment, the fourth and last tab of HomeActivity, started as a second
 * launch against the stub server. openMyTab builds the activity, waits until four tabs exist,
 * selects the last one and waits until that fragment is resumed. Tests then tap its views and read
 * the next started activity, the latest toast or the latest dialog. signIn opens a server session
 * and saves the user as LoginActivity does, so rows that need a session pass the sign on as an
 * intent extra. tearDown restores app.json, drops the avatar uploaded for user 10002 and resets
 * singletons, so every test starts from the seeded server data.
 */
package cn.pelbedex.xczxapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cache.CacheConfig;
import app.util.FileUtils;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.main.HomeActivity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.update.UpdateDialog;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** HomeActivity's last tab, behind the splash (a second launch). */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Both are set by openMyTab, which each test must call before tap or any click on my's views.
     */
    private HomeActivity home;
    private MyFragment my;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        // Putting null restores the seeded app.json after the version test raised its release.
        StubServer.state().put("app.json", null);
        StubServer.state().avatars.remove("10002");
        RoboSupport.resetSingletons();
    }

    /** A session opened on the server and stored as LoginActivity stores it. */
    static String signIn(String userId) {
        // The sign comes from the server's session, so screens that receive it as an extra can be
        // checked against the live session.
        String sign = StubServer.state().login(userId).sign;
        UserInfo info = new UserInfo();
        info.setUserId(userId);
        info.setUserSign(sign);
        info.setNickName("user" + userId);
        // The stored avatar URL has no t= parameter yet; the upload test checks that one is added.
        info.setAvatarMedium("https://u.portal.example/OcApi/login.php?action=getheadimg&img_type=Medium&uid=" + userId);
        PreferenceStore.getInstance().saveUserInfo(info);
        return sign;
    }

    private void openMyTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.activity_home_tablayout);
        RoboSupport.waitFor("tabs", () -> tabs.getTabCount() == 4);
        tabs.getTabAt(3).select();
        RoboSupport.waitFor("my tab", () -> home.fragments[3] != null && home.fragments[3].isResumed());
        my = (MyFragment) home.fragments[3];
    }

    /**
     * Example: after signIn("10001") the comment row gives
     * .activity.user.MyCommentActivity?<sign>, while the scan row gives only its class name
     * because its intent has no sign extra. The result is null when the tap started nothing.
     */
    private String tap(int id) {
        RoboSupport.click(my, my.getView().findViewById(id));
        // Robolectric removes the intent it returns here, so each tap sees only the activity it
        // started itself.
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName() + (next.hasExtra("sign") ? "?" + next.getStringExtra("sign") : "");
    }

    @Test
    public void rowsOpenTheirScreensWithTheSignAndAskForLoginWithoutIt() {
        String sign = signIn("10001");
        openMyTab();
        assertEquals("user10001", my.nicknameText.getText().toString());
        assertEquals(".activity.user.MyCommentActivity?" + sign, tap(R.id.fragment_my_comment));
        assertEquals(".activity.user.MyLikeActivity?" + sign, tap(R.id.fragment_my_like));
        assertEquals(".activity.user.MsgActivity?" + sign, tap(R.id.fragment_my_msg));
        assertEquals(".zxing.android.CaptureActivity", tap(R.id.fragment_my_scan));
        assertEquals(".activity.user.HistoryActivity", tap(R.id.fragment_my_history));
        assertEquals(".activity.main.Main6Activity", tap(R.id.fragment_my_dy));
        assertEquals(".activity.detail.WebDetailActivity", tap(R.id.fragment_my_ys));
        // Clearing the user alone leaves the fragment's view as it was; onLazyLoad is called by
        // hand before the next tap.
        PreferenceStore.getInstance().clearUserData();
        my.onLazyLoad();
        // Without a session, the same comment row starts the login screen and carries no sign.
        assertEquals(".activity.user.LoginActivity", tap(R.id.fragment_my_comment));
    }

    @Test
    public void configMenuOpensNotesAndPagesWithTheTokenPutIn() {
        String sign = signIn("10001");
        openMyTab();
        // myMenuList of config-g3.json: 随手记 (NOTE), 我要投稿 (sign={U_TOKEN}), 我的云盘, 我要反馈.
        androidx.recyclerview.widget.RecyclerView menu = my.recyclerView;
        // One row for each of the four myMenuList entries named in the comment above.
        RoboSupport.waitFor("menu", () -> menu.getChildCount() == 4);
        RoboSupport.click(my, menu.getChildAt(0).findViewById(R.id.my_adapter_item_layout));
        assertEquals(".activity.note.NoteListActivity", shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        RoboSupport.click(my, menu.getChildAt(1).findViewById(R.id.my_adapter_item_layout));
        // The {U_TOKEN} placeholder of the configured URL comes back replaced by the session's
        // sign.
        assertEquals("https://cms.example/ugc/mobile/contribute.html?sign=" + sign,
                shadowOf(home).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheUser() {
        String sign = signIn("10001");
        openMyTab();
        assertEquals(View.VISIBLE, my.bottomLayout.getVisibility());
        RoboSupport.click(my, my.logoutButton);
        // Logout finishes asynchronously, so the preferences are polled before the rest is
        // checked.
        RoboSupport.waitFor("logout", () -> !PreferenceStore.getInstance().isLoggedIn());
        assertNull(PreferenceStore.getInstance().getUserInfo());
        // The server no longer knows the sign, so the session was ended there too and not only on
        // the device.
        assertNull(StubServer.state().session(sign));
        assertEquals("登录/注册", my.nicknameText.getText().toString());
        assertEquals(View.GONE, my.bottomLayout.getVisibility());
    }

    @Test
    public void avatarPickedIsUploadedAndShown() throws Exception {
        signIn("10002");
        openMyTab();
        RoboSupport.click(my, my.avatarView);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().contains("PictureSelector"));
        File picture = new File(home.getCacheDir(), "face.png");
        // Ten bytes: the eight-byte PNG signature followed by two zeros, the exact length the
        // server must have stored.
        java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0});
        LocalMedia media = new LocalMedia();
        media.setRealPath(picture.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // Calls the selector's result callback directly, as if the user had picked this file.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        RoboSupport.waitFor("upload", () -> "头像修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, StubServer.state().avatars.get("10002").bytes.length);
        // After the upload, the saved avatar URL gains a t= parameter.
        assertTrue(PreferenceStore.getInstance().getUserInfo().getAvatarMedium().contains("&t="));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() {
        openMyTab();
        // A file of a few bytes in the cache folder makes the shown size differ from 0B before
        // clearing.
        File cached = new File(CacheConfig.getInstance().cachePath, "news_list.json");
        FileUtils.writeStringToFile(cached.getPath(), "[1,2,3]");
        my.refreshCacheSize();
        assertFalse("0B".equals(my.cacheText.getText().toString()));
        RoboSupport.click(my, my.cacheLayout);
        // Clearing waits for a confirmation dialog; tapping its OK button starts it.
        RoboSupport.click(my.commonDialog, my.commonDialog.findViewById(R.id.dialog_common_ok));
        RoboSupport.waitFor("cache cleared", () -> "0B".equals(my.cacheText.getText().toString()));
        assertEquals(0, new File(CacheConfig.getInstance().cachePath).list().length);
    }

    @Test
    public void versionRowShowsTheDialogForANewerRelease() throws Exception {
        JsonObject app = StubServer.state().data("app.json").getAsJsonObject();
        // Raising the release version above the installed one makes the server offer an update.
        app.getAsJsonObject("release").addProperty("version", "5.2.0");
        StubServer.state().put("app.json", app);
        openMyTab();
        // The check at start already offers it; the row asks again.
        ShadowDialog.getLatestDialog().dismiss();
        RoboSupport.click(my, my.versionLayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("5.2.0", ((UpdateDialog) dialog).updateEntity.getClientver());
    }

    @Test
    public void versionRowSaysUpToDateForTheSameRelease() {
        // The seeded app.json describes the same release, so the row gives a toast and opens no
        // UpdateDialog.
        openMyTab();
        RoboSupport.click(my, my.versionLayout);
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
