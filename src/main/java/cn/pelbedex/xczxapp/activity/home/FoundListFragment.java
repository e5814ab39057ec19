/*
 * Shows one web page of the discover module inside a pull-to-refresh frame, with a progress bar.
 * It refreshes automatically after loadData and reloads whenever a CircleEvent is posted.
 * newInstance stores the URL, a target passed to the web view, and a swipe height. When the swipe
 * height is positive, a scroll listener and a touch listener work together. The scroll listener
 * records the page offset. The touch listener uses it at each press to decide whether the
 * enclosing layouts may take the gesture or it stays with the page. Resume, pause and destroy are
 * forwarded to the web view, and the EventBus registration spans onCreate to onDestroy.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import cn.pelbedex.xczxapp.event.CircleEvent;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.widget.CusPtrClassicFrameLayout;
import cn.pelbedex.xczxapp.view.LoadWebView;

import com.tencent.smtt.sdk.WebView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 列表网页（发现模块下的）
 */
public class FoundListFragment extends BaseFragment {

    private CusPtrClassicFrameLayout ptrFrame;
    private ProgressBar progressBar;
    public LoadWebView webView;
    private Animation fadeOut;

    private String url;
    /**
     * Passed unchanged to the web view's setTarget. It is 0 when the argument is absent.
     */
    private int target;
    /**
     * Zero or less installs neither the scroll listener nor the touch listener, so the parent may
     * intercept touches anywhere on the page.
     */
    private int swipeDistance = 0;  //顶部由网页自行处理触摸的区域高度
    /**
     * Written by the scroll listener and read at each touch, so the top region moves up as the
     * page scrolls.
     */
    private int scrollY = 0;        //滚动距离
    /**
     * Turns a raw screen Y into a position over the page. For example, 30 px for 10 dp, plus a 168
     * px action bar and a 72 px status bar, gives 270.
     */
    private int touchOffset = 0;    //触摸偏移量
    private int actionBarHeight = 0;
    private int statusBarHeight = 0;

    private int screenWidth = 0;
    private int screenHeight = 0;

    public static FoundListFragment newInstance(String url, int target, int swipeDistance) {
        FoundListFragment fragment = new FoundListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("target", target);
        bundle.putInt("swipe", swipeDistance);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance registers, so every live page in the pager reloads on a CircleEvent. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);//订阅事件
    }

    @Override
    protected void initView(View view) {
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out);
        Bundle bundle = getArguments();
        this.url = bundle.getString("url");
        this.target = bundle.getInt("target", 0);
        // Missing arguments default to 0.
        this.swipeDistance = bundle.getInt("swipe", 0);

        if (view != null) {
            progressBar = (ProgressBar) view.findViewById(R.id.fragment_webpage_progress);
            ptrFrame = (CusPtrClassicFrameLayout) view.findViewById(R.id.fragment_webpage_ptr);
            webView = (LoadWebView) view.findViewById(R.id.fragment_webpage_webview);

            webView.setHiddenProgress(true);

            // The target is set before any load, since the first load comes later from the
            // automatic refresh.
            webView.setTarget(target);

            webView.hiddenLoading();

            webView.addOnWebViewLoadingListener(new WebViewLoadingListener() {

                @Override
                public void onProgressChanged(WebView webview, int newProgress) {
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

            if (swipeDistance > 0) {
                // Screen size is read once here and reused for every touch.
                screenWidth = ScreenSize.width;
                screenHeight = ScreenSize.height;

                TypedValue tv = new TypedValue();
                // If the theme has no action bar size, actionBarHeight stays 0 and the offset is
                // smaller.
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getActivity()
                            .getResources().getDisplayMetrics());
                }
                statusBarHeight = StringUtils.getStatusBarHeight(getActivity());
                touchOffset = StringUtils.dip2px(getActivity(), 10) + actionBarHeight + statusBarHeight;

                webView.addScrollChangeListener(new ScrollChangeListener() {
                    @Override
                    public void onScrollChanged(View view, int scrollX, int scrollY, int oldl, int oldt) {
                        // The qualified name is needed because the parameter scrollY hides the
                        // field.
                        FoundListFragment.this.scrollY = scrollY;
                    }
                });

                webView.addTouchListener(new TouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Screens narrower than 720 px treat swipe as dp. Exactly 720 uses it as
                        // px. Wider screens scale it by width/720, e.g. 200 on 1080x1920 gives
                        // 200*1080/720 = 300 (integer division).
                        int swipeY = swipeDistance;
                        if (screenWidth < 720) {
                            swipeY = StringUtils.dip2px(getActivity(), swipeDistance);
                        } else if (screenWidth != 720) {
                            swipeY = (swipeDistance * screenWidth) / 720;
                        }
                        // getRawY is measured from the top of the screen. For example, a raw Y of
                        // 500 with an offset of 270 gives 230.
                        int touchY = (int) (event.getRawY() - touchOffset);
                        // The bottom of the top region after scrolling. For example, swipeY 300
                        // with scrollY 100 gives 200. Once scrollY reaches swipeY, no touch falls
                        // inside.
                        int relativeTop = swipeY - scrollY;

                        //按下点位于顶部区域内时，禁止父布局拦截触摸事件
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // The decision is made only on the press, and later moves in the same
                            // gesture keep it. For example, with relativeTop 200, a touchY of 150
                            // blocks interception and 230 allows it.
                            if (touchY < relativeTop) {
                                webView.getWebView().requestDisallowInterceptTouchEvent(true);
                            } else {
                                webView.getWebView().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        // Returning false lets the web view handle the event as usual. The
                        // listener only sets the intercept flag.
                        return false;
                    }
                });
            }

            // Same refresh settings as the other web pages: resistance 1.7, trigger at 1.2 times
            // the header height, refresh on release, and the header kept while refreshing.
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
                    // A pull is accepted only when the inner web view is at its top.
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
        // Requires that initView has found ptrFrame. autoRefresh goes through onRefreshBegin, so
        // the first load uses reloadPage.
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
        if (webView != null) {
            // Passes the fragment's resume and pause on to the web view, so the page follows the
            // fragment's lifecycle.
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
        // Balances the register in onCreate. Without it, a destroyed fragment would keep receiving
        // CircleEvents.
        EventBus.getDefault().unregister(this);
    }

    private void reloadPage() {
        if (webView != null) {
            webView.loadUrl(this.url);
        }
        // The header closes after a fixed 1000 ms, however long the page takes to load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptrFrame != null)
                    ptrFrame.refreshComplete();
            }
        }, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CircleEvent circleEvent) {
        // Reloads the URL from the arguments, not the page currently shown. The event is ignored
        // before the view exists or when the URL is empty.
        if (circleEvent != null && webView != null && !TextUtils.isEmpty(this.url)) {//收到事件后刷新页面
            webView.loadUrl(this.url);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before initView, so webView may be null. Leaving view sends the
        // page-switch call.
        if (!isVisibleToUser && webView != null) {
            webView.loadUrl("javascript:bridgeImpl.onPageSwitch();");//页面切换回调通知
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webpage;
    }
}
