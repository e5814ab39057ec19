/*
 * Shows one web page inside a pull-to-refresh frame, with its own progress bar. newInstance stores
 * the URL as an argument, and initView reads it back, links the web view's progress to the bar,
 * and sets the frame's refresh callback to reloadPage. loadData starts an automatic refresh after
 * 100 ms, so the first load also goes through reloadPage. When the page is no longer visible to
 * the user, it runs the page-switch call on the JavaScript bridge.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.listener.WebViewLoadingListener;
import cn.pelbedex.xczxapp.widget.CusPtrClassicFrameLayout;
import cn.pelbedex.xczxapp.view.LoadWebView;

import com.tencent.smtt.sdk.WebView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * dtListView加载网页的Fragment
 */
public class DTListFragment extends BaseFragment {

    private CusPtrClassicFrameLayout ptrFrame;
    private ProgressBar progressBar;
    public LoadWebView webView;
    private Animation fadeOut;

    private String url;

    /**
     * Keeping the URL in the arguments bundle lets it survive when the system recreates the
     * fragment.
     */
    public static DTListFragment newInstance(String url) {
        DTListFragment fragment = new DTListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out);
        // getArguments() is set only when the fragment is created through newInstance.
        this.url = getArguments().getString("url");

        if (view != null) {
            progressBar = (ProgressBar) view.findViewById(R.id.fragment_webpage_progress);
            ptrFrame = (CusPtrClassicFrameLayout) view.findViewById(R.id.fragment_webpage_ptr);
            webView = (LoadWebView) view.findViewById(R.id.fragment_webpage_webview);
            webView.setHiddenProgress(true);
            webView.hiddenLoading();

            webView.addOnWebViewLoadingListener(new WebViewLoadingListener(){

                @Override
                public void onProgressChanged(WebView webview, int newProgress) {
                    // A value of 100 fades the bar out and marks it GONE. Any lower value shows it
                    // again. For example, a load that ends at 100 hides the bar, and the next
                    // reload reporting 10 brings it back.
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

            // Refresh settings: a pull resistance of 1.7, and the header must be dragged to 1.2
            // times its height. Closing takes 200 ms and the header closes over 1000 ms. Refresh
            // starts on release, not while pulling, and the header stays visible while refreshing.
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
                    // Pulling is allowed only when the inner web view is scrolled to its top. The
                    // check uses that inner view because it is the one that scrolls, not the
                    // wrapper passed in as content.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView.getWebView(), header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    reloadPage();
                }
            });
        }
    }

    @Override
    protected void onViewClicked(View view) {

    }

    @Override
    protected void loadData() {
        // The delay is posted on ptrFrame, so initView must already have found it. autoRefresh
        // opens the header and calls onRefreshBegin, which loads the page.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            WebView webview = webView.getWebView();
            if (webview != null) {
                // resumeTimers acts on every web view in the process, not only this one. It runs
                // before destroy.
                webview.resumeTimers();
                webview.destroy();
            }
        }
    }

    /**
     * The header closes after a fixed 1000 ms, whether or not the page has finished loading. Load
     * progress is shown only by the progress bar.
     */
    private void reloadPage() {
        if (webView != null) {
            webView.loadUrl(this.url);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // ptrFrame is null if initView received no view, and the delayed task can also run
                // after the fragment is gone.
                if (ptrFrame != null)
                    ptrFrame.refreshComplete();
            }
        }, 1000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before initView, so webView may still be null. A hint of true
        // sends nothing.
        if (!isVisibleToUser && webView != null) {
            webView.loadUrl("javascript:bridgeImpl.onPageSwitch();");//页面切换回调通知
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webpage;
    }
}
