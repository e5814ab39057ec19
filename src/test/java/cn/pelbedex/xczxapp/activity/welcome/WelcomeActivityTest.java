/*
 * Runs the app's startup screens against the stub server. WelcomeActivity downloads the config and
 * writes it to the config file, and start() treats the file growing past 200 bytes as the end of
 * that download. The tests check the applied config in ApiConfig, a denied permission, the
 * download-folder cleanup on a new cacheVer, the ad and skip targets, the last guide page, and the
 * icon theme fetched on later starts. setUp grants six permissions up front. tearDown switches the
 * icon theme flag off and resets singletons.
 */
package cn.pelbedex.xczxapp.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.home.NewMainActivity;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // Granted for every test. The denied-permission test then revokes CAMERA.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // The icon theme test leaves the flag on, so switching it off here keeps later tests on
        // the default icons.
        cn.pelbedex.xczxapp.utils.IconUtils.setUseIcon(false);
        RoboSupport.resetSingletons();
    }

    private WelcomeActivity start() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Only the file length is checked, so any config written past 200 bytes counts as done.
        RoboSupport.waitFor("the config", () -> new File(FileUtil.getConfigPath(activity)).length() > 200);
        return activity;
    }

    @Test
    public void appliesTheG1Config() throws Exception {
        WelcomeActivity activity = start();
        // The synGetuserApi URL comes from the config the stub serves.
        assertEquals("https://u.portal.example/OcApi/login.php?action=synGetuserApi",
                ApiConfig.getConfigBean().getUcenterBean().getSynGetuserApiBean().getValue());
        // The cacheVer held in memory must equal the one written to the config file.
        assertEquals(ApiConfig.getConfigBean().getCacheVer(), new org.json.JSONObject(FileUtil.getFileUTF8(FileUtil.getConfigPath(activity))).getString("cacheVer"));
    }

    @Test
    public void aDeniedPermissionStillLoadsTheConfig() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // CAMERA is denied before the screen is built. The denial is then delivered by hand with
        // request code 4, and the config must still be written.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The user denies what the screen asks for.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        RoboSupport.waitFor("the config", () -> new File(FileUtil.getConfigPath(activity)).length() > 200);
    }

    @Test
    public void aNewCacheVersionClearsTheDownloadFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A cached config with cacheVer 1 and an empty publicBean. The served config's cacheVer
        // differs, so startup should clear the XCZX folder.
        FileUtil.writeConfig(app, "{\"cacheVer\":\"1\",\"publicBean\":{}}");
        // A file in the download folder on the SD path. Its removal is what the test waits for.
        File old = new File(Utils.getSDPath() + "/XCZX/old.txt");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1});
        start();
        RoboSupport.waitFor("the clean", () -> !old.exists());
    }

    @Test
    public void theAdOpensItsPage() {
        WelcomeActivity activity = start();
        // The ad view opens WebPageActivity on the ad URL from publicBean.
        RoboSupport.click(activity, activity.findViewById(R.id.activity_welcome_ad));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiConfig.getConfigBean().getPublicBean().getAdBean().getValue(), next.getStringExtra("url"));
    }

    @Test
    public void skipGoesToTheMainScreen() {
        WelcomeActivity activity = start();
        // The circular seek bar acts as skip: it opens NewMainActivity and finishes.
        RoboSupport.click(activity, activity.findViewById(R.id.activity_welcome_circleseekbar));
        assertEquals(NewMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGuideEndsOnTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.activity_guide_viewpage);
        // The jump button is pressed only after moving to the last guide page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        RoboSupport.click(guide, guide.findViewById(R.id.activity_guide_jump));
        assertEquals(NewMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCachedConfigBringsTheIconTheme() {
        WelcomeActivity first = start();
        // The first start caches the config. The theme's config.json is looked for only after the
        // second start.
        File theme = new File(FileUtil.getIconPath(first) + "/config.json");
        // The next start reads the cached config, downloads the theme of its iconBean and unpacks it.
        start();
        RoboSupport.waitFor("the icon theme", () -> theme.exists() && new File(FileUtil.getIconPath(first) + "/icon_news_focus.png").exists());
        // A third start, after the theme files exist, is the one after which getUseIcon reports
        // true.
        start();
        assertTrue(cn.pelbedex.xczxapp.utils.IconUtils.getUseIcon());
    }
}
