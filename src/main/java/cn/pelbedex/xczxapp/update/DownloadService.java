/*
 * Downloads an update APK with OkHttp inside a bound service and reports to one DownloadListener.
 * A caller binds with bindDownloadService and starts the download through the DownloadBinder.
 * Setting backgroundDownload moves the progress into a notification. The transfer runs on OkHttp's
 * worker thread, and every state change and listener call is posted to the main-thread handler.
 * The static running flag stops a second start from overlapping the first, and stop cancels the
 * call and ends the service.
 */
package cn.pelbedex.xczxapp.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.pelbedex.xczxapp.download.DownloadListener;
import cn.pelbedex.xczxapp.entity.UpdateEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import app.cache.CacheConfig;
import app.util.LogUtils;
import app.util.StringUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Bound service that downloads the update APK from UpdateEntity.rsm into CacheConfig.downloadPath.
 * Every listener call is made on the main thread: onStart, onProgress with the whole percentage,
 * then one of onFinish(path), onFail(msg) or onCancel. Only one download runs at a time.
 */
public class DownloadService extends Service {
    public static final String CHANNEL_ID = "app_update";
    public static final int NOTIFICATION_ID = 1001;

    /**
     * The live service, or null when none exists.
     */
    public static DownloadService instance;
    /**
     * This flag is static, so it keeps its value across service instances and isRunning can read
     * it without a bound service. It is set in startDownload and cleared on the main thread when
     * the download finishes, fails or is stopped.
     */
    private static boolean running = false;

    public DownloadBinder binder = new DownloadBinder();
    public DownloadListener downloadListener;
    /**
     * Set once the update dialog has been closed while downloading; the progress then shows in a
     * notification.
     */
    public boolean backgroundDownload = false;
    public OkHttpClient client;
    public Call call;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at -1 so that the first computed percentage, even 0, differs from it and is reported.
     */
    public int lastPercent = -1;

    /**
     * True while a download is in progress.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Binds (and so creates) the service; the connection receives a DownloadBinder.
     */
    public static void bindDownloadService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A stalled connect or read ends after 30 seconds in onFailure or in an IOException, and
        // both are reported through finishWithError.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cancelling here makes the running call fail, and its error report is still posted to the
        // handler after the service is gone.
        cancelDownload();
        instance = null;
        super.onDestroy();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setBackgroundDownload(boolean backgroundDownload) {
        this.backgroundDownload = backgroundDownload;
        // When the dialog closes mid-download, the notification appears at once with the last
        // known percent; max turns the initial -1 into 0.
        if (backgroundDownload && running) {
            showProgressNotification(Math.max(lastPercent, 0));
        }
    }

    /**
     * Starts downloading url unless a download already runs. The file is named after the last path
     * segment of url when that is an .apk name.
     */
    public void startDownload(String url) {
        if (running) {
            return;
        }
        // An empty url fails before onStart and leaves running false, so a later call can still
        // start.
        if (StringUtils.isEmpty(url)) {
            if (downloadListener != null) {
                downloadListener.onFail("下载地址为空");
            }
            return;
        }
        running = true;
        lastPercent = -1;
        if (downloadListener != null) {
            downloadListener.onStart();
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (StringUtils.isEmpty(name) || !name.endsWith(".apk")) {
            name = "update.apk";
        }
        File dir = new File(CacheConfig.getInstance().downloadPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File file = new File(dir, name);
        Request request = new Request.Builder().url(url).build();
        call = client.newCall(request);
        // OkHttp runs these callbacks off the main thread, which is why every result goes through
        // handler.post.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finishWithError(c, e.toString());
            }

            @Override
            public void onResponse(Call c, Response response) {
                ResponseBody body = response.body();
                // Any non-2xx status, for example 404, ends as the message "HTTP 404" without
                // writing the file.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    finishWithError(c, "HTTP " + response.code());
                    return;
                }
                byte[] buf = new byte[8192];
                // contentLength is -1 when the server sends no length, and postProgress then
                // reports 0 throughout.
                long total = body.contentLength();
                long sofar = 0;
                try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sofar += len;
                        postProgress(total, sofar);
                    }
                    fos.flush();
                } catch (IOException e) {
                    // A read or write error, including the one a cancel causes mid-stream, deletes
                    // the partial file so no incomplete APK remains.
                    file.delete();
                    finishWithError(c, e.toString());
                    return;
                } finally {
                    response.close();
                }
                final String path = file.getPath();
                // running is reset on the main thread after any progress posts queued before it,
                // so listeners see onFinish last.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        clearNotification();
                        if (downloadListener != null) {
                            downloadListener.onFinish(path);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only whole-percent changes are reported. With an unknown length the percentage stays 0.
     */
    private void postProgress(final long total, final long sofar) {
        // Example: a total of 20,000,000 with 7,345,000 so far gives 36. The next post comes only
        // when 7,400,000 bytes have arrived and the value becomes 37. The product is a long, so
        // large files do not overflow.
        final int percent = total > 0 ? (int) (sofar * 100 / total) : 0;
        if (percent == lastPercent) {
            return;
        }
        lastPercent = percent;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posts still queued after stop or a finish has cleared running are dropped.
                if (!running) {
                    return;
                }
                if (backgroundDownload) {
                    showProgressNotification(percent);
                }
                if (downloadListener != null) {
                    downloadListener.onProgress(percent, total, sofar);
                }
            }
        });
    }

    /**
     * A call cancelled through cancelDownload reports onCancel; any other failure onFail.
     */
    private void finishWithError(final Call c, final String msg) {
        LogUtils.logError("-------download failed-------" + msg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                running = false;
                clearNotification();
                if (downloadListener == null) {
                    return;
                }
                // isCanceled is true when cancelDownload, called from stop or onDestroy, cancelled
                // this call; this tells a user cancel apart from a network error.
                if (c.isCanceled()) {
                    downloadListener.onCancel();
                } else {
                    downloadListener.onFail(msg);
                }
            }
        });
    }

    public void cancelDownload() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Cancels any download and ends the service.
     */
    public void stop() {
        // running is cleared at once instead of waiting for the cancelled call's report. Pending
        // progress posts are then dropped, and a new startDownload is not blocked.
        cancelDownload();
        running = false;
        clearNotification();
        stopSelf();
    }

    public void stopDownload() {
        stop();
    }

    private void showProgressNotification(int percent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later need the channel before notify; creating it again with the same id
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用更新",
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setContentText(percent + "%")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, percent, false);
        // The fixed id makes each update replace the previous notification, and clearNotification
        // removes it by the same id.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void clearNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }

        public void startDownload(UpdateEntity updateEntity) {
            // A null entity passes a null url, which startDownload reports through onFail.
            DownloadService.this.startDownload(updateEntity != null ? updateEntity.getRsm() : null);
        }
    }
}
