/*
 * The same four page callbacks (finished, error, title, progress), typed on the
 * com.tencent.smtt.sdk WebView instead of the platform one.
 */
package cn.pelbedex.xczxapp.listener;

import com.tencent.smtt.sdk.WebView;

public interface X5Callback {
    void onFinished(WebView webview, String url);

    void onReceivedError(WebView webview, int errorCode, String description, String failingUrl);

    void onReceivedTitle(WebView webview, String title);

    void onProgressChanged(WebView webview, int newProgress);
}
