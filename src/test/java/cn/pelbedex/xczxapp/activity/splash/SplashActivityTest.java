/*
 * Tests the launch screen. On first launch the privacy consent appears: declining closes the app,
 * and agreeing walks through the welcome pages to the signature check. A separate test drives the
 * private clearCacheIfVersionChanged by reflection, and the last test checks that a stored login
 * is refreshed from StubServer on start. Tests that skip the consent first mark the app as already
 * launched and call initSdks before building the activity.
 */
package cn.pelbedex.xczxapp.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.cache.CacheConfig;
import app.util.ScreenUtils;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void firstLaunchShowsConsentAndDisagreeCloses() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a fresh preference store the consent layout is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.privacy_layout).getVisibility());
        RoboSupport.click(activity, activity.findViewById(R.id.privacy_no));
        assertTrue(activity.isFinishing());
        // Declining leaves the first-launch flag set, so the consent shows again on the next
        // launch.
        assertTrue(PreferenceStore.getInstance().isFirstLaunch());
    }

    @Test
    public void agreeShowsWelcomePagesThenTheSignatureCheckRefuses() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RoboSupport.click(activity, activity.findViewById(R.id.privacy_yes));
        // Agreeing clears the first-launch flag at once.
        assertFalse(PreferenceStore.getInstance().isFirstLaunch());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_welcome_frame).getVisibility());
        // Five taps on next pass through the welcome pages. After each tap the main looper's clock
        // moves one second, so delayed work from that tap runs before the next one.
        for (int i = 0; i < 5; i++) {
            RoboSupport.click(activity, activity.findViewById(R.id.layout_welcome_next));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The scroll is checked only after the second tap (i == 1). With screenHeight 1477 the
            // expected value is 2600 × 1477 / 1477 / 4 = 650, with each integer division
            // truncating from left to right.
            if (i == 1) {
                // Page 2 scrolls the background a quarter of its width, which keeps the image's ratio.
                assertEquals(2600 * ScreenUtils.screenHeight / 1477 / 4,
                        activity.findViewById(R.id.layout_welcome_scroll).getScrollX());
            }
        }
        // No certificate can be read from the native library here, so the check fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请通过正规应用市场下载星辰头条",
                ((TextView) dialog.findViewById(R.id.dialog_common_content)).getText().toString());
        // Confirming the dialog finishes the splash screen.
        dialog.findViewById(R.id.dialog_common_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cacheIsClearedOnlyWhenTheConfigCacheVersionChanges() throws Exception {
        // Skipping first launch avoids the consent. initSdks runs before the activity is built, as
        // in the sync test below.
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        File cached = new File(CacheConfig.getInstance().cachePath, "page.html");
        assertTrue(cached.createNewFile());
        // cacheVer is private, so reflection sets the remembered version to 3 and reaches the
        // private clearing method.
        Field cacheVer = SplashActivity.class.getDeclaredField("cacheVer");
        cacheVer.setAccessible(true);
        cacheVer.set(activity, "3");
        Method clear = SplashActivity.class.getDeclaredMethod("clearCacheIfVersionChanged", String.class);
        clear.setAccessible(true);

        // With the same version the file must survive. The 200 ms sleep gives any background work
        // time to run before the check.
        clear.invoke(activity, "3");
        Thread.sleep(200);
        assertTrue(cached.exists());

        // A changed version, 4, clears the cache. The deletion is not immediate, hence the wait.
        clear.invoke(activity, "4");
        RoboSupport.waitFor("cache cleared", () -> !cached.exists());
    }

    @Test
    public void startSyncsTheStoredLoginWithTheServer() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        // login creates a session for user 10001. Its sign is saved locally without a note token,
        // which the launch then has to fetch.
        String sign = StubServer.state().login("10001").sign;
        UserInfo info = new UserInfo();
        info.setUserId("10001");
        info.setUserSign(sign);
        PreferenceStore.getInstance().saveUserInfo(info);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The note token appearing marks the sync as done. The token must equal the session's,
        // while the sign and user id are kept.
        RoboSupport.waitFor("token sync", () -> !android.text.TextUtils.isEmpty(PreferenceStore.getInstance().getUserInfo().getNoteToken()));
        UserInfo synced = PreferenceStore.getInstance().getUserInfo();
        assertEquals(StubServer.state().session(sign).noteToken, synced.getNoteToken());
        assertEquals(sign, synced.getUserSign());
        assertEquals("10001", synced.getUserId());
    }
}
