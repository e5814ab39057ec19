/*
 * Shows one image tab as a web page inside a pull-to-refresh frame and forwards page load progress
 * to the parent ImageWebpageFragment. newInstance stores the pull-down switch and url as
 * arguments. onCreateView inflates the view once and calls initView, and initView wires the
 * WebView callbacks and posts an automatic refresh whose handler runs updateData. The isError flag
 * is shared by the error callback, the finish callback and updateData, and it decides whether the
 * page or the error layout is shown.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.annotation.TargetApi;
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
 * 图片各tab fragment
 */
public class ImageTabFragment extends BaseFragment {

    private LinearLayout errorLayout;
    private CusPtrClassicFrameLayout ptr;
    private MyWebView webView;
    private JavaScriptObject javaScriptObject;

    // tab加载链接
    private String url = "";
    // 是否可以下拉
    private boolean isDown = true;

    /**
     * Set by onReceivedError and cleared only by updateData, so an error view stays up until the
     * next refresh.
     */
    private boolean isError = false;

    /**
     * Stays null when there is no parent or the parent is of another type; progress is then
     * dropped.
     */
    private ImageWebpageFragment imageFragment = null;

    /**
     * 创建fragment
     *
     * @param isDown 是否可以下拉
     * @param url
     * @return
     */
    public static ImageTabFragment newInstance(boolean isDown, String url) {
        // initView reads these keys back; a fragment created without these arguments gets a null
        // bundle there and fails.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDown", isDown);
        bundle.putString("url", url);
        ImageTabFragment fragment = new ImageTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A parent of another type throws ClassCastException, which is caught and leaves the
            // field null.
            imageFragment = (ImageWebpageFragment) this.getParentFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(getActivity());
        // The inflated view is kept across view recreation and must be detached from its old
        // parent before it is returned; initView therefore runs only on first inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_new_webpage, null);
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because webView is assigned only in initView.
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

    @TargetApi(21)
    private void initView() {
        // Requires the arguments set by newInstance; isDown defaults to true when the key is
        // absent.
        Bundle bundle = getArguments();
        isDown = bundle.getBoolean("isDown", true);
        url = bundle.getString("url");
        if (rootView != null) {
            ptr = (CusPtrClassicFrameLayout) rootView.findViewById(R.id.new_webpage_ptr);
            webView = (MyWebView) rootView.findViewById(R.id.new_webpage_webview);
            errorLayout = (LinearLayout) rootView.findViewById(R.id.new_webpage_error);
            errorLayout.setVisibility(View.GONE);
            // wv设置
            webView.setWebViewCallback(new WebViewCallback() {
                @Override
                public void onFinished(WebView view, String url) {
                    // Visibility is chosen from isError, so a load that reported an error keeps
                    // the error layout when it finishes.
                    if (isError) {
                        errorLayout.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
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
                    if (imageFragment != null) {
                        imageFragment.updateProgress(newProgress);
                    }
                }
            });

            webView.setHiddenProgress(true);
            // ptr设置
            ptr.setLastUpdateTimeRelateObject(this);
            ptr.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pull-down is refused when isDown is false; otherwise it is allowed only
                    // while the WebView cannot scroll further up.
                    return isDown ? PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header) : false;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    updateData();
                }
            });

            // Pull distance is damped by 1.7, refresh needs 1.2 header heights and fires on
            // release, and the header stays visible while refreshing.
            ptr.setResistance(1.7f);
            ptr.setRatioOfHeaderHeightToRefresh(1.2f);
            ptr.setDurationToClose(200);
            ptr.setDurationToCloseHeader(1000);
            ptr.setPullToRefresh(false);
            ptr.setKeepHeaderWhenRefresh(true);
            // The first page load happens here: autoRefresh calls onRefreshBegin, which calls
            // updateData.
            ptr.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ptr.autoRefresh();
                }
            }, 100);
            javaScriptObject = new JavaScriptObject(getActivity(), webView);
            // Registered before the posted autoRefresh runs, so the first loaded page can already
            // call JavaScriptObject through window.Blink.
            webView.addJavascriptInterface(javaScriptObject, "Blink");

        }
    }

    // 更新数据
    private void updateData() {
        // Clears the previous error so the finish callback shows the page unless this load fails
        // again.
        isError = false;
        if (webView != null) {
            webView.loadUrl(url);
        }
        // The header is closed after a fixed 1 s, whether or not the page has finished loading.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (ptr != null) {
                    ptr.refreshComplete();
                }
            }
        }, 1000);
    }


}
