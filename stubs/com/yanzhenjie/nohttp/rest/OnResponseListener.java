// Stand-in for NoHttp's OnResponseListener (NoHttp is not served): a queued request's callbacks, on the
// main thread; a cancelled request gets none after the cancel.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
