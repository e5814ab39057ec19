/*
 * Hosts one web page inside a pull-to-refresh layout, with a theme gradient drawn behind it.
 * onViewInflated reads the entity and colour arguments, then wires the web view callback, the JS
 * bridge page-open hook and the refresh listener. onLazyLoad and each pull-to-refresh both go
 * through reload. The shared loadFailed flag links reload and the two web callbacks, so a finished
 * page is shown only when no error arrived since the last reload. pageState, written while the
 * header is dragged, decides whether navigation requested by the page goes through.
 */
package cn.pelbedex.xczxapp.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.jsbridge.JsBridge;
import app.util.LogUtils;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.utils.ShapeHelper;
import cn.pelbedex.xczxapp.view.NestedScrollWebView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshFooter;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.scwang.smart.refresh.layout.listener.OnMultiListener;

import cn.pelbedex.xczxapp.callback.WebViewCallback;

/**
 * Shows the page at the MenuEntity URL in a NestedScrollWebView. It loads on lazy load and again
 * from the refresh layout's onRefresh callback, and swaps in errorView when a load reports an error.
 */
public class NestedWebViewFragment extends BaseImmersionFragment2 {

    /**
     * Null until onViewInflated runs, which is why the lifecycle methods and reload check it
     * before use.
     */
    public NestedScrollWebView webView;
    private LinearLayout errorView;
    private SmartRefreshLayout refreshLayout;
    private View shapeView;

    private MenuEntity menuEntity;
    /**
     * Taken from the MenuEntity argument; it stays null when no entity was passed, and reload then
     * hands null to load.
     */
    private String url;

    //主题颜色
    private int shapeColor, whiteColor;

    @Override
    public boolean immersionBarEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nested_webview;
    }

    /**
     * Stores the entity under "data" and the colour under "shapeColor"; onViewInflated reads these
     * exact keys back, so both sides must change together.
     */
    public static NestedWebViewFragment newInstance(MenuEntity menuEntity,int themeColor) {
        NestedWebViewFragment fragment = new NestedWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data",menuEntity);
        bundle.putInt("shapeColor",themeColor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);
        //绘制背景的颜色
        shapeColor = ContextCompat.getColor(getActivity(), R.color.shape_end_color);
        whiteColor = ContextCompat.getColor(getActivity(), R.color.white);

        Bundle bundle = getArguments();
        if (bundle != null) {
            menuEntity = bundle.getParcelable("data");
            shapeColor = bundle.getInt("shapeColor");
            if (menuEntity != null) {
                url = menuEntity.getUrl();
            }
        }
        refreshLayout = contentView.findViewById(R.id.fragment_nested_refresh);
        shapeView = contentView.findViewById(R.id.fragment_nested_shape_view);
        webView = contentView.findViewById(R.id.fragment_nested_webview);
        // Must be set before any load, so that onPageFinished and onReceivedError can end the
        // refresh and switch between the page and the error view.
        webView.setNestedWebViewCallback(webViewCallback);
        errorView = contentView.findViewById(R.id.fragment_nested_error);

        // Uses refreshLayout, shapeView, webView and whiteColor, so it can only run after the
        // lookups and colour reads above.
        applyThemeColor(shapeColor);

        //jsBridge
        webView.getJsBridge().setPageCallBack(new JsBridge.PageCallBack() {
            @Override
            public void onPageOpen(Bundle bundle) {

                LogUtils.logError("----startActivity--openDetail---------" + pageState);

                // pageState holds the header's last drag offset, so a page-open request goes
                // through only while the header rests at 0; an offset of 40, for example, blocks
                // it. isClickAllowed must also agree.
                if (pageState == 0 && isClickAllowed()) {
                    //H5详情页面，newsList
                    String name = bundle.getString("name");
                    // Only the names "detail" and "news" open an activity; any other name, or a
                    // missing one, is ignored.
                    if ("detail".equals(name)) {
                        navigateTo(WebDetailActivity.class, bundle);
                    } else if ("news".equals(name)) {
                        navigateToWithKey(TikTok2Activity.class, bundle, "bundle");
                    }
                }
            }
        });

        //设置刷新监听
        refreshLayout.setOnMultiListener(new OnMultiListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                reload();
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int offset, int headerHeight) {

            }

            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int offset, int footerHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int offset, int headerHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int offset, int footerHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // Recorded for onPageOpen, where only an offset of 0 lets page navigation through.
                pageState = offset;
            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onStateChanged(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }
        });
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // After pausing the view, asks the page to run bridgeImpl.onPageSwitch, so the page's
            // script can react to leaving the screen.
            webView.loadUrl("javascript:bridgeImpl.onPageSwitch();");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    private int pageState = 0;
    private boolean loadFailed = false;
    /**
     * Both callbacks end the refresh spinner. onReceivedError sets loadFailed and shows errorView
     * in place of the page. onPageFinished swaps back only while loadFailed is clear.
     */
    private WebViewCallback webViewCallback = new WebViewCallback() {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            // An error shown earlier stays up until reload clears loadFailed and the next load
            // finishes with no error reported.
            if (!loadFailed) {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            loadFailed = true;
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    };

    /**
     * Clears loadFailed before loading, so an old error cannot keep the page hidden. Both
     * onLazyLoad and pull-to-refresh call this.
     */
    public void reload() {
        if (webView != null) {
            loadFailed = false;
            webView.load(url);
        }
    }

    //设置刷新背景主题颜色
    public void applyThemeColor(int themeColor) {
        // A white theme is skipped, keeping the layout's own colours. Otherwise the refresh header
        // takes themeColor over white, and shapeView gets a top-to-bottom gradient from themeColor
        // to white.
        if (themeColor != ContextCompat.getColor(getActivity(), R.color.white)) {
            //刷新的颜色设置
            refreshLayout.setPrimaryColors(themeColor, whiteColor);
            //shape的颜色设置
            int[] array = new int[]{themeColor, whiteColor};
            GradientDrawable gradientDrawable = ShapeHelper.getInstance().createGradient(array, GradientDrawable.Orientation.TOP_BOTTOM);
            if (gradientDrawable != null) {
                shapeView.setBackground(gradientDrawable);
                // Made transparent only when a gradient was built, so the gradient shows behind
                // the page; a null gradient leaves the page background unchanged.
                webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
            }
        }
    }
}
