/*
 * Wraps a screen's HttpListener as a NoHttp OnResponseListener. NoHttp calls onStart, then
 * onSucceed or onFailed, then onFinish. The optional WaitDialog made in the constructor is shown
 * in onStart and dismissed in onFinish. A failure gets a toast chosen by its exception type before
 * the callback runs.
 */
package cn.pelbedex.xczxapp.nohttp;

import android.app.Activity;
import android.content.DialogInterface;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.WaitDialog;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Between a G1 screen's request and its HttpListener: shows a wait dialog while the request runs
 * (isLoading; cancelling the dialog cancels the request when canCancel), tells the user why a
 * request failed, and hands the answer on.
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {

    private final Activity activity;
    private final HttpListener<T> callback;
    private WaitDialog dialog;

    public HttpResponseListener(Activity activity, final Request<T> request, HttpListener<T> callback,
                                boolean canCancel, boolean isLoading) {
        this.activity = activity;
        this.callback = callback;
        // Without isLoading the dialog stays null, and onStart and onFinish then do nothing.
        if (isLoading) {
            dialog = new WaitDialog(activity);
            dialog.setCancelable(canCancel);
            // Runs only when the user cancels a cancelable dialog, so closing the dialog also
            // stops the request.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    request.cancel();
                }
            });
        }
    }

    @Override
    public void onStart(int what) {
        // Showing a dialog over a finishing activity can fail with a window token error, so the
        // dialog is skipped in that case.
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        if (callback != null) {
            callback.onSucceed(what, response);
        }
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        // The first matching type wins. A null exception, or one of any other type, falls through
        // to the unknown-error message.
        Exception e = response.getException();
        int message;
        if (e instanceof NetworkError) {
            message = R.string.http_exception_network;
        } else if (e instanceof TimeoutError) {
            message = R.string.http_exception_connect_timeout;
        } else if (e instanceof UnKnownHostError) {
            message = R.string.http_exception_host;
        } else if (e instanceof URLError) {
            message = R.string.http_exception_url;
        } else if (e instanceof ServerError) {
            message = R.string.http_exception_server;
        } else {
            message = R.string.http_exception_unknow_error;
        }
        MyToast.show(activity, activity.getString(message));
        if (callback != null) {
            callback.onFailed(what, response);
        }
    }

    @Override
    public void onFinish(int what) {
        // The isShowing check is needed because the dialog may never have been shown, for example
        // when onStart skipped a finishing activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
