// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): the app's NoHttp calls, each run for real on
// OkHttp 3 (served). String requests (query or urlencoded/multipart form, file parts with upload
// progress), request queues with cancel signs, and file downloads with resume and progress; results
// and errors (error.*) come back on the main thread.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;

public final class NoHttp {

    private static OkHttpClient client;
    private static DownloadQueue downloadQueue;

    private NoHttp() {
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    /** A queue whose requests run on threadPoolSize threads, in the order they were added. */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    /**
     * A GET download into fileFolder/fileName. isRange: continue a partial earlier download;
     * isDeleteOld: download again even when the file is already there.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, RequestMethod.GET, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (downloadQueue == null) {
            downloadQueue = new DownloadQueue(3);
        }
        return downloadQueue;
    }

    /** The one OkHttp client; each request derives its own timeouts from it. */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** NoHttp's error type for an I/O failure. */
    public static Exception toError(IOException e) {
        if (e instanceof UnknownHostException) {
            return new UnKnownHostError(e.getMessage());
        }
        if (e instanceof SocketTimeoutException || (e instanceof InterruptedIOException && "timeout".equals(e.getMessage()))) {
            return new TimeoutError(e.getMessage());
        }
        return new NetworkError(e.getMessage());
    }
}
