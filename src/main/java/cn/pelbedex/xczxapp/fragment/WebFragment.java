/*
 * Shows the page at a MenuEntity's address in an X5WebView inside a SmartRefreshLayout, and links
 * the web view's scrolling and touches to the pager of whichever parent fragment holds it. The
 * factory methods pack the entity and colors into the arguments. onViewInflated unpacks them and
 * wires the listeners, and onLazyLoad starts the first load. Pull-to-refresh and the page callback
 * share state: scrollY decides when a pull may start, headerOffset blocks page opens while the
 * header is pulled, and currentUrl, updated on each finished page, is what a refresh reloads.
 */
package cn.pelbedex.xczxapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.view.X5WebView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

import app.util.LogUtils;
import app.jsbridge.JsBridge;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshFooter;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.scwang.smart.refresh.layout.listener.OnMultiListener;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

import cn.pelbedex.xczxapp.callback.WebViewCallback2;

public class WebFragment extends BaseImmersionFragment2 {

    /**
     * webview
     */
    public X5WebView webView;

    /**
     * 实体
     */
    public MenuEntity entity;

    /**
     * Address taken from the entity; it stays null when the arguments carry no entity.
     */
    public String url;

    public int shapeColor;

    public int whiteColor;

    public SmartRefreshLayout refreshLayout;

    /**
     * Latest pull-down offset of the refresh header, written in onHeaderMoving; page opens may
     * navigate only while it is exactly zero.
     */
    public int headerOffset = 0;

    /**
     * Vertical scroll position of the web view, kept by the scroll listener; the refresh layout
     * allows a pull only when it is zero or below.
     */
    public int scrollY;

    /**
     * When true, the first load happens directly and the web view gets a transparent background
     * over a non-white shape color; when false, the first load goes through the refresh animation.
     */
    public boolean hasShape = true;

    /**
     * At most one of these two parent references is set, and StarNewsFragment is checked first.
     */
    public StarNewsFragment starNewsFragment;

    public ToolBarFragment toolBarFragment;

    /**
     * Address that a refresh reloads; it starts as url and then follows each finished page.
     */
    public String currentUrl;

    /**
     * 创建WebFragment
     */
    public static WebFragment newInstance(MenuEntity entity, int shapeColor) {
        WebFragment mFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data",entity);
        bundle.putInt("shapeColor",shapeColor);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    /**
     * Same as newInstance but also stores hasShape; newInstance omits that key, so such a fragment
     * reads the default true.
     */
    public static WebFragment newInstanceWithShape(MenuEntity entity, int shapeColor,boolean hasShape) {
        WebFragment mFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data",entity);
        bundle.putInt("shapeColor",shapeColor);
        bundle.putBoolean("hasShape",hasShape);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview;
    }



    @SuppressLint("NewApi")
    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // This resource color is only a starting value: when arguments exist, the passed
        // shapeColor replaces it, and that reads as 0 if the key is absent.
        shapeColor = ContextCompat.getColor(getActivity(),R.color.shape_end_color);
        whiteColor = ContextCompat.getColor(getActivity(),R.color.white);
        Fragment parent = getParentFragment();
        if (parent != null){
            if (parent instanceof StarNewsFragment){
                starNewsFragment = (StarNewsFragment) parent;
            } else if (parent instanceof ToolBarFragment){
                toolBarFragment = (ToolBarFragment) parent;
            }
        }
        Bundle bundle = getArguments();
        if (bundle != null){
            entity = bundle.getParcelable("data");
            shapeColor = bundle.getInt("shapeColor");
            // Read before applyShapeColor below, which checks it to decide on the transparent
            // background.
            hasShape = bundle.getBoolean("hasShape",true);
            if (entity != null){
                url = entity.getUrl();
            }
        }

        currentUrl = url;

        refreshLayout = view.findViewById(R.id.fragment_webview_refresh);
        webView = view.findViewById(R.id.fragment_webview);

        //设置背景色
        applyShapeColor(shapeColor);

        webView.setLongClick(true);
        //是否可以打开跳转详情
        webView.getJsBridge().setPageCallBack(new JsBridge.PageCallBack() {
            @Override
            public void onPageOpen(Bundle bundle) {
                LogUtils.logError("----startActivity--openDetail---------"+headerOffset);
                // Taps are dropped while the header is pulled down or when isClickAllowed refuses
                // them; names other than detail and news open nothing.
                if (headerOffset == 0 && isClickAllowed()){
                    String activityName = bundle.getString("name");
                    if ("detail".equals(activityName)) {
                        navigateTo(WebDetailActivity.class,bundle);
                    } else if ("news".equals(activityName)){
                        navigateToWithKey(TikTok2Activity.class,bundle,"bundle");
                    }
                }
            }
        });

        //网页内滚动时禁止父页面滑动
        webView.getJsBridge().setScrollCallBack(new JsBridge.ScrollCallBack() {
            @Override
            public void onScroll(String url) {
                // Only one parent is locked, and the touch listener unlocks it again when the
                // finger lifts.
                if (starNewsFragment != null && starNewsFragment.isScrollable()){
                    starNewsFragment.setScrollable(false);
                }else if (toolBarFragment != null && toolBarFragment.isPagerScrollable()){
                    toolBarFragment.setPagerScrollable(false);
                }
            }
        });
        // webCallback is set by a field initializer, so it already exists here; its callbacks end
        // the refresh spinner.
        webView.setWebViewCallback(webCallback);

        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                WebFragment.this.scrollY = scrollY;
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger restores the paging that the page's scroll callback turned
                // off; returning false lets the web view still handle every touch event.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (starNewsFragment != null && !starNewsFragment.isScrollable()){
                        starNewsFragment.setScrollable(true);
                    } else if (toolBarFragment != null && !toolBarFragment.isPagerScrollable()){
                        toolBarFragment.setPagerScrollable(true);
                    }
                }
                return false;
            }
        });

        //只有网页在顶部时才允许下拉刷新
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                // After scrolling 300 px down, scrollY is 300, so a pull starts no refresh until
                // the page is back at 0.
                return scrollY<=0;
            }

            @Override
            public boolean canLoadMore(View content) {
                // Loading more is never offered, which is why onLoadMore stays empty.
                return false;
            }
        });

        refreshLayout.setOnMultiListener(new OnMultiListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                // The spinner started here is stopped by webCallback when the page finishes or an
                // error arrives.
                loadCurrentUrl();
            }

            @Override
            public void onFooterMoving(RefreshFooter component, boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader component, int height, int maxDragHeight) {

            }

            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {

            }

            @Override
            public void onFooterReleased(RefreshFooter component, int height, int maxDragHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader component, int height, int maxDragHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter component, int height, int maxDragHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader component, boolean flag) {

            }

            @Override
            public void onHeaderMoving(RefreshHeader component, boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
                // Stored for the check in onPageOpen, so a tap during a pull does not open a
                // detail screen.
                headerOffset = offset;
            }

            @Override
            public void onFooterFinish(RefreshFooter component, boolean flag) {

            }

            @Override
            @SuppressLint("RestrictedApi")
            public void onStateChanged(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }
        });


    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // With hasShape the page loads silently; otherwise autoRefresh shows the header and
        // triggers onRefresh, which calls loadCurrentUrl.
        if (hasShape) {
            //加载当前地址
            loadCurrentUrl();
        } else {
            refreshLayout.autoRefresh();
        }

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The web view switches to a blank page and stops loading before destroy, so it is
            // idle when released.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the fragment's lifecycle on to the web view so it pauses and resumes along with
        // the fragment.
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    /**
     * 加载当前地址
     */
    public void loadCurrentUrl() {
        if (webView != null) {
            // This loads currentUrl rather than url, so a refresh reloads the last finished page
            // instead of the menu's start address.
            webView.load(currentUrl);
        }
    }

    //回调
    public WebViewCallback2 webCallback = new WebViewCallback2() {

        @Override
        public void onPageFinished(WebView webView, String s) {
            // Recording the finished address here is what makes later refreshes reload the page
            // the user navigated to.
            currentUrl = s;
            if (refreshLayout != null)
                refreshLayout.finishRefresh();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // An error also ends the refresh; without this the header would stay open after a
            // failed load.
            if (refreshLayout != null)
                refreshLayout.finishRefresh();
        }
    };


    /**
     * 设置背景色
     *
     * @param shapeColor
     */
    public void applyShapeColor(int shapeColor) {
        // A white shape color changes nothing; any other color becomes the refresh layout's
        // primary color with whiteColor as the second color, which is why whiteColor is read
        // before this runs.
        if (shapeColor != ContextCompat.getColor(getActivity(),R.color.white)) {
            //设置刷新色
            refreshLayout.setPrimaryColors(shapeColor,whiteColor);
            //设置背景
            if (hasShape)
                webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        }
    }
}
