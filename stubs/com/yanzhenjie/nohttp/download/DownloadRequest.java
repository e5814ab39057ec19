// Stand-in for NoHttp's DownloadRequest (NoHttp is not served): downloads a URL into a file over OkHttp,
// with resume of a partial file (HTTP Range), progress and cancel.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.URLError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class DownloadRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final RequestMethod method;
    private final File file;
    private final boolean isRange;
    private final boolean isDeleteOld;
    private volatile boolean started;
    private volatile boolean finished;
    private volatile boolean canceled;
    private volatile Call call;

    /**
     * Downloads into fileFolder/fileName. isRange: continue a partial earlier download; isDeleteOld:
     * download again even when the file is already there (else the file there is the result).
     */
    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName,
                           boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.method = method;
        this.file = new File(fileFolder, fileName);
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    void queued() {
        started = true;
    }

    void run(final int what, final DownloadListener listener) {
        try {
            if (file.exists() && !isDeleteOld) {
                finished = true;
                post(() -> listener.onFinish(what, file.getAbsolutePath()));
                return;
            }
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new URLError("not an http(s) URL: " + url);
            }
            File temp = new File(file.getPath() + ".nohttp");
            File folder = file.getAbsoluteFile().getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new StorageReadWriteError("can't create " + folder);
            }
            long range = isRange && temp.exists() ? temp.length() : 0;
            if (range == 0) {
                temp.delete();
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl).method(method.name(),
                    method.allowRequestBody() ? okhttp3.RequestBody.create(null, new byte[0]) : null);
            if (range > 0) {
                builder.header("Range", "bytes=" + range + "-");
            }
            call = NoHttp.client().newCall(builder.build());
            if (canceled) {
                throw new IOException("Canceled");
            }
            try (Response response = call.execute()) {
                if (response.code() >= 400) {
                    throw new ServerError("HTTP " + response.code() + ": " + response.body().string());
                }
                final boolean resume = range > 0 && response.code() == 206;
                final long start = resume ? range : 0;
                long length = response.body().contentLength();
                final long all = length < 0 ? 0 : start + length;
                if (length > 0 && folder.getUsableSpace() < length) {
                    throw new StorageSpaceNotEnoughError(length + " bytes needed in " + folder);
                }
                final Headers headers = new Headers(response.headers());
                post(() -> listener.onStart(what, resume, start, headers, all));
                long count = start;
                int percent = -1;
                long begin = SystemClock.elapsedRealtime();
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(temp, resume)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException e) {
                            throw new StorageReadWriteError(e.getMessage());
                        }
                        count += n;
                        int p = all > 0 ? (int) (count * 100 / all) : 0;
                        if (p != percent) {
                            percent = p;
                            final long elapsed = Math.max(1, SystemClock.elapsedRealtime() - begin);
                            final long speed = (count - start) * 1000 / elapsed;
                            post(() -> listener.onProgress(what, p, all, speed));
                        }
                    }
                }
            }
            if (file.exists() && !file.delete() || !temp.renameTo(file)) {
                throw new StorageReadWriteError("can't write " + file);
            }
            finished = true;
            post(() -> listener.onFinish(what, file.getAbsolutePath()));
        } catch (final Exception e) {
            finished = true;
            if (canceled) {
                post(() -> listener.onCancel(what));
            } else {
                final Exception error = e instanceof IOException ? NoHttp.toError((IOException) e) : e;
                post(() -> listener.onDownloadError(what, error));
            }
        }
    }

    private void post(Runnable r) {
        MAIN.post(r);
    }
}
