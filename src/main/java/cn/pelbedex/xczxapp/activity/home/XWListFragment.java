/*
 * Shows one web page in a pull-to-refresh container with a progress bar outside the web view, plus
 * an optional touch region near the top. The URL and swipe value come from the newInstance
 * arguments. A swipe above 0 makes initView measure the screen and header heights and install
 * scroll and touch listeners. On each touch-down inside that region, the web view asks its parents
 * not to intercept, so the gesture stays with the page. loadData starts the first load through
 * autoRefresh, which needs initView to have run.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.listener.ScrollChangeListener;
import cn.pelbedex.xczxapp.listener.TouchListener;
import cn.pelbedex.xczxapp.listener.WebViewLoadingListener;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.widget.CusPtrClassicFrameLayout;
import cn.pelbedex.xczxapp.view.LoadWebView;

import com.tencent.smtt.sdk.WebView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 单个网页页面控制
 */
public class XWListFragment extends BaseFragment {

    private CusPtrClassicFrameLayout ptrLayout;
    private LoadWebView webView;
    private ProgressBar progressBar;

    private Animation fadeOut;

    private String url;//当前页面地址
    /**
     * Updated by the scroll listener, which exists only when swipeOffset is above 0.
     */
    private int scrollY = 0;//当前WebView滚动距离
    /**
     * Region height from the arguments, in units that onTouch converts by screen width; 0 leaves
     * the region off.
     */
    private int swipeOffset = 0;//滑动区域阈值
    private int headerThreshold = 0;//TabBar + 状态条 + 10dp 高度
    private int actionBarHeight = 0;//TabBar高度
    private int statusBarHeight = 0;//状态条高度
    private int screenWidth = 0;//屏幕宽度
    private int screenHeight = 0;//屏幕高度

    public static XWListFragment newInstance(String url, int swipeOffset) {
        XWListFragment fragment = new XWListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("swipe", swipeOffset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView(View view) {

        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out);

        Bundle bundle = getArguments();
        url = bundle.getString("url");//页面URL
        // A missing "swipe" key reads as 0, leaving the touch region off.
        swipeOffset = bundle.getInt("swipe", 0);//滑动区域阈值

        if (view != null) {
            progressBar = (ProgressBar) view.findViewById(R.id.fragment_webpage_progress);//进度条
            ptrLayout = (CusPtrClassicFrameLayout) view.findViewById(R.id.fragment_webpage_ptr);//下拉刷新容器
            webView = (LoadWebView) view.findViewById(R.id.fragment_webpage_webview);

            //WebView设置
            webView.setHiddenProgress(true);//隐藏webview的进度条
            webView.hiddenLoading();//隐藏加载WebView时页面

            //添加监听
            webView.addOnWebViewLoadingListener(new WebViewLoadingListener() {
                @Override
                public void onProgressChanged(WebView webView, int progress) {//下载进度监听
                    if (progressBar != null) {
                        progressBar.setProgress(progress);//更新外部进度条
                        // Progress 100 fades out and hides the bar; a lower value after that makes
                        // it visible again for the next load.
                        if (progress == 100) {//加载完成隐藏进度条
                            progressBar.startAnimation(fadeOut);
                            progressBar.setVisibility(View.GONE);
                        } else if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView webView, int code, String err, String uri) {

                }

                @Override
                public void onPageFinished(WebView webView, String url) {

                }
            });


            // Screen, action bar and status bar sizes are read once here and kept in fields for
            // onTouch.
            if (swipeOffset > 0) {//判断滑动区域阈值
                screenWidth = ScreenSize.width;
                screenHeight = ScreenSize.height;

                //获取TabBar高度
                TypedValue actionBarSize = new TypedValue();
                // If the theme does not resolve the action bar size attribute, actionBarHeight
                // stays 0.
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSize, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(actionBarSize.data, getActivity().getResources().getDisplayMetrics());
                }
                //获取状态栏高度
                statusBarHeight = StringUtils.getStatusBarHeight(getActivity());//状态条高度

                // Example: a 168 px action bar, a 72 px status bar and 10 dp at density 3 (30 px)
                // give a 270 px line, and touch Y is measured from it.
                headerThreshold = actionBarHeight + statusBarHeight + StringUtils.dp2px(getActivity(), 10);

                //添加监听
                webView.addScrollChangeListener(new ScrollChangeListener() {
                    @Override
                    public void onScrollChanged(View view, int curX, int curY, int oldX, int oldY) {
                        // Only the vertical position is kept; onTouch subtracts it, so the region
                        // shrinks as the page scrolls down.
                        scrollY = curY;
                    }
                });
                webView.addTouchListener(new TouchListener() {
                    // Decides on each touch-down whether the web content or its parents get the
                    // gesture. The region height offsetRight is swipeOffset in dp below 720 px
                    // width (100 at density 1.5 gives 150 px) and raw pixels at exactly 720 px.
                    // Otherwise it is scaled by width over 720, so 300 on 1080x1920 gives
                    // 300*1080/720 = 450 px.
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        int offsetLeft = swipeOffset;
                        // 按屏幕宽度换算滑动区域高度
                        int offsetRight = screenWidth < 720
                                ? StringUtils.dp2px(getActivity(), (float) swipeOffset)
                                : screenWidth != 720
                                ? swipeOffset * screenWidth / 720
                                : swipeOffset;
                        // Screen Y of the touch relative to the threshold line: a touch at raw Y
                        // 500 with a 270 px line gives 230.
                        int offsetPos = (int) (event.getRawY() - headerThreshold);
                        // The region moves up with the page. With 450 px and scrollY 200 it ends
                        // 250 px below the threshold line.
                        int scrollPos = offsetRight - scrollY;
                        // Only touch-down events change the intercept setting; moves and releases
                        // pass through untouched.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Continuing the example above, 230 is less than 250, so the web view
                            // keeps the gesture from its parents; at 250 or more, parents may
                            // intercept.
                            if (offsetPos < scrollPos) {
                                webView.getWebView().requestDisallowInterceptTouchEvent(true);
                            } else {
                                webView.getWebView().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        // Returning false leaves the event for the web view's normal handling.
                        return false;
                    }
                });
            }

            // 刷新头设置
            ptrLayout.setLastUpdateTimeRelateObject(this);
            ptrLayout.setResistance(1.7f);
            ptrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrLayout.setDurationToClose(200);
            ptrLayout.setDurationToCloseHeader(1000);
            ptrLayout.setPullToRefresh(false);
            ptrLayout.setKeepHeaderWhenRefresh(true);
            ptrLayout.setPtrHandler(new PtrHandler() {

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pulling down opens the header only when the inner web view is at its top.
                    // With pull-to-refresh off, refresh begins on release past 1.2 header heights.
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
        // autoRefresh runs 100 ms later on the container's queue. It opens the header and calls
        // onRefreshBegin, so the first load goes through reloadPage.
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
        // The web view's resume, pause and destroy follow the fragment's; each is skipped if
        // initView never set webView.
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
        // The header closes one second after the load starts, whether or not the page has
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptrLayout != null) ptrLayout.refreshComplete();
            }
        }, 1000);
    }

}
