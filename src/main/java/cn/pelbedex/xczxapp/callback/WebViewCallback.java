package cn.pelbedex.xczxapp.callback;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Page load callback of NestedScrollWebView (android.webkit.WebView). The listener.WebViewCallback
 * of the older screens has other methods.
 */
public interface WebViewCallback {
    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
}
