package cn.pelbedex.xczxapp;

import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.xczxapp.api.ApiConfig;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric keeps one class loader for all tests, so the app's singletons would carry one test's
 * Application, preferences and database into the next: they are cleared after each test. Network
 * answers arrive on OkHttp's threads and are posted to the main looper, which a test idles until
 * the screen shows what it waits for.
 */
public final class RoboSupport {

    private static final String[] SINGLETONS = {
            "cn.pelbedex.xczxapp.App", "cn.pelbedex.xczxapp.utils.PreferenceStore",
            "cn.pelbedex.xczxapp.utils.AppConfigManager", "app.cache.CacheConfig", "app.sdk.SdkInitializer",
            "cn.pelbedex.xczxapp.utils.X5Initializer", "cn.pelbedex.lhl.http.HttpUtils", "app.util.ActivityStack",
            "cn.pelbedex.xczxapp.db.DaoManager", "cn.pelbedex.xczxapp.db.DaoUtilsStore",
            "app.image.GlideImageLoader", "cn.pelbedex.xczxapp.utils.LaxUtils",
            "cn.pelbedex.xczxapp.update.DownloadService", "cn.pelbedex.xczxapp.utils.GrayscaleHelper",
            "cn.pelbedex.xczxapp.utils.PictureHelper", "cn.pelbedex.xczxapp.cache.PageHelper",
            "cn.pelbedex.xczxapp.utils.KeywordUtils", "com.umeng.socialize.UMShareAPI",
            "cn.pelbedex.xczxapp.MyApplication", "cn.pelbedex.xczxapp.config.AppConfig",
            // the list players of an earlier test's screens (released by tag on a home tab switch)
            "xyz.doikki.videoplayer.player.VideoViewManager",
            // screens of earlier tests stay registered on the default bus
            "org.greenrobot.eventbus.EventBus",
    };

    private RoboSupport() {
    }

    /** A content provider that a test fills by its query alone (a device's media store, say). */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void resetSingletons() {
        // A download of this test must not answer into the next one.
        HttpUtils.getInstance().cancelAll();
        // Files the app wrote (cached config, cached lists) would outlive the test too.
        Context app = RuntimeEnvironment.getApplication();
        deleteContents(app.getDataDir());
        deleteContents(app.getFilesDir());
        deleteContents(app.getCacheDir());
        deleteContents(app.getExternalFilesDir(null));
        deleteContents(app.getExternalCacheDir());
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name, false, RoboSupport.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        // The G1 configuration that a screen or a test handed to ApiConfig.
        ApiConfig.setConfigBean(null);
        // MyToast reuses one Toast, made in an earlier test's application.
        try {
            Field toast = Class.forName("cn.pelbedex.xczxapp.widget.MyToast").getDeclaredField("mToast");
            toast.setAccessible(true);
            toast.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MyToast", e);
        }
        // The picture selector drops an opening that comes soon after one of an earlier test.
        try {
            Field last = Class.forName("com.luck.picture.lib.utils.DoubleUtils").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("DoubleUtils", e);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    /**
     * Taps a view of a screen whose base class lets one click a second through (by the wall
     * clock): the throttle is reset first, as if the user had paused.
     */
    public static void click(Object screen, View view) {
        try {
            for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getName().equals("lastClickTime")) {
                        field.setAccessible(true);
                        field.setLong(screen, 0L);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        idle();
    }

    /** A finger's tap (down, up) at the centre of the view, sent to the screen's window as a device does. */
    public static void touch(android.app.Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View decor = screen.getWindow().getDecorView();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs what is due on the main looper, as ShadowLooper.idleMainLooper does, but at most 10000
     * tasks: an animation that posts itself again at once (a pull-to-refresh scroller still running
     * on a screen of the test) would keep the looper busy for ever while the clock stands still.
     */
    public static void idle() {
        ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        for (int i = 0; i < 10000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /**
     * As waitFor, for screens whose animations post themselves again at once (Ultra-PTR's refresh
     * scroller, G1 pages): idling would never end there, so the clock moves on 16 ms per round, as
     * on a device, and each round runs what is due.
     */
    public static void waitForAnimated(String what, BooleanSupplier condition) {
        ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Makes a video with Debian's ffmpeg (test pattern and a tone), as a camera would leave one on the device. */
    public static File makeVideo(File out, int seconds, int width, int height) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + width + "x" + height + ":rate=15",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-c:a", "aac", "-shortest");
    }

    /** Runs Debian's ffmpeg with the arguments, writing (over) the file, and fails the test if it fails. */
    public static File ffmpeg(File out, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
        command.addAll(java.util.Arrays.asList(args));
        command.add(out.getPath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            fail("ffmpeg failed: " + log);
        }
        return out;
    }

    /** What Debian's ffprobe reads in a video file: "width,height,duration" of its video stream. */
    public static String probe(File video) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0:s=,", video.getPath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim().replace("\n", ",");
        process.waitFor();
        return out;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
