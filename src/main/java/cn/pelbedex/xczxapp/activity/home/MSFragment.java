/*
 * Loads the government home page from the application configuration into a web view inside a
 * pull-to-refresh frame, with a progress bar. initView resolves the URL, wires progress to the bar
 * and pull-to-refresh to reloadPage, then schedules an automatic refresh itself, so loadData is
 * left empty. reloadPage loads the home URL and closes the header after one second. Resume, pause
 * and destroy are passed on to the web view.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.listener.WebViewLoadingListener;
import cn.pelbedex.xczxapp.widget.CusPtrClassicFrameLayout;
import cn.pelbedex.xczxapp.view.LoadWebView;

import com.tencent.smtt.sdk.WebView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 政民首页的Fragment
 */
public class MSFragment extends BaseFragment {

    private CusPtrClassicFrameLayout ptrFrame;
    private ProgressBar progressBar;
    private LoadWebView webView;
    private Animation fadeOut;

    private ConfigureBean configure = null;
    /**
     * Null when the configuration or its government home link is missing. reloadPage then passes
     * null to loadUrl.
     */
    private String homeUrl;

    @Override
    protected void initView(View view) {
        configure = MyApplication.get().getConfigure();
        // Both the configuration and its government home link are checked before reading the
        // value.
        if (configure != null)
            if (configure.getGovHome() != null)
                homeUrl = configure.getGovHome().getValue();

        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out);
        if (view != null) {
            progressBar = (ProgressBar) view.findViewById(R.id.fragment_webpage_progress);
            ptrFrame = (CusPtrClassicFrameLayout) view.findViewById(R.id.fragment_webpage_ptr);
            webView = (LoadWebView) view.findViewById(R.id.fragment_webpage_webview);
            // The fragment's own progressBar shows load progress, driven by the listener below.
            webView.setHiddenProgress(true);

            webView.hiddenLoading();

            webView.addOnWebViewLoadingListener(new WebViewLoadingListener() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar fades and is marked GONE. Any lower value shows it again, so
                    // each reload brings the bar back.
                    if (progressBar != null) {
                        progressBar.setProgress(newProgress);
                        if (newProgress == 100) {
                            progressBar.startAnimation(fadeOut);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            if (progressBar.getVisibility() == View.GONE)
                                progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

            });

            // Resistance 1.7, trigger at 1.2 times the header height, 200 ms and 1000 ms close
            // durations, refresh on release, and the header kept while refreshing.
            ptrFrame.setLastUpdateTimeRelateObject(this);
            ptrFrame.setResistance(1.7f);
            ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrFrame.setDurationToClose(200);
            ptrFrame.setDurationToCloseHeader(1000);
            ptrFrame.setPullToRefresh(false);
            ptrFrame.setKeepHeaderWhenRefresh(true);
            ptrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // The frame may start a pull only when the inner web view is scrolled to its
                    // top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView.getWebView(), header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    reloadPage();
                }
            });
            // The first load is started here, 100 ms after the view is built, through autoRefresh
            // and onRefreshBegin.
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrame.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    protected void onViewClicked(View view) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment's lifecycle to the web view. The null check covers initView
        // receiving no view.
        if (webView != null) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.onDestroy();
        }
    }

    private void reloadPage() {
        if (webView != null) {
            // Every refresh reloads the configured home URL, not the page currently shown.
            webView.loadUrl(this.homeUrl);
        }
        // The header is closed after a fixed 1000 ms. The null check covers a task that runs after
        // the view is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptrFrame != null)
                    ptrFrame.refreshComplete();
            }
        }, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webpage;
    }
}
