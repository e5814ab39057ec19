package cn.pelbedex.xczxapp.cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.LogUtils;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.utils.Md5Util;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Preloads the videos next to the one on screen in the vertical video feed. A bound page
 * (onPageStart) registers its video and a detached one (onPageEnd) drops it. While the pager is
 * dragged every download stops; once it settles, the videos of the next PRELOAD_COUNT pages in the
 * scroll direction are downloaded one after another into the app's cache. getPlayUrl hands out
 * the local copy once a download is complete, else the original URL.
 */
public class PageHelper {
    /** Folder under the app's cache dir, emptied by ActivityHelper.release. */
    public static final String CACHE_DIR = "video-preload";
    /** Pages ahead of the current one that are preloaded. */
    public static final int PRELOAD_COUNT = 2;
    /** Videos announced larger than this are not preloaded. */
    public static final long MAX_PRELOAD_BYTES = 50L * 1024 * 1024;

    private static PageHelper instance;

    private final File cacheDir;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Registered pages by video URL; only touched on the main thread. */
    private final Map<String, PreloadTask> tasks = new LinkedHashMap<>();

    public static PageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PageHelper.class) {
                if (instance == null) {
                    instance = new PageHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PageHelper(Context context) {
        cacheDir = new File(context.getCacheDir(), CACHE_DIR);
    }

    public static File cacheDir(Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    private File cacheFile(String url) {
        return new File(cacheDir, Md5Util.md5(url));
    }

    /**
     * Registers the video of a bound page. Nothing is downloaded until resumePreload asks for it,
     * once the pager settles next to this page.
     */
    public void onPageStart(String url, int position) {
        if (StringUtils.isEmpty(url) || tasks.containsKey(url)) {
            return;
        }
        tasks.put(url, new PreloadTask(url.trim(), position));
    }

    /**
     * Drops the video of a page that left the screen, stopping its download if one runs.
     */
    public void onPageEnd(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        PreloadTask task = tasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Stops every download while the user drags, so the playing video keeps the bandwidth.
     */
    public void pausePreload(int position, boolean isReverse) {
        for (PreloadTask task : tasks.values()) {
            task.cancel();
        }
    }

    /**
     * Queues the pages after position (before it when isReverse) up to PRELOAD_COUNT away, nearest
     * first, unless their video is already cached.
     */
    public void resumePreload(int position, boolean isReverse) {
        for (int step = 1; step <= PRELOAD_COUNT; step++) {
            int target = isReverse ? position - step : position + step;
            for (PreloadTask task : new ArrayList<>(tasks.values())) {
                if (task.position == target) {
                    task.start();
                }
            }
        }
    }

    public void removeAllPreloadTasks() {
        for (PreloadTask task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }

    /**
     * The local file URI once the whole video was preloaded, else url itself.
     */
    public String getPlayUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        File file = cacheFile(url.trim());
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        return url;
    }

    private class PreloadTask implements Runnable {
        final String url;
        final int position;
        volatile boolean cancelled;
        volatile boolean queued;
        volatile Call call;

        PreloadTask(String url, int position) {
            this.url = url;
            this.position = position;
        }

        void start() {
            if (cacheFile(url).exists()) {
                return;
            }
            cancelled = false;
            if (!queued) {
                queued = true;
                executor.execute(this);
            }
        }

        void cancel() {
            cancelled = true;
            Call running = call;
            if (running != null) {
                running.cancel();
            }
        }

        @Override
        public void run() {
            try {
                if (!cancelled && !cacheFile(url).exists()) {
                    download();
                }
            } catch (IOException | IllegalArgumentException e) {
                LogUtils.logError("preload failed " + url + ": " + e);
            } finally {
                call = null;
                queued = false;
            }
        }

        private void download() throws IOException {
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                throw new IOException("no cache dir " + cacheDir);
            }
            File target = cacheFile(url);
            File part = new File(cacheDir, target.getName() + ".part");
            call = client.newCall(new Request.Builder().url(url).build());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null || body.contentLength() > MAX_PRELOAD_BYTES) {
                    return;
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) {
                            // The part is never renamed, even if start() clears the flag later;
                            // the next download overwrites it.
                            return;
                        }
                        out.write(buffer, 0, read);
                    }
                }
            }
            if (cancelled || !part.renameTo(target)) {
                part.delete();
            }
        }
    }
}
