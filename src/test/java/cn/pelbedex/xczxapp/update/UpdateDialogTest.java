/*
 * Checks the update flow that HomeActivity starts. setUp raises the release version in the stub
 * server's app.json to 5.2.0. The test waits for UpdateDialog, registers a Robolectric-built
 * DownloadService as the target of bindService and clicks update. It then expects an install
 * intent, full progress, a non-empty APK file in the download path and a closed dialog. tearDown
 * puts null for app.json and resets singletons after every test.
 */
package cn.pelbedex.xczxapp.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.cache.CacheConfig;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.main.HomeActivity;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The update that HomeActivity offers when the server announces a newer release than 5.1.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        // The stub's current app.json is read, edited and written back, so only release.version
        // changes, and it is in place before the test builds the activity.
        JsonObject app = StubServer.state().data("app.json").getAsJsonObject();
        app.getAsJsonObject("release").addProperty("version", "5.2.0");
        StubServer.state().put("app.json", app);
    }

    @After
    public void tearDown() {
        StubServer.state().put("app.json", null);
        RoboSupport.resetSingletons();
    }

    @Test
    public void updateDownloadsTheApkWithProgressThenAsksToInstallIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RoboSupport.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // The system runs the bound service; here Robolectric hands its binder to the dialog.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // The service's own onBind binder is registered for this component so that the dialog's
        // bind receives it; this has to happen before the update click.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getInstance(), DownloadService.class), service.onBind(null));
        RoboSupport.click(dialog, dialog.updateButton);
        RoboSupport.waitFor("install", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Checked after the install intent arrives: the bar must stand at 100, and the file name
        // comes from the new version, 5.2.0.
        assertEquals(100, dialog.progressBar.getProgress());
        assertTrue(new File(CacheConfig.getInstance().downloadPath, "xczxapp-5.2.0.apk").length() > 0);
        assertTrue(!dialog.isShowing());
    }
}
