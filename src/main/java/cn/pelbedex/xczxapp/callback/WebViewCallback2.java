package cn.pelbedex.xczxapp.callback;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

/**
 * Page load callback of X5WebView (Tencent WebView). onReceivedError is passed on for main-frame
 * errors only.
 */
public interface WebViewCallback2 {
    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
}
