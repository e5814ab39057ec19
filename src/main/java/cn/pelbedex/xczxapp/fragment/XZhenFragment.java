/*
 * Hosts one web page inside a pull-to-refresh layout with a custom header. Lazy loading starts an
 * automatic refresh, whose first run loads the fixed address and whose later runs reload it. The
 * page-finished and error callbacks end the refresh animation. A scroll listener records the
 * page's vertical offset, and the boundary decider only allows a pull when that offset is at the
 * top. Pause and resume are forwarded to the web view, and it is torn down on destroy.
 */
package cn.pelbedex.xczxapp.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import app.util.LogUtils;
import app.util.ScreenUtils;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.view.MyHeader;
import cn.pelbedex.xczxapp.view.X5WebView;

import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

import cn.pelbedex.xczxapp.callback.WebViewCallback2;

public class XZhenFragment extends BaseImmersionFragment2 {

    public SmartRefreshLayout refreshLayout;
    public X5WebView webView;

    /**
     * Loaded only by the first refresh; later refreshes reload whatever page is current.
     */
    public String url = "http://fb.citynews.example/matrix.html";
    /**
     * Written by the scroll listener and read by canRefresh.
     */
    public int scrollY;
    public boolean firstLoad = true;

    /**
     * Both the finished and the error paths end the refresh, so the header does not keep spinning
     * after a failed load.
     */
    public WebViewCallback2 webViewCallback = new WebViewCallback2() {

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }
    };


    public static XZhenFragment newInstance() {
        return new XZhenFragment();
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // Pads the toolbar below the status bar and keeps light status bar text.
        ImmersionBar.with(this)
                .titleBar(R.id.fragment_xzhen_toolbar)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xzhen;
    }

    /**
     * View.setOnScrollChangeListener needs API 23, which this suppression covers.
     */
    @SuppressLint("NewApi")
    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        LogUtils.logError("-----dip2px 8----------" + ScreenUtils.dp2px(8.0F));
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.fragment_xzhen_refresh);
        webView = (X5WebView) view.findViewById(R.id.fragment_xzhen_webview);
        webView.setWebViewCallback(webViewCallback);
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                XZhenFragment.this.scrollY = scrollY;
            }
        });
        refreshLayout.setRefreshHeader(new MyHeader(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The first pull loads the page, later pulls reload it
                if (firstLoad) {
                    webView.load(url);
                    firstLoad = false;
                } else {
                    webView.reload();
                }
            }
        });
        // A pull only starts a refresh at the top, e.g. with the page scrolled 120 px a downward
        // drag scrolls the page instead. Load-more is never allowed.
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View view) {
                return scrollY <= 0;
            }

            @Override
            public boolean canLoadMore(View view) {
                return false;
            }
        });
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Triggers onRefresh, so the first page load is shown through the refresh header.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Loads a blank page and stops loading before destroy, so no page work is still
            // running when the view is released.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pause and resume are forwarded so the web view's own activity follows the fragment's
            // visibility.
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
}
