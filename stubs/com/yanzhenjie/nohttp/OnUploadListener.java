// Stand-in for NoHttp's OnUploadListener (NoHttp is not served): progress of one file part of a
// multipart request, on the main thread.
package com.yanzhenjie.nohttp;

public interface OnUploadListener {

    void onStart(int what);

    void onCancel(int what);

    /** progress: 0-100. */
    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
