package cn.pelbedex.xczxapp.listener;

import com.tencent.smtt.sdk.WebView;

/**
 * Loading of a view/LoadWebView page: progress, finish, error.
 */
public interface WebViewLoadingListener {

    void onProgressChanged(WebView view, int newProgress);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
