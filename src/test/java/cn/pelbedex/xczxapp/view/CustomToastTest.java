/*
 * Checks that CustomToast.INSTANCE.show, called on a plain Thread with no Looper, lets the thread
 * finish within five seconds, and that the latest toast has the text once the main looper has been
 * idled.
 */
package cn.pelbedex.xczxapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app's toast, asked for on a worker thread, which has no Looper. */
@RunWith(RobolectricTestRunner.class)
public class CustomToastTest {

    @Test
    public void aWorkerThreadsToastShowsAndTheThreadGoesOn() throws Exception {
        Thread worker = new Thread(() -> CustomToast.INSTANCE.show("已保存"));
        worker.start();
        // join waits at most 5000 ms; a show call that blocked would leave the thread alive and
        // fail the next assertion.
        worker.join(5000);
        assertFalse(worker.isAlive());
        ShadowLooper.idleMainLooper();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
