/*
 * Hosts a full-screen web page in a MyWebView and connects the page's JavaScript to native
 * actions. onCreate reads the Intent extras and config values into fields, and initView wires the
 * views, the JavaScriptObject bridge (exposed as "Blink"), the load and error callbacks, swipe
 * handling and fullscreen video, then loads url. The page calls back through the bridge
 * interfaces. setDocInfo records reading history in DBHelper, loginNotice starts a user-info POST
 * handled by httpListener, and bindAccount runs UMShareAPI authorization that opens a second
 * WebPageActivity for result. closePage, toChannel and logoutNotice return results to the caller.
 * After onDestroy, webView is null, so the later callbacks check it before use.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.home.NewMainActivity;
import cn.pelbedex.xczxapp.activity.shot.ScreenshotActivity;
import cn.pelbedex.xczxapp.base.BaseSwipeBackActivity;
import cn.pelbedex.xczxapp.bean.ImageHistory;
import cn.pelbedex.xczxapp.bean.LoginState;
import cn.pelbedex.xczxapp.bean.NewsHistory;
import cn.pelbedex.xczxapp.bean.Refresh;
import cn.pelbedex.xczxapp.bean.Safedomain;
import cn.pelbedex.xczxapp.bean.Tag;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.bean.WzHistory;
import cn.pelbedex.xczxapp.db.DBHelper;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.listener.ShotCallback;
import cn.pelbedex.xczxapp.listener.WebViewCallback;
import cn.pelbedex.xczxapp.listener.WebviewCustomViewListener;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Screenshot;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.TimeUtil;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.CustomShare;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.MyWebView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.net.URLEncoder;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each JavaScriptObject callback interface listed here is registered with the bridge in initView,
 * so calls from page script land in the matching overrides below.
 */
public class WebPageActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        JavaScriptObject.setDocInfoCallBack,
        JavaScriptObject.loginNoticeCallBack,
        JavaScriptObject.logoutNoticeCallBack,
        JavaScriptObject.bindAccountCallBack,
        JavaScriptObject.closePageCallBack,
        JavaScriptObject.reloadPageCallBack,
        JavaScriptObject.toChannelCallBack,
        JavaScriptObject.ShareCallBack,
        JavaScriptObject.OpenSelfCallBack,
        JavaScriptObject.SwitchRightSlipCallBack {
    /**
     * url is the page currently shown. openSelf replaces it, and the Refresh event, request code
     * 30014, the share button and the screenshot all reuse it. setDocInfo and the share button
     * overwrite title.
     */
    private String url = "", title = "", navTitle = "";
    /**
     * Defaults to -1 when the extra is missing. It is stored in history rows and passed to
     * CustomShare, and openSelf shows the share button only when it becomes 0.
     */
    private int shareFlag = -1;
    /**
     * Description used when sharing. setDocInfo replaces it with the decoded intro that the page
     * reports.
     */
    private String intro = "";
    /**
     * When true, leaving by the toolbar, back key or swipe opens NewMainActivity before finishing
     * instead of only finishing.
     */
    private boolean fromWelcome = false;
    /**
     * Passed to webView.setTarget before loading. It defaults to 1, and the binding page started
     * from authListener uses 0.
     */
    private int target = 1;//加载方式
    /**
     * Together with the first-run preference, this decides whether the guide overlay appears in
     * initView.
     */
    private boolean fromMain = false;//是否从主页跳转过来
    private AnimationDrawable animationDrawable;
    /**
     * Gates both the base class swipe-back and the touch handler in setTouchListener. Page script
     * can toggle it through switchRightSlipNotice.
     */
    private boolean swipeBackEnable = true;//是否可以右滑退出
    private MyWebView webView;
    private LinearLayout errorLayout, navLayout, loadLayout;
    private ImageView ivLoad, ivGuide;
    private FrameLayout fullView;
    /**
     * Handed to webView.setIntercept in initView before the first load.
     */
    private boolean intercept = true;

    /**
     * Created in onCreate. It is used only by setDocInfo and insertTags to write history and tag
     * rows.
     */
    private DBHelper dbHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpage);
        EventBus.getDefault().register(this);
        // Minimum rightward travel that closes the page in the touch handler. For example, a
        // screen 1080 px wide needs more than 360 px.
        MINX = Utils.getScreenWidth(this) / 3;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // When configBean is present, the user-info endpoint and safedomain come from it. Any
        // exception in the getter chain leaves the field defaults in place.
        if (configBean != null) {
            try {
                getUserInfo_url = configBean.getUcenterBean().getSynGetuserApiBean().getValue();
                safedomain = configBean.getSafedomain();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Shown and closed by authListener around a third-party authorization, and not cancellable
        // by touching outside it.
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dbHelper = new DBHelper(this);
        // getStringExtra returns null for a missing key, so absent extras replace the "" defaults
        // with null.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        navTitle = getIntent().getStringExtra("navTitle");
        Logcat.I("====传入的标题====" + title);
        shareFlag = getIntent().getIntExtra("shareFlag", -1);
        intro = getIntent().getStringExtra("intro");

        fromWelcome = getIntent().getBooleanExtra("fromWelcome", false);
        target = getIntent().getIntExtra("target", 1);
        fromMain = getIntent().getBooleanExtra("fromMain", false);
        swipeBackEnable = getIntent().getBooleanExtra("swipeBackEnable", true);
        intercept = getIntent().getBooleanExtra("intercept", true);
        // Applies the swipe setting from the Intent before any view is built.
        setSwipeBackEnable(swipeBackEnable);
        initToolBar(navTitle);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        // The share button starts visible whatever shareFlag is. Only openSelf hides it later.
        ivRight.setVisibility(View.VISIBLE);
        // Runs last because initView ends by loading url and reads target, intercept and fromMain,
        // which must already be set from the Intent.
        initView();
    }

    @Override
    protected void onResume() {
        // resumeTimers undoes the process-wide pauseTimers issued in onPause. isPause is read by
        // audioFocusChangeListener.
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        isPause = false;
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (webView != null) {
        }
    }

    @Override
    protected void onPause() {
        // Pauses the page and the WebView JavaScript timers while the activity is not in the
        // foreground.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Loading about:blank and stopping first halts the page's scripts and media before
        // destroy. Nulling the field makes the later bridge, event and result handlers skip the
        // view.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        // Releases the share SDK held for this activity and pairs the EventBus unregister with the
        // register in onCreate.
        UMShareAPI.get(this).release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mAudioManager != null) {
        }
    }

    /**
     * The order matters. Views are found first, then the loading animation, guide, bridge, load
     * callbacks, touch and fullscreen listeners are set, and only then is url loaded, so no page
     * event arrives before its handler exists.
     */
    private void initView() {
        fullView = (FrameLayout) findViewById(R.id.activity_webpage_full);
        navLayout = (LinearLayout) findViewById(R.id.activity_webpage_nav);
        ivGuide = (ImageView) findViewById(R.id.webpage_guide);
        webView = (MyWebView) findViewById(R.id.activity_webpage_webview);
        loadLayout = (LinearLayout) findViewById(R.id.activity_webpage_load_layout);
        ivLoad = (ImageView) findViewById(R.id.activity_webpage_load);
        errorLayout = (LinearLayout) findViewById(R.id.activity_webpage_error);
        // Sets the loading image to a third of the screen width, with wrap-content height.
        Utils.setLayout(ivLoad, Utils.getScreenWidth(this) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cast needs the ImageView's drawable in the layout to be an AnimationDrawable, or it
        // throws ClassCastException.
        animationDrawable = (AnimationDrawable) ivLoad.getDrawable();
        animationDrawable.start();
        navLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // The guide shows only on the first visit when arriving from the main screen. Tapping it
        // clears the flag in onClick.
        boolean isFirst = SharedPreferencesTools.isFirst(this, "sp_first_detail_key");
        if (isFirst && fromMain) {
            ivGuide.setVisibility(View.VISIBLE);
            ivGuide.setOnClickListener(this);
        } else ivGuide.setVisibility(View.GONE);
        if (webView != null) {
            webView.setIntercept(intercept);
        }
        // The same activity fills every callback role. Page script reaches these methods as
        // window.Blink.
        javaScriptObject = new JavaScriptObject(this, webView);
        javaScriptObject.setSetDocInfoCallBack(this);
        javaScriptObject.setLoginNoticeCallBack(this);
        javaScriptObject.setLogoutNoticeCallBack(this);
        javaScriptObject.setBindAccountCallBack(this);
        javaScriptObject.setClosePageCallBack(this);
        javaScriptObject.setReloadPageCallBack(this);
        javaScriptObject.setToChannelCallBack(this);
        javaScriptObject.setShareCallBack(this);
        javaScriptObject.setOpenSelfCallBack(this);
        javaScriptObject.setSwitchRightSlipCallBack(this);
        webView.addJavascriptInterface(javaScriptObject, "Blink");
        webView.setTarget(target);
        // onReceivedError sets isError during a load, and onFinished uses it to choose the error
        // layout or the page. onFinished then resets isError so the next load starts clean.
        webView.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onFinished(WebView webView, String url) {
                Logcat.I("-------加载完成之后的地址------------" + url);
                if (isError) {
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.GONE);
                }
                isError = false;
                try {
                    // After each finished load, calls the page's bridgeImpl.onPageFinish with a
                    // string of the form android,<Utils.getVersion value>. A failure here is
                    // caught so the visibility changes above still stand.
                    String json = "android," + Utils.getVersion(WebPageActivity.this);
                    webView.loadUrl("javascript:bridgeImpl.onPageFinish('" + json + "');");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logcat.I("-----onPageFinish---Exception-----");
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the page at once, without waiting for onFinished, and records the error
                // for it.
                isError = true;
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                loadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        setTouchListener();
        // Fullscreen custom views (such as HTML video) force landscape and fullscreen and hide the
        // page and toolbar. If one is already showing, the new one is declined through its
        // callback, so only one is hosted in fullView at a time.
        webView.setWebviewCustomViewListener(new WebviewCustomViewListener() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                webView.setVisibility(View.GONE);
                navLayout.setVisibility(View.GONE);
                if (xCustomView != null) {
                    callback.onCustomViewHidden();
                } else {
                    fullView.addView(view);
                    xCustomView = view;
                    xCustomViewCallback = callback;
                    fullView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideCustomView() {
                // Runs only while a custom view is held. It restores portrait, clears the
                // fullscreen and no-limits window flags, and detaches the view. It then tells the
                // stored callback the view is hidden and shows the page again.
                if (xCustomView != null) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    Window window = WebPageActivity.this.getWindow();
                    window.setAttributes(lp);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    xCustomView.setVisibility(View.GONE);
                    navLayout.setVisibility(View.VISIBLE);
                    fullView.removeView(xCustomView);
                    xCustomView = null;
                    fullView.setVisibility(View.GONE);
                    xCustomViewCallback.onCustomViewHidden();
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The first load, issued only after every listener above is in place.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left:
                if (fromWelcome) goMainActivity();
                else finish();
                break;
            case R.id.toolbar_right:
                //分享
                String shareUrl = url;
                if (webView != null) {
                    if (webView.getUrl() != null) shareUrl = webView.getUrl();
                    title = webView.getTitle();
                }
                // Clears any earlier screenshot. shotCallback lets the share panel request a new
                // one through onShot.
                ScreenshotActivity.shotBitmap = null;
                CustomShare customShare = new CustomShare(this, title, intro, "", shareUrl, shareFlag);
                if (customShare != null) {
                    customShare.openShare();
                    customShare.setWebView(webView);
                    customShare.setShotCallback(shotCallback);
                }
                break;
            case R.id.webpage_guide:
                // Stores the first-run key as false so the guide never shows again.
                SharedPreferencesTools.setIsFirst(this, "sp_first_detail_key", false);
                if (ivGuide.getVisibility() == View.VISIBLE) {
                    ivGuide.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a fullscreen custom view and consumes the key. Otherwise, when
        // fromWelcome is set, it opens the main screen and still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            }
            if (fromWelcome) goMainActivity();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setDocInfo(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                String id = jsonObject.getString("id");
                // title and intro are replaced before any database check, so sharing uses them
                // even when no history row is written.
                title = Utils.decodeBase64(jsonObject.getString("title"));
                final String tag = Utils.decodeBase64(jsonObject.getString("tags"));
                String picUrl = jsonObject.getString("prePicUrl");
                // The history row is stamped with the local time formatted as MM-dd HH:mm.
                String showTime = TimeUtil.getCurrentData("MM-dd HH:mm");
                String sourceFlag = jsonObject.getString("sourceFlag");
                intro = Utils.decodeBase64(jsonObject.getString("intro"));
                if (dbHelper != null) {
                    // sourceFlag picks the table: "yx" for image history, "xw" for news and "wz"
                    // for the third kind. Any other value stores nothing.
                    if ("yx".equals(sourceFlag)) {
                        ImageHistory imageHistory = dbHelper.queryImage(id);
                        // Only the first visit per id is recorded. Its tags are counted before the
                        // title check, so they are stored even when the title is rejected.
                        if (imageHistory == null) {
                            insertTags(tag);
                            // Rows are skipped when the decoded title is empty or contains "{".
                            if (title != null && !TextUtils.isEmpty(title) && !title.contains("{")) {
                                ImageHistory history = new ImageHistory();
                                history.setId(null);
                                history.setNewsid(id);
                                history.setUrl(url);
                                history.setTitle(title);
                                history.setTag(tag);
                                history.setPicUrl(picUrl);
                                history.setShowTime(showTime);
                                history.setShareFlag(shareFlag);
                                dbHelper.insetImage(history);
                            }
                        }
                    } else if ("xw".equals(sourceFlag)) {
                        NewsHistory newsHistory = dbHelper.queryNewsHistory(id);
                        if (newsHistory == null) {
                            insertTags(tag);
                            if (title != null && !TextUtils.isEmpty(title) && !title.contains("{")) {
                                NewsHistory history = new NewsHistory();
                                history.setId(null);
                                history.setNewsid(id);
                                history.setUrl(url);
                                history.setTitle(title);
                                history.setTag(tag);
                                history.setPicUrl(picUrl);
                                history.setShowTime(showTime);
                                history.setShareFlag(shareFlag);
                                dbHelper.insertNews(history);
                            }
                        }
                    } else if ("wz".equals(sourceFlag)) {
                        WzHistory wzHistory = dbHelper.queryWzHistory(id);
                        if (wzHistory == null) {
                            insertTags(tag);
                            if (title != null && !TextUtils.isEmpty(title) && !title.contains("{")) {
                                WzHistory history = new WzHistory();
                                history.setId(null);
                                history.setNewsid(id);
                                history.setUrl(url);
                                history.setTitle(title);
                                history.setTag(tag);
                                history.setPicUrl(picUrl);
                                history.setShowTime(showTime);
                                history.setShareFlag(shareFlag);
                                dbHelper.insertWz(history);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertTags(final String tag) {
        // Splits on commas and sends each non-empty piece without "{" to insertOrUpdateTag with
        // count 1. For example, "a,,b{c,d" stores "a" and "d".
        if (tag != null && !TextUtils.isEmpty(tag)) {
            final String[] split = tag.split(",");
            for (int i = 0; i < split.length; i++) {
                String sTag = split[i];
                if (sTag != null && !TextUtils.isEmpty(sTag) && !sTag.contains("{")) {
                    Tag tagBean = new Tag();
                    tagBean.setTag(sTag);
                    tagBean.setCount(1);
                    if (dbHelper != null) {
                        dbHelper.insertOrUpdateTag(tagBean);
                    }
                }
            }
        }
    }

    @Override
    public void loginNotice(String info) {
        try {
            // getCurrentFocus() returns null when nothing has focus. The catch keeps the resulting
            // exception from stopping the login flow below.
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logcat.I("=======loginNotice=========");
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                // step and sign go into fields that getUserInfo sends and httpListener later uses
                // to decide how to close. saveSign is read but only logged.
                step = jsonObject.getInt("step");
                sign = jsonObject.getString("sign");
                boolean saveSign = jsonObject.getBoolean("saveSign");
                Logcat.I("=======回退的页面数=====" + step + saveSign);
                getUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logoutNotice(String info) {
        Logcat.I("===============");
        SharedPreferencesTools.cleanSpUser(this);
        Intent intent = new Intent();
        intent.putExtra("step", 2);
        intent.putExtra("toLogin", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void bindAccount(String json) {
        Logcat.I("======bindAccount========" + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                String type = object.getString("type");
                SHARE_MEDIA platform = null;
                // Maps "wx" and "qq" to share platforms. getPlatformInfo starts authorization, and
                // its outcome arrives in authListener after onActivityResult forwards the SDK
                // result.
                if ("wx".equals(type)) platform = SHARE_MEDIA.WEIXIN;
                else if ("qq".equals(type)) platform = SHARE_MEDIA.QQ;
                UMShareAPI.get(this).getPlatformInfo(this, platform, authListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void closePage(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                int step = jsonObject.getInt("step");
                Logcat.I("====closePage=WebPageActivity==回退的页面数=====" + step);
                if (step == 1) {
                    finish();
                } else if (step == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("step", step);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns swipe-back off while the window is fullscreen.
     */
    private void setFullScreen() {
        setSwipeBackEnable(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Removes the fullscreen flag through the window attributes and clears FLAG_LAYOUT_NO_LIMITS.
     * It re-enables swipe-back without consulting swipeBackEnable.
     */
    private void quitFullScreen() {
        setSwipeBackEnable(true);
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Window window = getWindow();
        window.setAttributes(attrs);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public boolean inCustomView() {
        // True from onShowCustomView until onHideCustomView clears xCustomView.
        return (xCustomView != null);
    }

    public void hideCustomView() {
        // Delegates to the WebView. onKeyDown calls this while a custom view is showing.
        if (webView != null)
            webView.hideCustomView();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (swipeBackEnable) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        moveDistanceX = event.getX() - downX;
                        moveDistanceY = event.getY() - downY;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (moveDistanceX > MINX) {
                            //向右滑动
                            if (fromWelcome)
                                goMainActivity();
                            else finish();
                        }
                    }
                }
                return false;
            }
        });
    }

    private void goMainActivity() {
        // Starts the main screen and then finishes this page, so back does not return here.
        Intent intent = new Intent(this, NewMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the screen on in landscape, the orientation used for fullscreen video, and drops
        // that flag back in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets every result first so bindAccount's authorization can complete in
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 30013 is the request code of the binding page started by authListener. When it returns
        // OK, this page closes too. 30014 with OK reloads the current url.
        if (requestCode == 30013 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 30014 && resultCode == RESULT_OK) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else if (requestCode == 800) {
            if (webView != null && webView.uploadMessage != null) {
                webView.uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                webView.uploadMessage = null;
            }
        } else if (requestCode == 801) {
            // 801 serves the single-Uri callback. It is null when there is no data or the result
            // is not OK.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (webView != null && webView.mUploadMessage != null) {
                webView.mUploadMessage.onReceiveValue(result);
                webView.mUploadMessage = null;
            }
        }
    }

    private ProgressDialog dialog;
    private JavaScriptObject javaScriptObject;
    private Safedomain safedomain = null;

    private InputMethodManager inputMethodManager;

    /**
     * sign comes from loginNotice or, during binding, from stored preferences. getUserInfo posts
     * it and httpListener saves it into UserInfo.
     */
    private String unionid = "", openid = "", sign = "", nickName = "";
    /**
     * Read from configBean in onCreate and stays "" when that fails. getUserInfo posts to it.
     */
    private String getUserInfo_url = "";

    /**
     * Touch state for setTouchListener. MINX is set in onCreate from the screen width.
     */
    private float downX = 0, downY = 0, moveDistanceX = 0, moveDistanceY = 0;
    private int MINX = 0;//向右滑动的最小距离
    /**
     * Kept in step with onResume and onPause so the audio focus listener knows whether the page is
     * in the background.
     */
    private boolean isPause = false;
    private AudioManager mAudioManager;

    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                try {
                    UserInfo userInfo;
                    JSONObject object = new JSONObject(result);
                    String state = object.getString("code");
                    String msg = object.getString("msg");
                    String userId = null;
                    String userName = null;
                    String phone;
                    String realName;
                    String nickName;
                    String avatar;
                    String avatarMedium;
                    String avatarSmall;
                    String qm;
                    switch (what) {
                        case 34:
                            if (state.equals("yes")) {
                                userInfo = new UserInfo();
                                JSONObject rectObj = object.getJSONObject("rect");
                                JSONObject userObj = rectObj.getJSONObject("user");
                                JSONObject userinfoObj = rectObj.getJSONObject("userinfo");
                                userId = userObj.getString("userid");
                                userName = userObj.getString("username");
                                phone = userObj.getString("phone");
                                realName = userinfoObj.getString("realname");
                                nickName = userinfoObj.getString("nickname");
                                avatar = userinfoObj.getString("avatar1");
                                avatarMedium = userinfoObj.getString("avatarmedium1");
                                avatarSmall = userinfoObj.getString("avatarsmall1");
                                qm = userinfoObj.getString("sign");
                                userInfo.setSign(sign);
                                userInfo.setUserId(userId);
                                // The account is not in the response and is taken from stored
                                // preferences.
                                userInfo.setAccount(SharedPreferencesTools.getXczxUserValue(WebPageActivity.this, "sp_user_account"));
                                userInfo.setUserName(userName);
                                userInfo.setPhone(phone);
                                userInfo.setRealName(realName);
                                userInfo.setNickName(nickName);
                                userInfo.setAvatar(avatar);
                                userInfo.setAvatarmedium(avatarMedium);
                                userInfo.setAvatarsmall(avatarSmall);
                                userInfo.setQm(qm);
                                SharedPreferencesTools.setXczxUserValue(WebPageActivity.this, userInfo);
                                EventBus.getDefault().post(new LoginState(0));
                                if (step == 1) {
                                    finish();
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("step", step);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                MyToast.show(WebPageActivity.this, msg);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.show(WebPageActivity.this, "修改失败");
                }
            } else {
                MyToast.show(WebPageActivity.this, "修改失败");
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }
    };

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            Logcat.I("授权成功");
            // Builds the binding page address from openid, unionid, type, sign, the URL-encoded
            // nickname and the device IMEI. It opens that page in a new WebPageActivity with
            // target 0 for request code 30013. type stays "wx" unless the platform is QQ.
            if (data != null) {
                unionid = data.get("unionid");
                openid = data.get("openid");
                nickName = data.get("name");
                sign = SharedPreferencesTools.getXczxUserValue(WebPageActivity.this, "sp_user_sign");
                Logcat.I("授权成功\nunionid=" + unionid + "\nopenid=" + openid);
                String type = "wx";
                Intent intent = new Intent(WebPageActivity.this, WebPageActivity.class);
                if (platform == SHARE_MEDIA.WEIXIN) {
                    intent.putExtra("title", "微信绑定");
                    type = "wx";
                } else if (platform == SHARE_MEDIA.QQ) {
                    intent.putExtra("title", "QQ绑定");
                    type = "qq";
                }
                String url = "https://u.portal.example/OcApi/login.php?action=synUnionLogin&key=" + openid + "&unionid=" + unionid + "&type=" + type + "&sign=" + sign + "&nickname=" + URLEncoder.encode(nickName) + "&pushkey=" + Utils.getImei(WebPageActivity.this);
                Logcat.I("第三方绑定跳转页面：" + type);
                intent.putExtra("url", url);
                intent.putExtra("target", 0);
                startActivityForResult(intent, 30013);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            MyToast.show(WebPageActivity.this, "失败：" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            MyToast.show(WebPageActivity.this, "取消了");
        }
    };
    /**
     * Defaults to 1, meaning finish without a result, until loginNotice sets it.
     */
    private int step = 1;

    private void getUserInfo() {
        // POSTs sign to the configured endpoint under what 34, which httpListener switches on.
        Request<String> request = NoHttp.createStringRequest(getUserInfo_url, RequestMethod.POST);
        request.add("sign", sign);
        request(34, request, httpListener, false, false);
    }

    private ShotCallback shotCallback = new ShotCallback() {
        @Override
        public void onShot() {
            try {
                ivLeft.setVisibility(View.INVISIBLE);
                ivRight.setVisibility(View.INVISIBLE);
                ScreenshotActivity.shotBitmap = Screenshot.takeScreenShot(WebPageActivity.this);
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
                if (ScreenshotActivity.shotBitmap != null) {
                    Intent intent = new Intent(WebPageActivity.this, ScreenshotActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else MyToast.show(WebPageActivity.this, "截屏失败");
            } catch (Exception e) {
                e.printStackTrace();
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
                MyToast.show(WebPageActivity.this, "截屏失败");
            }
        }
    };
    private boolean isFirst = true;
    /**
     * The fullscreen custom view and its callback, held between onShowCustomView and
     * onHideCustomView.
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;

    private void addImageClickListner() {
        // 给图片和页面添加触摸事件
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  "
                + "{    objs[i].ontouchmove=function(e)      { " + " var _x=e.touches[0].pageX;var _y=e.touches[0].pageY; "
                + "       window.Blink.closetouch(_x, _y);     }"
                + "  }"
                + "var objs = $('body'); "
                + "for(var i=0;i<objs.length;i++)  "
                + "{    objs[i].ontouchstart=function(e)      { " + " var _x=e.touches[0].pageX;var _y=e.touches[0].pageY; "
                + "       window.Blink.opentouch(_x, _y);     }"
                + "  }"
                + "})()");
    }

    /**
     * Set by onReceivedError and cleared in onFinished after it chooses which layout to show.
     */
    private boolean isError = false;

    @Override
    public void reload(String json) {
        // Bridge calls arrive off the UI thread, so the reload is posted to the WebView.
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    }

    @Override
    public void toChannel(String json) {
        Intent intent = new Intent();
        intent.putExtra("json", json);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void shareAction(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                String shareTitle = object.getString("shareTitle");
                String shareContent = object.getString("shareContent");
                String shareImage = object.getString("shareImage");
                String shareUrl = object.getString("shareUrl");
                CustomShare customShare = new CustomShare(this, shareTitle, shareContent, shareImage, shareUrl, 0);
                if (customShare != null) {
                    customShare.openShare();
                    customShare.setWebView(webView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openSelf(String json) {
        if (!TextUtils.isEmpty(json)) {
            if (webView == null) return;
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject obj = jsonObject.getJSONObject("data");
                String title = Utils.decodeBase64(obj.getString("pageTitle"));
                url = obj.getString("pageUrl");
                shareFlag = obj.getInt("noShareFlag");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
                if (!TextUtils.isEmpty(title)) {
                    tvCenterTitle.setText(title);
                } else {
                    // The load is only posted, so getTitle still returns the previous page's title
                    // at this point.
                    tvCenterTitle.setText(webView.getTitle());
                }
                // The share button is shown only when noShareFlag is 0.
                if (shareFlag == 0) ivRight.setVisibility(View.VISIBLE);
                else ivRight.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(Refresh refresh) {
        Logcat.I("------是否需要刷新webview--refresh=" + refresh.getRefresh() + "---url=" + url);
        if (webView != null && !TextUtils.isEmpty(url) && refresh.getRefresh() == 1) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void switchRightSlipNotice(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                String operate = object.getString("operate");
                if ("on".equals(operate)) {
                    swipeBackEnable = true;
                } else if ("off".equals(operate)) {
                    swipeBackEnable = false;
                }
                setSwipeBackEnable(swipeBackEnable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void requestAudioFocus() {
        // Requests transient focus on the music stream. The result is only logged.
        int result = mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logcat.I("audio focus been granted");
        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // While the page is paused, a permanent focus loss triggers a new focus request.
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logcat.I("focusChange: " + focusChange);
            if (isPause) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    requestAudioFocus();
                }
            }
        }
    };
}
