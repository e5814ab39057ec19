/*
 * Hosts an X5 web page with a toolbar, a share button, loading and error layers and a first-visit
 * guide, and exposes a JavaScript object named "Blink" whose callbacks route page requests back
 * into this activity. initView reads the intent extras and wires the load callbacks, and
 * initWebView then configures the settings and loads the start url; X5Callback switches between
 * the loading, error and page views as each load ends. Page scripts can record reading history and
 * tags in the local database, start login (which fetches the user profile by sign and stores it in
 * preferences), log out, bind an account through Umeng authorization, share, reload, or load a new
 * page in place. Several handlers finish the activity with a result that carries a "step" count or
 * raw JSON for the caller, and fields such as url, step and sign link handlers that run at
 * different times.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.home.NewMainActivity;
import cn.pelbedex.xczxapp.activity.shot.ScreenshotActivity;
import cn.pelbedex.xczxapp.base.BaseSwipeBackActivity;
import cn.pelbedex.xczxapp.bean.ImageHistory;
import cn.pelbedex.xczxapp.bean.NewsHistory;
import cn.pelbedex.xczxapp.bean.Tag;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.bean.WzHistory;
import cn.pelbedex.xczxapp.db.DBHelper;
import cn.pelbedex.xczxapp.javascript.X5JavaScriptObject;
import cn.pelbedex.xczxapp.listener.ShotCallback;
import cn.pelbedex.xczxapp.listener.X5Callback;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Screenshot;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.TimeUtil;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.CustomShare;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.X5WebView;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every X5JavaScriptObject callback interface, so one activity instance serves as the
 * target of all the callbacks registered in initWebView.
 */
public class BrowserActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        X5JavaScriptObject.setDocInfoCallBack, X5JavaScriptObject.loginNoticeCallBack,
        X5JavaScriptObject.logoutNoticeCallBack, X5JavaScriptObject.bindAccountCallBack,
        X5JavaScriptObject.closePageCallBack, X5JavaScriptObject.reloadPageCallBack,
        X5JavaScriptObject.toChannelCallBack, X5JavaScriptObject.ShareCallBack, X5JavaScriptObject.OpenSelfCallBack {

    private X5WebView webView;
    private X5JavaScriptObject javaScriptObject;
    private LinearLayout errorLayout, loadLayout;
    private ImageView ivLoad, ivGuide;
    private AnimationDrawable animationDrawable;
    private ProgressDialog dialog;
    private InputMethodManager inputMethodManager;

    /**
     * Page to load; set from the "url" extra, replaced by openSelf, and reused by reloads, history
     * rows, screenshots and sharing. It is null if the extra is absent.
     */
    private String url = "";
    // X5浏览器传入的分享的标题
    private String title = "";
    /**
     * Toolbar title taken from the "navTitle" extra and handed to initToolBar.
     */
    private String navTitle = "";
    /**
     * Share flag from the intent, defaulting to -1; openSelf overwrites it and shows the share
     * button only when it is 0. It is also stored with each history row.
     */
    private int shareFlag = -1;
    private String intro = "";
    /**
     * When true, leaving by the back arrow, swipe or back key opens NewMainActivity before
     * finishing.
     */
    private boolean fromWelcome = false;
    private String unionid = "";
    private String openid = "";
    private String sign = "";
    private String nickName = "";
    private String getUserInfo_url = "";
    /**
     * Page count sent by loginNotice; httpListener finishes plainly when it is 1 and otherwise
     * returns it as the "step" result.
     */
    private int step = 1;
    private int target = 1;
    private boolean isFirst = true;
    private boolean fromMain = false;
    /**
     * Set by onReceivedError and read once in onFinished, which then clears it so the next load
     * starts without a stale error.
     */
    private boolean isError = false;

    // 数据库操作
    private DBHelper dbHelper;
    private boolean swipeBackEnable = true;
    /**
     * Touch-down point and running drag distance used by setTouchListener to detect a swipe to the
     * right.
     */
    private float downX = 0;
    private float downY = 0;
    private float moveDistanceX = 0;
    private float moveDistanceY = 0;
    /**
     * Swipe threshold in pixels, one third of the screen width, set in initView.
     */
    private int MINX = 0;
    /**
     * Passed to X5WebView.setIntercept from the "intercept" extra, default true.
     */
    private boolean intercept = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Build.VERSION.SDK is a string, so a parse failure is caught below and only skips the
            // hardware acceleration flag.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout must be set before initView looks up its views, and initView must run before
        // initWebView because initWebView uses the webView field that initView assigns.
        setContentView(R.layout.activity_browser);
        initView();
        initWebView();
    }

    @Override
    protected void onResume() {
        // Resuming the view and its timers mirrors the pause in onPause, so scripts and timers
        // stop only while the activity is in the background.
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading a blank page and stopping it before destroy lets the current page stop its
            // work before the view is torn down. The share API is released here because its auth
            // listener holds this activity.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
        }
        UMShareAPI.get(this).release();
        super.onDestroy();
    }


    private void initView() {
        // Example: on a 1080-pixel-wide screen MINX is 360, so only a rightward drag longer than
        // 360 pixels closes the page.
        MINX = Utils.getScreenWidth(this) / 3;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // configBean comes from the base class; if it is null or any link in the chain throws,
        // getUserInfo_url stays empty and the later profile request has no address.
        if (configBean != null) {
            try {
                getUserInfo_url = configBean.getUcenterBean().getSynGetuserApiBean().getValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dbHelper = new DBHelper(this);

        // getStringExtra returns null for a missing key, so url, title, navTitle and intro can be
        // null rather than the empty strings they start with.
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

        setSwipeBackEnable(swipeBackEnable);
        initToolBar(navTitle);

        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivRight.setVisibility(View.VISIBLE);

        ivGuide = (ImageView) findViewById(R.id.browser_guide);
        loadLayout = (LinearLayout) findViewById(R.id.browser_load_layout);
        ivLoad = (ImageView) findViewById(R.id.browser_load);
        errorLayout = (LinearLayout) findViewById(R.id.browser_error);
        webView = (X5WebView) findViewById(R.id.browser_webview);

        // The loading image is sized to a third of the screen width, and its frame animation
        // starts at once because the loading layer shows until the first load finishes.
        Utils.setLayout(ivLoad, Utils.getScreenWidth(this) / 3, WindowManager.LayoutParams.WRAP_CONTENT);
        animationDrawable = (AnimationDrawable) ivLoad.getDrawable();
        animationDrawable.start();
        errorLayout.setVisibility(View.GONE);

        // 首次从首页进入详情页时显示蒙板指引
        boolean isFirst = SharedPreferencesTools.isFirst(BrowserActivity.this, "sp_first_detail_key");
        if (isFirst && fromMain) {
            ivGuide.setVisibility(View.VISIBLE);
            ivGuide.setOnClickListener(this);
        } else {
            ivGuide.setVisibility(View.GONE);
        }

        if (null != webView) {
            webView.setIntercept(intercept);
        }
        // 设置WebView加载监听
        webView.setX5Callback(new X5Callback() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onFinished(WebView webView, String url) {
                // The error state chosen in onReceivedError wins here even though the load still
                // finishes; otherwise the page is shown and both overlays are hidden.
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
                    // The page is told the platform and app version, for example "android,2.1" if
                    // getVersion returns "2.1", by calling bridgeImpl.onPageFinish in the page's
                    // own script.
                    String system = "android," + Utils.getVersion(BrowserActivity.this);
                    webView.loadUrl("javascript:bridgeImpl.onPageFinish('" + system + "');");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The views are switched here at once, and isError keeps onFinished from showing
                // the page again when that failed load completes.
                isError = true;
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                loadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The swipe listener is attached before the settings so it is active from the first load.
        setTouchListener();
        WebSettings webSetting = webView.getSettings();
        // Settings favor mobile layout with zoom, DOM storage and an unbounded app cache, with the
        // cache, database and geolocation data kept in private app directories created through
        // getDir.
        webSetting.setAllowFileAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Every callback is registered before the object is exposed as "Blink" and before loadUrl,
        // so scripts on the first page can call any of them.
        javaScriptObject = new X5JavaScriptObject(this, webView);
        javaScriptObject.setSetDocInfoCallBack(this);
        javaScriptObject.setLoginNoticeCallBack(this);
        javaScriptObject.setLogoutNoticeCallBack(this);
        javaScriptObject.setBindAccountCallBack(this);
        javaScriptObject.setClosePageCallBack(this);
        javaScriptObject.setReloadPageCallBack(this);
        javaScriptObject.setToChannelCallBack(this);
        javaScriptObject.setShareCallBack(this);
        javaScriptObject.setOpenSelfCallBack(this);
        webView.addJavascriptInterface(javaScriptObject, "Blink");
        webView.loadUrl(url);

        // CookieSyncManager needs createInstance before getInstance; sync then pushes the cookie
        // store to persistent storage.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 右滑返回，监听WebView的Touch事件
     */
    private void setTouchListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the horizontal distance decides a swipe; the vertical distance is recorded
                // but not checked.
                if (swipeBackEnable == true) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        moveDistanceX = event.getX() - downX;
                        moveDistanceY = event.getY() - downY;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // moveDistanceX is positive only for a rightward drag, so leftward drags
                        // never close the page.
                        if (moveDistanceX > MINX) {
                            if (fromWelcome) {
                                goMainActivity();
                            } else {
                                finish();
                            }
                        }
                    }
                }
                // Returning false leaves every event to the WebView, so scrolling, taps and links
                // work while the swipe is tracked.
                return false;
            }
        });
    }


    /**
     * Starts the main screen and finishes this page, used when the page was opened from the
     * welcome flow, so leaving does not return to it.
     */
    private void goMainActivity(){
        Intent intent = new Intent(this, NewMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.browser_guide:
                // Clearing the preference stops the guide from showing on later visits.
                SharedPreferencesTools.setIsFirst(this, "sp_first_detail_key", false);
                if (ivGuide.getVisibility() == View.VISIBLE) {
                    ivGuide.setVisibility(View.GONE);
                }
                break;
            case R.id.toolbar_left:
                if (fromWelcome) {
                    goMainActivity();
                } else {
                    finish();
                }
                break;
            case R.id.toolbar_right:
                // 动态获取的title
                String shareUrl = url;
                if (webView != null) {
                    if (webView.getUrl() != null) shareUrl = webView.getUrl();
                    title = webView.getTitle();
                }
                // The static screenshot is cleared so ScreenshotActivity cannot get a bitmap left
                // from an earlier share; shotCallback sets a new one only if the user asks for a
                // screenshot.
                ScreenshotActivity.shotBitmap = null;
                CustomShare customShare = new CustomShare(BrowserActivity.this, title, intro,
                        "", shareUrl, shareFlag);
                if (null != customShare) {
                    customShare.openShare();
                    customShare.setX5Webview(webView);
                    customShare.setShotCallback(shotCallback);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With fromWelcome the main screen is started here, and super still runs the default
            // back handling, which finishes this activity.
            if (fromWelcome) {
                goMainActivity();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share API first, so its authorization flow is completed whatever
        // request code follows.
        UMShareAPI.get(BrowserActivity.this).onActivityResult(requestCode, resultCode, data);
        // 30013 is the request code authListener uses to open the account binding page; when that
        // page ends with RESULT_OK, this page closes too.
        if (requestCode == 30013 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 30014 && resultCode == RESULT_OK) {
            // 刷新页面
            if (null != webView) {
                // Reloads url, which is the start address or the last one set by openSelf, not
                // necessarily the page now shown.
                webView.loadUrl(url);
            }
        } else if (requestCode == 800) {
            if (null != webView) {
                // The pending file-chooser callback gets the URIs parsed from the result and is
                // then cleared, so a later chooser starts with a fresh one.
                if (null == webView.uploadMessage)
                    return;
                webView.uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                webView.uploadMessage = null;
            }
        } else if (requestCode == 801) {
            // A cancelled pick or missing data sends null, which still answers the waiting
            // callback instead of leaving it pending.
            Uri result = (null == data || resultCode != RESULT_OK) ? null : data.getData();
            if (null != webView && null != webView.mUploadMessage) {
                webView.mUploadMessage.onReceiveValue(result);
                webView.mUploadMessage = null;
            }
        }
    }

    @Override
    public void reload(String json) {
        if (null != webView) {
            // The reload is posted to the view so it runs on the view's UI thread whichever thread
            // the script callback arrives on.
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
        // The raw JSON goes back to the caller with RESULT_OK, and this page closes.
        Intent intent = new Intent();
        intent.putExtra("json",json);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void setDocInfo(String infos) {
        // Parses the page's document info: title, tags and intro are Base64-decoded, and title and
        // intro are kept in the fields used for sharing. A missing key throws JSONException and
        // nothing is saved.
        if (!TextUtils.isEmpty(infos)) {
            try {
                JSONObject obj = new JSONObject(infos);
                String id = obj.getString("id");
                title = Utils.decodeBase64(obj.getString("title"));
                String tagsValue = Utils.decodeBase64(obj.getString("tags"));
                String prePicUrl = obj.getString("prePicUrl");
                String currentData = TimeUtil.getCurrentData("MM-dd HH:mm");
                String sourceFlag = obj.getString("sourceFlag");
                intro = Utils.decodeBase64(obj.getString("intro"));

                if (null != dbHelper) {
                    // The source flag picks the history table: "yx" images, "xw" news, "wz" the
                    // third kind. Any other value saves nothing.
                    if ("yx".equals(sourceFlag)) {
                        ImageHistory imageHistory = dbHelper.queryImage(id);
                        // A row is written only when no row exists for this id, so revisiting a
                        // page neither duplicates history nor counts its tags again.
                        if (null == imageHistory) {
                            // 保存标签后插入到历史表
                            insertTags(tagsValue);

                            // A title containing "{" is treated as not filled in and no history
                            // row is written.
                            if (null != title && !TextUtils.isEmpty(title) && !title.contains("{")) {
                                ImageHistory bean = new ImageHistory();
                                // A null id lets the database assign one; newsid carries the
                                // page's own id used by the lookup above.
                                bean.setId(null);
                                bean.setNewsid(id);
                                bean.setUrl(url);
                                bean.setTitle(title);
                                bean.setTag(tagsValue);
                                bean.setPicUrl(prePicUrl);
                                bean.setShowTime(currentData);
                                bean.setShareFlag(shareFlag);
                                dbHelper.insetImage(bean);
                            }
                        }
                    } else if ("xw".equals(sourceFlag)) {
                        NewsHistory newsHistory = dbHelper.queryNewsHistory(id);
                        if (null == newsHistory) {
                            // 保存标签后插入到历史表
                            insertTags(tagsValue);

                            if (null != title && !TextUtils.isEmpty(title) && !title.contains("{")) {
                                NewsHistory bean = new NewsHistory();
                                bean.setId(null);
                                bean.setNewsid(id);
                                bean.setUrl(url);
                                bean.setTitle(title);
                                bean.setTag(tagsValue);
                                bean.setPicUrl(prePicUrl);
                                bean.setShowTime(currentData);
                                bean.setShareFlag(shareFlag);
                                dbHelper.insertNews(bean);
                            }
                        }
                    } else if ("wz".equals(sourceFlag)) {
                        WzHistory wzHistory = dbHelper.queryWzHistory(id);
                        if (null == wzHistory) {
                            // 保存标签后插入到历史表
                            insertTags(tagsValue);

                            if (null != title && !TextUtils.isEmpty(title) && !title.contains("{")) {
                                WzHistory bean = new WzHistory();
                                bean.setId(null);
                                bean.setNewsid(id);
                                bean.setUrl(url);
                                bean.setTitle(title);
                                bean.setTag(tagsValue);
                                bean.setPicUrl(prePicUrl);
                                bean.setShowTime(currentData);
                                bean.setShareFlag(shareFlag);
                                dbHelper.insertWz(bean);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将标签存入到数据库
     *
     * @param tagsValue 标签内容
     */
    private void insertTags(String tagsValue) {
        // Example: "a,b,,c{" splits into "a", "b", "" and "c{", and only "a" and "b" reach the
        // database; the empty piece and the one with "{" are skipped.
        if (null != tagsValue && !TextUtils.isEmpty(tagsValue)) {
            String[] tags = tagsValue.split(",");
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i];
                if (null != tag && !TextUtils.isEmpty(tag) && !tag.contains("{")) {
                    Tag bean = new Tag();
                    bean.setTag(tag);
                    // Each tag is passed with a count of 1; whether an existing tag is added to or
                    // replaced depends on insertOrUpdateTag.
                    bean.setCount(1);
                    if (null != dbHelper) {
                        dbHelper.insertOrUpdateTag(bean);
                    }
                }
            }
        }
    }

    @Override
    public void loginNotice(String loginInfos) {
        // 隐藏键盘
        try {
            if (inputMethodManager != null) {
                // getCurrentFocus can return null, and the resulting exception is caught so a
                // failure to hide the keyboard does not stop the login handling.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logcat.I("=======loginNotice=========");
        if (!TextUtils.isEmpty(loginInfos)) {
            try {
                JSONObject obj = new JSONObject(loginInfos);
                // step and sign are stored in fields because the profile request is asynchronous
                // and httpListener reads them when its reply arrives.
                step = obj.getInt("step");
                sign = obj.getString("sign");
                // saveSign is parsed, so a missing key fails the whole notice, but it is only
                // logged.
                boolean saveSign = obj.getBoolean("saveSign");
                Logcat.I("=======回退的页面数=====" + step + saveSign);
                // 获取用户信息并存入SP
                getUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logoutNotice(String infos) {
        Logcat.I("===============");
        // Clears the stored user, then returns step 2 with toLogin so the caller can react, and
        // closes this page.
        SharedPreferencesTools.cleanSpUser(this);
        Intent intent = new Intent();
        intent.putExtra("step", 2);
        intent.putExtra("toLogin", true);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void bindAccount(String json) {
        Logcat.I("======bindAccount========" + json);
        SHARE_MEDIA mMedia = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                String type = obj.getString("type");
                // "wx" and "qq" each select a share platform; the chosen platform and authListener
                // then drive the authorization, whose result leads to the binding page.
                if ("wx".equals(type)) {
                    mMedia = SHARE_MEDIA.WEIXIN;
                } else if ("qq".equals(type)) {
                    mMedia = SHARE_MEDIA.QQ;
                }
                UMShareAPI.get(BrowserActivity.this).getPlatformInfo(BrowserActivity.this, mMedia, authListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void closePage(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                int step = obj.getInt("step");
                Logcat.I("====closePage=WebPageActivity==回退的页面数=====" + step);
                // A step of 1 closes only this page with no result; 2 returns the step with
                // RESULT_OK; other values do nothing.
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

    @Override
    public void shareAction(String infos) {
        if (!TextUtils.isEmpty(infos)) {
            try {
                JSONObject obj = new JSONObject(infos);
                // All four keys are required; any missing one throws and nothing is shared.
                String shareTitle = obj.getString("shareTitle");
                String shareContent = obj.getString("shareContent");
                String shareImage = obj.getString("shareImage");
                String shareUrl = obj.getString("shareUrl");
                //分享
                CustomShare customShare = new CustomShare(this, shareTitle, shareContent,
                        shareImage, shareUrl, 0);
                if (null != customShare) {
                    customShare.openShare();
                    customShare.setX5Webview(webView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openSelf(final String json) {
        // The JSON carries a "data" object with pageTitle (Base64), pageUrl and noShareFlag; the
        // new page loads in this same view instead of a new activity.
        if (!TextUtils.isEmpty(json) && null != webView) {
            try {
                JSONObject rect = new JSONObject(json);
                JSONObject obj = rect.getJSONObject("data");
                final String title = Utils.decodeBase64(obj.getString("pageTitle"));
                // url and shareFlag are overwritten, so later reloads, history rows and
                // screenshots use the new page.
                url = obj.getString("pageUrl");
                shareFlag = obj.getInt("noShareFlag");
                // The load is posted to the view's UI thread; since it has not started yet,
                // getTitle below still returns the previous page's title when no title is given.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
                if (!TextUtils.isEmpty(title)) {
                    tvCenterTitle.setText(title);
                } else {
                    tvCenterTitle.setText(webView.getTitle());
                }
                // The share button is shown only when the flag is 0.
                if (shareFlag == 0) {
                    ivRight.setVisibility(View.VISIBLE);
                } else {
                    ivRight.setVisibility(View.GONE);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void getUserInfo() {
        // 先调接口，存入SP
        Request<String> request = NoHttp.createStringRequest(getUserInfo_url, RequestMethod.POST);
        request.add("sign", sign);
        request(34, request, httpListener, false, false);
    }

    private HttpListener<String> httpListener = new HttpListener<String>() {

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Any reply that is not a success or cannot be parsed shows the same failure toast;
            // onFailed does nothing, so network failures are silent.
            if (response.isSucceed()) {
                String data = response.get();
                try {
                    JSONObject obj = new JSONObject(data);
                    String state = obj.getString("code");
                    String msg = obj.getString("msg");
                    // Only replies tagged 34 are handled, and only code "yes" saves the profile;
                    // any other code shows the server's msg.
                    if (what == 34) {
                        if (state.equals("yes")) {
                            UserInfo bean = new UserInfo();
                            JSONObject rectObj = obj.getJSONObject("rect");
                            JSONObject userObj = rectObj.getJSONObject("user");
                            JSONObject userinfoObj = rectObj.getJSONObject("userinfo");

                            String userid = userObj.getString("userid");
                            String username = userObj.getString("username");
                            String phone = userObj.getString("phone");
                            String realname = userinfoObj.getString("realname");
                            String nickname = userinfoObj.getString("nickname");
                            String avatar1 = userinfoObj.getString("avatar1");
                            String avatarmedium1 = userinfoObj.getString("avatarmedium1");
                            String avatarsmall1 = userinfoObj.getString("avatarsmall1");
                            String qm = userinfoObj.getString("sign");

                            bean.setSign(sign);
                            bean.setUserId(userid);
                            // The account is read from preferences before the bean is saved, so
                            // the stored account value is kept while the other user fields are
                            // replaced.
                            bean.setAccount(SharedPreferencesTools.getXczxUserValue(BrowserActivity.this, "sp_user_account"));
                            bean.setUserName(username);
                            bean.setPhone(phone);
                            bean.setRealName(realname);
                            bean.setNickName(nickname);
                            bean.setAvatar(avatar1);
                            bean.setAvatarmedium(avatarmedium1);
                            bean.setAvatarsmall(avatarsmall1);
                            bean.setQm(qm);
                            // 存入SP
                            SharedPreferencesTools.setXczxUserValue(BrowserActivity.this, bean);
                            // After saving, step decides how far back to go, as in closePage: 1
                            // closes this page only, any other value is returned to the caller.
                            if (step == 1) {
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("step", step);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            MyToast.show(BrowserActivity.this, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.show(BrowserActivity.this, "修改失败");
                }
            } else {
                MyToast.show(BrowserActivity.this, "修改失败");
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }
    };

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // The progress dialog covers the authorization and is closed on completion, error or
            // cancel.
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            Logcat.I("授权成功");
            // With null data the dialog closes and nothing else happens.
            if(data != null) {
                unionid = data.get("unionid");
                openid = data.get("openid");
                nickName = data.get("name");
                // The sign is read from the stored user, not from the field set during login, so
                // binding uses the session already saved.
                sign = SharedPreferencesTools.getXczxUserValue(BrowserActivity.this, "sp_user_sign");
                Logcat.I("授权成功\nunionid=" + unionid + "\nopenid=" + openid);
                // type starts as "wx", so a platform other than the two checked still gets "wx" in
                // the URL and no title extra.
                String type = "wx";
                Intent intent = new Intent(BrowserActivity.this, BrowserActivity.class);
                if (platform == SHARE_MEDIA.WEIXIN) {
                    intent.putExtra("title", "微信绑定");
                    type = "wx";
                } else if (platform == SHARE_MEDIA.QQ) {
                    intent.putExtra("title", "QQ绑定");
                    type = "qq";
                }
                // The binding URL carries the openid as key, the unionid, type, sign, the
                // URL-encoded nickname and the device IMEI as pushkey, and opens in a new
                // BrowserActivity.
                String dirUrl = "https://u.newsportal.example/OcApi/login.php?action=synUnionLogin&key="
                        + openid + "&unionid=" + unionid
                        + "&type=" + type
                        + "&sign=" + sign
                        + "&nickname=" + URLEncoder.encode(nickName)
                        + "&pushkey=" + Utils.getImei(BrowserActivity.this);
                Logcat.I("第三方绑定跳转页面：" + type);
                intent.putExtra("url", dirUrl);
                // The page is started for result with 30013, which onActivityResult uses to close
                // this page as well once binding returns RESULT_OK.
                intent.putExtra("target", 0);
                startActivityForResult(intent, 30013);
            }
        }


        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            SocializeUtils.safeCloseDialog(dialog);
            MyToast.show(BrowserActivity.this, "失败：" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            MyToast.show(BrowserActivity.this, "取消了");
        }
    };


    private ShotCallback shotCallback = new ShotCallback() {
        @Override
        public void onShot() {
            try {
                // The toolbar icons are hidden during the capture so they do not appear in the
                // screenshot, then shown again whether it succeeds or fails.
                ivLeft.setVisibility(View.INVISIBLE);
                ivRight.setVisibility(View.INVISIBLE);
                // The bitmap goes through a static field of ScreenshotActivity, and that activity
                // is started only when a bitmap was captured.
                ScreenshotActivity.shotBitmap = Screenshot.takeScreenShot(BrowserActivity.this);
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
                if (null != ScreenshotActivity.shotBitmap) {
                    Intent intent = new Intent(BrowserActivity.this, ScreenshotActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    MyToast.show(BrowserActivity.this, "截屏失败");
                }
            } catch (Exception e) {
                // The icons are shown again here too, so an exception during the capture cannot
                // leave the toolbar without its buttons.
                e.printStackTrace();
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
                MyToast.show(BrowserActivity.this, "截屏失败");
            }
        }
    };


}
