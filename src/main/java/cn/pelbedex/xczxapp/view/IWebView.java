/*
 * Sets up the system WebView to run scripts, keep DOM storage and fit wide pages to the screen,
 * and keeps every link inside the view. An anonymous WebViewClient forwards each page-finished and
 * load-error event to whatever callback webViewCallback holds at that moment. The callback is read
 * on every event, so it can be set or replaced at any time, and events are dropped while it is
 * null.
 */
package cn.pelbedex.xczxapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelbedex.xczxapp.callback.WebViewCallback;

import app.util.StringUtils;

/**
 * The system WebView, for pages that need no X5 core (the privacy policy, NativeWebActivity).
 * Links open inside the view, and the end of each page and its errors go to the callback.
 */
public class IWebView extends WebView {
    /**
     * Protected so that NestedScrollWebView can store a plain WebViewCallback here through its own
     * setter.
     */
    protected WebViewCallback webViewCallback;

    public IWebView(Context context) {
        super(context);
        init();
    }

    public IWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lays the page out at its own viewport width, and the next setting zooms it out until
        // that width fits the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets this WebView load the URL itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webViewCallback != null) {
                    webViewCallback.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (webViewCallback != null) {
                    webViewCallback.onReceivedError(view, request, error);
                }
            }
        });
    }

    /**
     * Takes the IWebViewCallback subtype, which can be stored in the WebViewCallback field because
     * it extends that interface.
     */
    public void setWebViewCallback(IWebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    public void load(String url) {
        // A URL that StringUtils.isEmpty rejects is ignored; any other URL loads with its
        // surrounding whitespace trimmed.
        if (!StringUtils.isEmpty(url)) {
            loadUrl(url.trim());
        }
    }

    /**
     * The same callback as WebViewCallback, under the name NativeWebActivity uses.
     */
    public interface IWebViewCallback extends WebViewCallback {
    }
}
