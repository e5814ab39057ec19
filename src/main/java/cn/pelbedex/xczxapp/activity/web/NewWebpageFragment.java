/*
 * Shows one URL in a MyWebView inside a pull-to-refresh frame. The arguments Bundle carries url,
 * isDown and intercept to initView and load. Each load clears isError, an error callback sets it,
 * and when the page finishes, either the WebView or the error view is shown according to that
 * flag. The first load comes through autoRefresh and each pull reloads, and the refresh header
 * closes a second after the load starts.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.listener.WebViewCallback;
import cn.pelbedex.xczxapp.widget.CusPtrClassicFrameLayout;
import cn.pelbedex.xczxapp.widget.MyWebView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * A web page tab of the main screen (NewMainActivity's wenzheng tab): the page at url with the
 * pages' JavaScriptObject ("Blink"), pull to reload (isDown), links opened in a new page
 * (intercept), and an error view when it fails. The first load starts when the tab is first shown.
 */
public class NewWebpageFragment extends BaseFragment {

    private CusPtrClassicFrameLayout ptr;
    private MyWebView webView;
    private LinearLayout errorLayout;
    /**
     * Reset at the start of every load, so a retry that succeeds shows the page again instead of
     * the error view.
     */
    private boolean isError = false;

    public static NewWebpageFragment newInstance(String url, boolean isDown, boolean intercept) {
        NewWebpageFragment fragment = new NewWebpageFragment();
        fragment.setArguments(arguments(url, isDown, intercept));
        return fragment;
    }

    /**
     * Shared with subclasses such as QuanFragment, so every variant stores its values under the
     * keys that initView and load read.
     */
    protected static Bundle arguments(String url, boolean isDown, boolean intercept) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("isDown", isDown);
        bundle.putBoolean("intercept", intercept);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_webpage;
    }

    @Override
    protected void initView(View view) {
        // Absent keys default to true.
        final boolean isDown = getArguments().getBoolean("isDown", true);
        ptr = (CusPtrClassicFrameLayout) view.findViewById(R.id.new_webpage_ptr);
        webView = (MyWebView) view.findViewById(R.id.new_webpage_webview);
        errorLayout = (LinearLayout) view.findViewById(R.id.new_webpage_error);
        // Stays hidden until a finished load has reported an error.
        errorLayout.setVisibility(View.GONE);
        webView.setIntercept(getArguments().getBoolean("intercept", true));
        webView.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onFinished(WebView view, String url) {
                webView.setVisibility(isError ? View.GONE : View.VISIBLE);
                errorLayout.setVisibility(isError ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        ptr.setLastUpdateTimeRelateObject(this);
        ptr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is refused when isDown is false. Otherwise it is allowed only when the
                // WebView is at its top, so scrolling up inside the page is not taken as a
                // refresh.
                return isDown && PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load();
            }
        });
        // Added after the WebView is set up. A JavaScript interface applies to pages loaded
        // afterwards, which includes the first load from autoRefresh.
        webView.addJavascriptInterface(new JavaScriptObject(getActivity(), webView), "Blink");
    }

    @Override
    protected void autoRefresh() {
        load();
    }

    private void load() {
        isError = false;
        webView.loadUrl(getArguments().getString("url"));
        // The header closes after a fixed 1000 ms, whatever the page's own progress.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptr != null) {
                    ptr.refreshComplete();
                }
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Forwarded so the WebView pauses and resumes with the fragment. The null check covers
            // calls made before initView has run.
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }
}
