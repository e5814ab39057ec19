/*
 * Drives the splash screen under Robolectric against the stub server, building SplashActivity
 * through its full lifecycle in each test. Tests that first call setFirstLaunch(false) wait until
 * the configuration is both held by MyApplication and written to configPath, then check the stored
 * IP, the ad, and the skip button that leads to MainActivity. Tests that don't call it see the
 * agreement dialog first and check what accepting or declining it does. tearDown undoes any
 * configuration edit a test put in the stub state and resets the singletons.
 */
package cn.pelbedex.xczxapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.AgreementDialog;
import stubserver.StubServer;

/** The G2 splash, started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // Puts null for config-g1g2.json, undoing the edited configuration that
        // anAdWithoutAPictureIsKept puts in the stub state, before the singletons are reset.
        StubServer.state().put("config-g1g2.json", null);
        RoboSupport.resetSingletons();
    }

    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Both conditions are needed: the parsed bean in MyApplication and a non-empty file at
     * configPath, since the checks that follow read one or the other.
     */
    private static void waitForConfig(SplashActivity splash) {
        RoboSupport.waitFor("the config", () -> MyApplication.get().getConfigure() != null
                && new File(AppConfig.getInstance().configPath).length() > 0);
    }

    @Test
    public void itReportsTheIpKeepsTheConfigAndSkipOpensHome() {
        PreferenceStore.getInstance().setFirstLaunch(false);
        SplashActivity splash = start();

        // The IP is stored only after a request returns, so the test waits for it to be non-empty
        // before expecting 127.0.0.1.
        RoboSupport.waitFor("the client IP", () -> !UserUtils.getIp(splash).isEmpty());
        assertEquals("127.0.0.1", UserUtils.getIp(splash));
        waitForConfig(splash);
        assertEquals(2, MyApplication.get().getConfigure().getColorList().size());

        // The skip button must start MainActivity and finish the splash.
        RoboSupport.click(splash, splash.findViewById(R.id.splash_circle));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theAdOpensItsPage() {
        PreferenceStore.getInstance().setFirstLaunch(false);
        SplashActivity splash = start();
        waitForConfig(splash);
        // The ad is stored once the configuration arrives, but its picture loads later, so the
        // test waits for the image view's drawable before clicking it.
        assertNotNull(UserUtils.getAdv(splash));
        RoboSupport.waitFor("the ad's picture", () -> ((ImageView) splash.findViewById(R.id.splash_iv)).getDrawable() != null);

        RoboSupport.click(splash, splash.findViewById(R.id.splash_iv));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        // A click on the ad must open WebPageActivity with the advBean value of the configuration
        // as its "url" extra.
        assertEquals(MyApplication.get().getConfigure().getAdvBean().getValue(), next.getStringExtra("url"));
    }

    @Test
    public void anAdWithoutAPictureIsKept() throws Exception {
        // Removes picUrl from the served advBean, so the ad arrives without a picture yet must
        // still be stored under its title.
        JsonObject config = StubServer.state().data("config-g1g2.json").getAsJsonObject();
        config.getAsJsonObject("advBean").remove("picUrl");
        StubServer.state().put("config-g1g2.json", config);
        PreferenceStore.getInstance().setFirstLaunch(false);
        SplashActivity splash = start();
        waitForConfig(splash);
        assertEquals("星城新闻", UserUtils.getAdv(splash).getTitle());
    }

    @Test
    public void decliningTheAgreementCloses() {
        // Without setFirstLaunch(false) the latest dialog must be the agreement; declining it
        // finishes the splash and leaves the agreement still required.
        SplashActivity splash = start();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);

        RoboSupport.click(splash, agreement.findViewById(R.id.dialog_agreement_cancel));
        assertTrue(splash.isFinishing());
        assertTrue(UserUtils.needAgreement(splash));
    }

    @Test
    public void acceptingTheAgreementGoesOn() {
        SplashActivity splash = start();
        Dialog agreement = ShadowDialog.getLatestDialog();

        // Accepting hides the dialog, clears the need for the agreement and shows the skip button,
        // which then leads to MainActivity.
        RoboSupport.click(splash, agreement.findViewById(R.id.dialog_agreement_ok));
        assertFalse(agreement.isShowing());
        assertFalse(UserUtils.needAgreement(splash));
        View skip = splash.findViewById(R.id.splash_circle);
        assertEquals(View.VISIBLE, skip.getVisibility());
        RoboSupport.click(splash, skip);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
