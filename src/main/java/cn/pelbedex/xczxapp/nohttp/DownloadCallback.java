/*
 * Turns download failures reported through the NoHttp DownloadListener into a readable message.
 * onDownloadError picks a string resource by exception type, logs the exception, then passes the
 * text to the subclass's showError. Subclasses still supply the other listener callbacks and
 * decide how the message is shown.
 */
package cn.pelbedex.xczxapp.nohttp;

import android.content.Context;

import cn.pelbedex.xczxapp.R;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.Logger;

/**
 * 描述: 通用下载回调基类
 */
public abstract class DownloadCallback implements DownloadListener {

    private Context context;

    public DownloadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        String message;
        // Each exception is matched against the branches in order, and anything unmatched
        // (including null, since instanceof is false for null) gets the unknown-error string.
        if (exception instanceof NetworkError) {
            message = context.getString(R.string.http_exception_network);
        } else if (exception instanceof URLError) {
            message = context.getString(R.string.http_exception_url);
        } else if (exception instanceof UnKnownHostError) {
            message = context.getString(R.string.http_exception_host);
        } else if (exception instanceof TimeoutError) {
            message = context.getString(R.string.http_exception_connect_timeout);
        } else {
            message = context.getString(R.string.http_exception_unknow_error);
        }
        Logger.e(exception);
        showError(message);
    }

    public abstract void showError(String message);

}
