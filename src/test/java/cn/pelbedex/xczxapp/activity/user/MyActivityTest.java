/*
 * Builds MyActivity with no extras and checks two things: its container holds a resumed MyFragment
 * showing the signed-out label, and its back button finishes the screen. The stub server,
 * first-launch flag and SDK setup happen inside the test itself, and tearDown resets the
 * singletons afterwards.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.fragment.MyFragment;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The personal page as a screen of its own (Main6Activity's "my" button): MyFragment under a back button. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void holdsThePersonalPageAndBackCloses() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

        MyFragment my = (MyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_my_container);
        assertTrue(my.isResumed());
        // Nobody is signed in here, so the nickname field shows the sign-in/register label rather
        // than a name.
        assertEquals("登录/注册", my.nicknameText.getText().toString());

        RoboSupport.click(activity, activity.backButton);
        assertTrue(activity.isFinishing());
    }
}
