package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.utils.PreferenceStore;

/**
 * The news tip screens compute their checkcode in the native library xctt-lib
 * (FFmpegNativeBridge.getCheckCode) while they build their views; the sources do not hold that
 * library, so both screens stop there.
 */
@RunWith(RobolectricTestRunner.class)
public class AddXWActivityTest {

    @Before
    public void setUp() {
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private static void assertStopsAtNativeCheck(Class<? extends Activity> screen, Intent intent) {
        try {
            Robolectric.buildActivity(screen, intent).setup();
            fail(screen.getSimpleName() + " opened without the native check code");
        } catch (Throwable e) {
            // The first screen meets the library's UnsatisfiedLinkError, the next one the class
            // left uninitialised by it.
            boolean atBridge = false;
            for (Throwable t = e; t != null; t = t.getCause()) {
                atBridge |= t instanceof UnsatisfiedLinkError
                        || t instanceof NoClassDefFoundError && t.getMessage().contains("FFmpegNativeBridge");
            }
            assertTrue(String.valueOf(e), atBridge);
        }
    }

    @Test
    public void addAndEditStopAtTheNativeCheckCode() {
        Context context = App.getInstance();
        assertStopsAtNativeCheck(AddXWActivity.class, new Intent(context, AddXWActivity.class));
        // The edit screen is opened with the post's type and id (nothing in the sources opens it).
        assertStopsAtNativeCheck(EditXWActivity.class, new Intent(context, EditXWActivity.class)
                .putExtra("type", 12).putExtra("documentNewsId", "1"));
    }
}
