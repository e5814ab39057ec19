/*
 * Shows one colour-news tab as a web page inside a pull-to-refresh frame and forwards page load
 * progress to the parent TabLayoutFragment. newInstance stores the url, position, swipe height and
 * pull-down switch as arguments. onCreate measures the bars above the page, onCreateView inflates
 * the view once and calls initView, and initView wires the WebView callbacks and posts an
 * automatic refresh whose handler does the actual load. The isError flag is shared by the error
 * callback, the finish callback and updateData, and it decides whether the page or the error
 * layout is shown. A touch listener combines the page's scroll offset with the swipe height to
 * stop ancestor views from taking over drags that start in the top part of the page.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.home.TabLayoutFragment;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.bean.NewsHistory;
import cn.pelbedex.xczxapp.bean.Tag;
import cn.pelbedex.xczxapp.db.DBHelper;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.listener.OnScrollChangedCallback;
import cn.pelbedex.xczxapp.listener.WebViewCallback;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.TimeUtil;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.CusPtrClassicFrameLayout;
import cn.pelbedex.xczxapp.widget.MyWebView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 彩色新闻各tab fragment
 */
public class ColorNewsFragment extends BaseFragment {

    private LinearLayout errorLayout;
    private CusPtrClassicFrameLayout ptr;
    private MyWebView webView;
    private JavaScriptObject javaScriptObject;

    // tab加载链接
    private String url = "";
    private String currentUrl = "";
    // 是否可以下拉
    private boolean isDown = true;
    private DBHelper dbHelper = null;
    private List<Tag> foundTags = null;
    private int currentPosition = 0;
    private long currentTime = 0;

    /**
     * Receives progress updates; it stays null when there is no parent or the parent is of another
     * type, and progress is then dropped.
     */
    private TabLayoutFragment tabLayoutFragment = null;

    /**
     * Latest vertical scroll offset of the page, written by the scroll callback and read by the
     * touch listener, so the no-intercept region shrinks as the page scrolls up.
     */
    private int offY = 0;

    /**
     * The raw value from the arguments; 0 switches the no-intercept region off, otherwise the
     * touch listener rescales it to the screen before use.
     */
    private int swipe = 0;// 可以滑动的视图高度

    /**
     * Screen Y taken as the top of the page content (status bar + action bar + 10dp); it is
     * subtracted from raw touch Y and set once in onCreate.
     */
    private int startY = 0;

    private int actionBarHeight = 0;
    private int statusBarHeight = 0;

    /**
     * Set by onReceivedError and cleared only by updateData, so an error view stays up until the
     * next refresh.
     */
    private boolean isError = false;

    /**
     * 创建fragment
     *
     * @param url
     * @param position
     * @param swipe    从头到this.swipe区域内，webview不拦截事件
     * @param isDown   是否可以下拉
     * @return
     */
    public static ColorNewsFragment newInstance(String url, int position, int swipe, boolean isDown) {
        // initView reads these keys back; a fragment created without these arguments gets a null
        // bundle there and fails.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("position", position);
        bundle.putInt("swipe", swipe);
        bundle.putBoolean("isDown", isDown);
        ColorNewsFragment fragment = new ColorNewsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static final int BANNER = 430;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent of another type throws ClassCastException, which is caught and leaves the field
        // null; no parent casts null and also leaves it null.
        try {
            tabLayoutFragment = (TabLayoutFragment) this.getParentFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper = new DBHelper(getActivity());

        TypedValue tv = new TypedValue();
        // If the theme does not define actionBarSize, actionBarHeight stays 0 and startY counts
        // only the status bar and the 10dp margin.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getActivity().getResources().getDisplayMetrics());
        }
        statusBarHeight = Utils.getStatusBarHeight(getActivity());
        // Example: status bar 72px, action bar 168px and 10dp at density 3 (30px) give startY 270.
        startY = Utils.dip2px(getActivity(), 10) + actionBarHeight + statusBarHeight;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(getActivity());
        // The inflated view is kept across view recreation and must be detached from its old
        // parent before it is returned, because a view can have only one parent; initView
        // therefore runs only on first inflation.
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
        // Pauses and resumes the page's extra processing together with the fragment; guarded
        // because webView is assigned only in initView.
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
        url = bundle.getString("url");
        currentPosition = bundle.getInt("position");
        swipe = bundle.getInt("swipe");
        isDown = bundle.getBoolean("isDown", true);
        if (rootView != null) {
            ptr = (CusPtrClassicFrameLayout) rootView.findViewById(R.id.new_webpage_ptr);
            webView = (MyWebView) rootView.findViewById(R.id.new_webpage_webview);
            errorLayout = (LinearLayout) rootView.findViewById(R.id.new_webpage_error);
            // Hidden until a load reports an error.
            errorLayout.setVisibility(View.GONE);
            // wv设置
            webView.setWebViewCallback(new WebViewCallback() {
                @Override
                public void onFinished(WebView view, String url) {
                    // Visibility is chosen from isError rather than always showing the page, so a
                    // load that reported an error keeps the error layout when it finishes.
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
                    if (tabLayoutFragment != null) {
                        tabLayoutFragment.updateProgress(newProgress);
                    }
                }
            });

            webView.setScrollChangedCallback(new OnScrollChangedCallback() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    offY = t;
                }
            });

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (swipe != 0) {
                        // Converts swipe to on-screen pixels by screen width: below 720 it is
                        // passed through px2dip, at exactly 720 it is used as is, and above 720 it
                        // is scaled by height/width. Example: 300 on a 1080x1920 screen gives
                        // 300*1920/1080 = 533 after integer division.
                        int swipeHeight = Utils.getScreenWidth(getActivity()) < 720 ? Utils.px2dip(getActivity(), swipe) : Utils.getScreenWidth(getActivity()) == 720 ? swipe : swipe * Utils.getScreenHeight(getActivity()) / Utils.getScreenWidth(getActivity());

                        float y = motionEvent.getRawY();
                        // Makes the touch position relative to the page top. Example: rawY 500
                        // with startY 270 gives tempY 230.
                        int tempY = (int) (y - startY);
                        // The part of the no-intercept region still on screen. Example:
                        // swipeHeight 533 with offY 200 leaves areaY 333, so tempY 230 falls
                        // inside it.
                        int areaY = (swipeHeight - offY);
                        Logcat.I("========OnTouchListener========\nswipeHeight=" + swipeHeight + "\ntempY=" + tempY + "\noffY=" + offY + "\n滑动区域=" + areaY);
                        // The decision is made only on ACTION_DOWN and holds for the rest of the
                        // gesture; inside the region, ancestors are asked not to intercept, so the
                        // page itself gets horizontal and vertical drags.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            if (tempY < areaY) {
                                webView.requestDisallowInterceptTouchEvent(true);
                            } else {
                                webView.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    } else {
                        // With no swipe height every touch may be intercepted by ancestors as
                        // usual.
                        webView.requestDisallowInterceptTouchEvent(false);
                    }
                    // Returning false lets the WebView handle the event normally after the
                    // intercept request.
                    return false;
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

            // Pull distance is damped by 1.7, refresh needs 1.2 header heights, and it fires on
            // release rather than on crossing the threshold; the header stays visible while
            // refreshing.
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

    private String getBuleTags() {
        String buleTag = "";
        String historyTags = "";
        if (dbHelper != null) {
            foundTags = dbHelper.sortTagList();
            if (foundTags != null && foundTags.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < foundTags.size(); i++) {
                    Tag t = foundTags.get(i);
                    String name = t.getTag();
                    int count = t.getCount();
                    String lable = name + "@" + count;
                    if (i == foundTags.size() - 1) {
                        sb.append(lable);
                    } else {
                        sb.append(lable).append("|");
                    }
                }
                buleTag = sb.toString();
            }
            List<NewsHistory> history = dbHelper.queryDaysHistory(TimeUtil.getPastData(7), TimeUtil.getCurrentData());
            if (history != null && history.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < history.size(); i++) {
                    NewsHistory h = history.get(i);
                    String id = h.getNewsid();
                    if (i == history.size() - 1) {
                        sb.append(id);
                    } else {
                        sb.append(id).append("|");
                    }
                }
                historyTags = sb.toString();
            }
        }
        return url.contains("?") ? "&tags=" + buleTag + "&idlist=" + historyTags : "?tags=" + buleTag + "&idlist=" + historyTags;
    }

}
