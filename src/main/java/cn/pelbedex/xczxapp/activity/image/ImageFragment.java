/*
 * Shows one web page inside a pull-to-refresh container, one instance per tab of
 * ImageTabLayoutActivity. newInstance stores the pull flag and the address in the arguments.
 * onCreateView inflates the layout once, and initView reads those arguments, wires the web view
 * callback and the refresh handler, then starts an automatic refresh that loads the page through
 * updateData. A load error sets isError, which onFinished checks to swap the web view for the
 * error layout. Load progress is forwarded to the host activity's progress bar.
 */
package cn.pelbedex.xczxapp.activity.image;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 加载网页的Fragment
 */
public class ImageFragment extends BaseFragment {
    private String url = "";
    /**
     * When false, checkCanDoRefresh returns false, so the user cannot pull to reload; initView
     * overwrites this with the value passed to newInstance.
     */
    private boolean isDown = true;//是否可以向下拉刷新
    private MyWebView webView;
    /**
     * Set by onReceivedError and cleared only at the start of updateData, so a failed load keeps
     * the error layout showing until the next refresh.
     */
    private boolean isError = false;//设置错误界面
    private LinearLayout errorLayout;
    private JavaScriptObject javaScriptObject;
    private CusPtrClassicFrameLayout ptr;


    /**
     * fragment创建设置初始数据
     *
     * @return 创建的Fragment
     */
    public static ImageFragment newInstance(boolean isDown,
                                            String url) {
        // The values travel in the arguments bundle so they survive the system recreating the
        // fragment; initView reads them back under the same keys.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDown", isDown);
        bundle.putString("url", url);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(bundle);
        return fragment;//返回Fragment.
    }

    /**
     * Target for progress updates; stays null when the host is another activity, and
     * onProgressChanged then skips the update.
     */
    private ImageTabLayoutActivity imageTabLayoutActivity = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A host of any other type throws ClassCastException here, which is caught, leaving
            // the field null.
            imageTabLayoutActivity = (ImageTabLayoutActivity) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(getActivity());
        // When the ViewPager recreates this fragment's view, the cached rootView is detached from
        // its old parent because a View may have only one parent. initView is not repeated, so
        // listeners and the first load happen once per fragment instance.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            // Inflated without a parent, so the container's layout params are not applied here.
            rootView = inflater.inflate(R.layout.fragment_new_webpage, null);
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is assigned only in initView, so the null check covers a lifecycle call before
        // the view exists.
        if (null != webView) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
        }
    }

    /**
     * 初始化数据
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        Bundle bundle = getArguments();
        // Defaults to true when the key is missing.
        isDown = bundle.getBoolean("isDown", true);
        url = bundle.getString("url");
        if (rootView != null) {
            ptr = rootView.findViewById(R.id.new_webpage_ptr);
            webView = rootView.findViewById(R.id.new_webpage_webview);
            errorLayout = rootView.findViewById(R.id.new_webpage_error);
            errorLayout.setVisibility(View.GONE);
            webView.setWebViewCallback(new WebViewCallback() {
                @Override
                public void onFinished(WebView webView, String url) {
                    // onFinished also fires after a failed load, so the flag decides which of the
                    // two views stays visible.
                    if (isError) {
                        errorLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    isError = true;
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (imageTabLayoutActivity != null) {
                        imageTabLayoutActivity.updateProgress(newProgress);
                    }
                }
            });
            webView.setHiddenProgress(true);
            ptr.setLastUpdateTimeRelateObject(this);
            ptr.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pulling is allowed only when isDown is true and the web view itself, not the
                    // passed content view, is scrolled to its top.
                    return isDown ? PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header) : false;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    updateData();
                }
            });
            // Resistance 1.7 makes the header move slower than the finger. The header must be
            // pulled to 1.2 times its height, and with pull-to-refresh off the refresh starts on
            // release, not on reaching that point.
            ptr.setResistance(1.7f);
            ptr.setRatioOfHeaderHeightToRefresh(1.2f);
            ptr.setDurationToClose(200);
            ptr.setDurationToCloseHeader(1000);
            ptr.setPullToRefresh(false);
            ptr.setKeepHeaderWhenRefresh(true);
            // Posting defers autoRefresh past the current pass. autoRefresh animates the header
            // and calls onRefreshBegin, which calls updateData, so the first page load happens
            // here and not directly in initView.
            ptr.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ptr.autoRefresh();
                }
            }, 100);
            // Page scripts reach this object under the name "Blink", as in ImageModifyActivity.
            javaScriptObject = new JavaScriptObject(getActivity(), webView);
            webView.addJavascriptInterface(javaScriptObject, "Blink");
        }
    }

    private void updateData() {
        // Cleared before each load so that a page that failed earlier can show again.
        // onReceivedError sets it back if this load fails too.
        isError = false;
        if (webView != null) {
            webView.loadUrl(url);
        }
        // The header is closed on a fixed 1000 ms timer, whether or not the page has finished
        // loading.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ptr != null) {
                    ptr.refreshComplete();
                }
            }
        }, 1000);
    }
}
