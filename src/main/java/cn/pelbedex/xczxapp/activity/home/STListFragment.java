/*
 * Shows one web page inside a pull-to-refresh container, with a progress bar outside the web view.
 * The URL comes from the arguments set by newInstance. Each refresh reloads that URL and closes
 * the header a second later, including the first refresh, which loadData triggers through
 * autoRefresh. Web view lifecycle calls follow the fragment's resume, pause and destroy. When the
 * page stops being visible to the user, it runs bridgeImpl.onPageSwitch in the loaded content.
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
 * 单个网页列表页面
 */
public class STListFragment extends BaseFragment {

    /**
     * Public so the parent pager fragment can run JavaScript in the page it currently shows.
     */
    public LoadWebView webView;

    private CusPtrClassicFrameLayout ptrLayout;
    private ProgressBar progressBar;

    private String url;

    private Animation fadeOut;

    public static STListFragment newInstance(String url) {
        STListFragment fragment = new STListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {

        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out);

        // Arguments must come from newInstance; without them getArguments returns null and this
        // line throws.
        url = getArguments().getString("url");

        if (view != null) {
            progressBar = (ProgressBar) view.findViewById(R.id.fragment_webpage_progress);//进度条
            ptrLayout = (CusPtrClassicFrameLayout) view.findViewById(R.id.fragment_webpage_ptr);//下拉刷新容器
            webView = (LoadWebView) view.findViewById(R.id.fragment_webpage_webview);//WebView

            //WebView设置
            webView.setHiddenProgress(true);//隐藏内部进度条
            webView.hiddenLoading();//隐藏加载等待页面

            //添加监听
            webView.addOnWebViewLoadingListener(new WebViewLoadingListener() {
                @Override
                public void onProgressChanged(WebView webView, int progress) {//下载进度监听
                    if (progressBar != null) {
                        progressBar.setProgress(progress);//更新外部进度条
                        // Progress 100 fades the bar out and hides it; any lower value shows it
                        // again, so a later reload brings the bar back.
                        if (progress == 100) {//加载完成隐藏进度条
                            progressBar.startAnimation(fadeOut);
                            progressBar.setVisibility(View.GONE);
                        } else if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView webView, String url) {

                }

                @Override
                public void onReceivedError(WebView webView, int code, String err, String url) {

                }
            });

            // 刷新头设置
            ptrLayout.setLastUpdateTimeRelateObject(this);
            ptrLayout.setResistance(1.7f);
            ptrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrLayout.setDurationToClose(200);
            ptrLayout.setDurationToCloseHeader(1000);
            // With pull-to-refresh off, refresh starts on release once the pull passes 1.2 times
            // the header height, and the header stays visible while refreshing.
            ptrLayout.setPullToRefresh(false);
            ptrLayout.setKeepHeaderWhenRefresh(true);
            ptrLayout.setPtrHandler(new PtrHandler() {

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Lets the header be pulled only when the inner web view cannot scroll further
                    // up, so pulling down mid-page scrolls the page instead.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView.getWebView(), header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    reloadPage();//刷新页面
                }

            });
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webpage;
    }

    @Override
    protected void initListener(View view) {

    }

    @Override
    protected void loadData() {
        // autoRefresh runs 100 ms later on the container's message queue. It opens the header and
        // calls onRefreshBegin, so the first page load goes through reloadPage. ptrLayout must
        // already have been set by initView.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) webView.onDestroy();
    }

    /**
     * 刷新WebView
     */
    private void reloadPage() {
        if (webView != null) webView.loadUrl(url);
        // The header closes a fixed second after the load starts, whether or not the page has
        // finished loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptrLayout != null) {
                    ptrLayout.refreshComplete();//关闭刷新视图
                }
            }
        }, 1000);
    }

    /**
     * 设置可见性，不可见时通知WebView
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);//父类实现
        // Only the change to hidden is reported, using the same JavaScript call as the parent's
        // notifyPageSwitch.
        if (!isVisibleToUser) {
            if (webView != null) webView.loadUrl("javascript:bridgeImpl.onPageSwitch();");
        }
    }

}
