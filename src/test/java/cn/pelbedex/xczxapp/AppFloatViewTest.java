/*
 * Checks the floating audio player: after initSdks and with a LoginActivity in front,
 * FloatingViewManager.show attaches the player to that activity's content view. Taps are sent as
 * touch events to the player itself, because it works out from its hit regions which part was
 * touched, so the test first waits until those regions exist. A marquee title sets the rotating
 * image to playing, the status image pauses it, and the close part detaches the player and stops
 * it.
 */
package cn.pelbedex.xczxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.floatingview.DkFloatingView;
import cn.pelbedex.xczxapp.floatingview.FloatingViewManager;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.view.RotateImageView;

/** The floating audio player that App sets up at its start and lays over the screen in front. */
@RunWith(RobolectricTestRunner.class)
public class AppFloatViewTest {

    @Before
    public void setUp() {
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** A finger's quick tap on one of the player's parts. */
    private static void tap(DkFloatingView player, View part) {
        // getHitRect gives the part's bounds in the player's coordinates, which is where the
        // player's touch events are measured.
        Rect bounds = new Rect();
        part.getHitRect(bounds);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp at the centre of the part, so the player sees a tap and
        // not a drag.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
        // Runs whatever the tap posted before the test checks the state.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePlayerShowsItsTitlePausesAndCloses() {
        App app = App.getInstance();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DkFloatingView player = (DkFloatingView) app.floatView;
        FloatingViewManager.getInstance().show();
        assertSame(activity.findViewById(android.R.id.content), player.getParent());
        // The regions are filled only after layout, so a tap sent earlier would hit nothing.
        RoboSupport.waitFor("tap targets", () -> !player.regions.isEmpty());

        // Sets the title and also starts the rotation.
        app.setFloatMarquee("早间新闻");
        assertEquals("早间新闻", ((TextView) player.findViewById(R.id.float_view_title)).getText().toString());
        assertEquals(RotateImageView.STATE_PLAYING, app.rotateImageView.state);

        tap(player, app.statusImage);
        assertEquals(RotateImageView.STATE_PAUSED, app.rotateImageView.state);

        // Closing both detaches the player and stops playback.
        tap(player, player.findViewById(R.id.float_view_close));
        assertNull(player.getParent());
        assertFalse(FloatingViewManager.getInstance().isShowing());
        assertEquals(RotateImageView.STATE_STOPPED, app.rotateImageView.state);
    }
}
