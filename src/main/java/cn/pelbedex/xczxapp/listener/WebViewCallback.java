/*
 * Four callbacks, each taking an android.webkit.WebView: page finished with its url, an error with
 * its code and failing url, a title received, and a progress change.
 */
package cn.pelbedex.xczxapp.listener;

import android.webkit.WebView;

/**
 * webView 的用法
 *
 */
public interface WebViewCallback {
    void onFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedTitle(WebView view, String title);

    void onProgressChanged(WebView view, int newProgress);
}
