/*
 * Hosts a LoadWebView inside a pull-to-refresh layout, loading the "url" argument and reloading it
 * on each pull. initView reads the arguments, configures the CusPtrClassicFrameLayout and installs
 * a handler. The handler allows a pull only while the web content is scrolled to the top and calls
 * reloadPage when a refresh begins. reloadPage reloads the URL and closes the header a fixed
 * second later, and autoRefresh starts the same path from code. Resume, pause and destroy are
 * forwarded to the web view.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.widget.CusPtrClassicFrameLayout;
import cn.pelbedex.xczxapp.view.LoadWebView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class WebPageFragment extends BaseFragment {

    private String url;
    private boolean shouldInvalidate = false;            //是否重新加载
    private CusPtrClassicFrameLayout ptrLayout;
    private LoadWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webpage;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView(View view) {
        // Expects an arguments bundle carrying "url"; "invalidate" falls back to false when
        // absent.
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        shouldInvalidate = bundle.getBoolean("invalidate", false);

        if (view != null) {
            ptrLayout = (CusPtrClassicFrameLayout) view.findViewById(R.id.fragment_webpage_ptr);
            webView = (LoadWebView) view.findViewById(R.id.fragment_webpage_webview);
            webView.setHiddenProgress(true);
            ptrLayout.setLastUpdateTimeRelateObject(this);
            ptrLayout.setResistance(1.7f);
            ptrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrLayout.setDurationToClose(200);
            ptrLayout.setDurationToCloseHeader(1000);
            //设置不主动请求刷新
            ptrLayout.setPullToRefresh(false);

            // 刷新头尾始终显示
            ptrLayout.setKeepHeaderWhenRefresh(true);

            ptrLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Asks the inner web view rather than the content wrapper, because that is the
                    // view that actually scrolls.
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
    protected void autoRefresh() {
        // Runs 100 ms later on the layout's queue; ptrLayout is only assigned when initView got a
        // non-null view, so this depends on that having happened.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh();
            }
        }, 100);
    }

    @Override
    protected void onViewReady(View view) {

    }

    /**
     * 刷新
     */
    private void reloadPage() {
        if (webView != null) {
            if (url != null) {
                webView.loadUrl(url);
            }
        }
        // The header closes after a fixed 1000 ms whether or not the page has finished loading;
        // the null check covers ptrLayout never having been assigned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptrLayout != null) {
                    ptrLayout.refreshComplete();
                }
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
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
}
