/*
 * Loads a URL from the intent extras into an IWebView, adds swipe-back from the left edge, and
 * sets the toolbar title to each finished page's own title. The web view is paused, resumed and
 * destroyed along with the activity.
 */
package cn.pelbedex.xczxapp.activity.detail;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.view.IWebView;

import com.billy.android.swipe.consumer.ActivitySlidingBackConsumer;

public class NativeWebActivity extends BaseActivity {
    public IWebView webView;
    public String title;
    public String url;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_native;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate; getExtras() is null for an intent without extras,
        // so the launcher must pass a bundle.
        Bundle bundle = getIntent().getExtras();
        // A missing title defaults to empty, while a missing url stays null.
        title = bundle.getString("title", "");
        url = bundle.getString("url");
        super.onCreate(savedInstanceState);
        com.billy.android.swipe.SmartSwipe.wrap(this).addConsumer(new ActivitySlidingBackConsumer(this)).setRelativeMoveFactor(0.5F).enableLeft();
    }

    @Override
    public void onDestroy() {
        // about:blank replaces the current page before loading is stopped and the view destroyed.
        super.onDestroy();
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        initToolbar();
        webView = (IWebView) findViewById(R.id.activity_web_native_webview);
        webView.load(url);
        toolbarLeft.setOnClickListener(this);
        webView.setWebViewCallback(new IWebView.IWebViewCallback() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Overwrites the title field on every finished load, so in-page navigation updates
                // the toolbar too.
                title = view.getTitle();
                toolbarTitle.setText(title);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }
        });
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            // The toolbar's left button closes the page.
            case R.id.common_toolbar_left:
                finish();
                break;
            default:
                break;
        }
    }

}
