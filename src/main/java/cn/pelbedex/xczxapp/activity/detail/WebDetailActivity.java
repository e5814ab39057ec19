/*
 * Opens a URL from intent extras in an X5WebView and reacts to its JsBridge: document info fills
 * title, intro, share flag and a history row, sub-page info retargets the right toolbar button,
 * and scroll reports lock swipe-back until the finger lifts. Each finished page sets the right
 * button from that state, and a tap opens the sub-page or the share sheet. Opening and closing are
 * reported unless the URL carries a sign or the page is authorized. It also swaps in full-screen
 * views, returns file-chooser results, reloads after a user change and shows a CardDialog in card
 * mode.
 */
package cn.pelbedex.xczxapp.activity.detail;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.jsbridge.JsBridge;
import app.util.LogUtils;
import app.util.StringUtils;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.main.HomeActivity;
import cn.pelbedex.xczxapp.db.CommonDaoUtils;
import cn.pelbedex.xczxapp.db.DaoUtilsStore;
import cn.pelbedex.xczxapp.db.History;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.Base64Util;
import cn.pelbedex.xczxapp.utils.CacheUtils;
import cn.pelbedex.xczxapp.utils.DateUtils2;
import cn.pelbedex.xczxapp.utils.LaxUtils;
import cn.pelbedex.xczxapp.utils.UriUtils;
import cn.pelbedex.xczxapp.view.CardDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.ShareUtils;
import cn.pelbedex.xczxapp.view.X5WebView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.pelbedex.xczxapp.event.UserChangeEvent;

import com.billy.android.swipe.consumer.ActivitySlidingBackConsumer;

import cn.pelbedex.xczxapp.callback.WebViewCallback2;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDetailActivity extends BaseActivity implements JsBridge.DocCallBack {
    public X5WebView webView;
    public JsBridge jsBridge;
    public ShareUtils shareUtils;
    /**
     * Created once in card mode and hidden in onDestroy if still showing.
     */
    public CardDialog cardDialog;

    public String url;
    public String title;
    public String intro;
    public String prePicUrl;
    /**
     * Title read from the web view on each finished page, used only by reportEvent.
     */
    public String loadedTitle;
    public String pageUrl;
    public String pageTitle;
    public int shareFlag = 0; //是否支持文章分享,0表示支持分享，1表示不支持分享
    //分享子页信息
    public boolean hasPageInfo = false;
    /**
     * Sub-page share flag, 1 unless the navigation-right JSON sets it; passed as shareFlag to the
     * sub-page's own instance.
     */
    public int noShareFlag = 1;

    /**
     * This and the flags below are set from intent extras in onCreate.
     */
    public boolean showProgress;
    public boolean showAnimation;
    public boolean authorized; //是否是需要授权登录的
    public boolean fromAdv; //是否是从广告位跳转的
    public boolean blank;
    public boolean saveHistory;
    /**
     * When true, onCreate adds FLAG_SECURE to the window, which blocks screenshots and screen
     * recording.
     */
    public boolean screenshots;
    public boolean urlTitle;
    /**
     * Only "CARD" together with a non-empty cardApi turns on card mode in initViews; defaults to
     * "WEB".
     */
    public String type;
    public String cardApi;

    public CommonDaoUtils<History> historyDaoUtils;
    public DaoUtilsStore daoUtilsStore;
    /**
     * Stays null when opened from an ad, so the lock and unlock calls are skipped.
     */
    public ActivitySlidingBackConsumer swipeConsumer;

    /**
     * 子页面用到Callback
     */
    public JsBridge.NavigationRightCallBack navigationRightCallback = new JsBridge.NavigationRightCallBack() {

        // getString throws when pageTitle or url is missing, and hasPageInfo is set only after
        // both are read; a missing url still leaves pageTitle changed. noShareFlag keeps its old
        // value when the key is absent.
        @Override
        public void onNavigationRight(String jsonStr) {
            if (!StringUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    pageTitle = jsonObject.getString("pageTitle");
                    pageUrl = jsonObject.getString("url");
                    if (jsonObject.has("noShareFlag")) {
                        noShareFlag = jsonObject.getInt("noShareFlag"); //如果是子站页面，并且noShareFlag为1，不支持分享
                    }
                    hasPageInfo = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //检测页面滑动
    public JsBridge.ScrollCallBack scrollCallback = new JsBridge.ScrollCallBack() {
        @Override
        public void onScroll(String s) {
            // Any scroll report from the page locks swipe-back; the touch listener in initViews
            // unlocks it on ACTION_UP.
            if (swipeConsumer != null && !swipeConsumer.isLocked()) {
                swipeConsumer.lock();
            }
        }
    };

    /**
     * Returning true skips the first webView.load(url) in initViews; here it always returns false.
     */
    public boolean interceptLoad() {
        return false;
    }

    @Override
    public void onDocInfo(String info) {
        try {
            if (!StringUtils.isEmpty(info)) {
                JSONObject jsonObject = new JSONObject(info);
                // id stays -1 when the key is missing or empty, and that -1 is then stored as the
                // history row's news id. Any failure below is caught and printed, leaving fields
                // set before it.
                int id = -1;
                if (jsonObject.has("id") && !StringUtils.isEmpty(jsonObject.getString("id"))) {
                    id = jsonObject.getInt("id");
                }
                // The assignment in the condition overwrites title whenever the key exists, even
                // with empty decoded text; the toolbar is set only for non-empty text, on the UI
                // thread.
                if (jsonObject.has("title") && !StringUtils.isEmpty(title = Base64Util.decode(jsonObject.getString("title")))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toolbarTitle.setText(title);
                        }
                    });
                }
                if (jsonObject.has("intro")) {
                    intro = Base64Util.decode(jsonObject.getString("intro"));
                }
                if (jsonObject.has("noShareFlag")) {
                    // An empty noShareFlag becomes -1, which onPageFinished treats like any
                    // non-zero value and hides the share button when no sub-page info is set.
                    shareFlag = StringUtils.isEmpty(jsonObject.getString("noShareFlag")) ? -1 : jsonObject.getInt("noShareFlag");
                }
                String sourceFlag = "";
                if (jsonObject.has("sourceFlag")) {
                    sourceFlag = jsonObject.getString("sourceFlag");
                }
                if (jsonObject.has("prePicUrl")) {
                    prePicUrl = jsonObject.getString("prePicUrl");
                }
                // A history row is built only when showTime is present, and written only when
                // saveHistory is on and both DAO objects exist.
                if (jsonObject.has("showTime")) {
                    String showTime = jsonObject.getString("showTime");
                    //保存到history表中
                    History history = new History();
                    history.setId(null);
                    history.setNewsId(id);
                    history.setUrl(url);
                    history.setTitle(title);
                    history.setIntro(intro);
                    history.setSourceFlag(sourceFlag);
                    history.setBrowseTime(DateUtils2.getCurrentDateTime());
                    history.setShowTime(showTime);
                    if (saveHistory && daoUtilsStore != null && historyDaoUtils != null) {
                        // A news id already browsed gets its row updated; otherwise a new row is
                        // inserted.
                        if (daoUtilsStore.hasBrowse(id)) {
                            historyDaoUtils.update(history);
                        } else {
                            historyDaoUtils.insert(history);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 带sign参数的页面不上报
    public final void reportEvent(String event) {
        // For example, a url with ?sign=abc returns here, while ?sign= with an empty value is
        // still reported.
        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(Uri.parse(url).getQueryParameter("sign"))) {
            LogUtils.logError("-----有sign参数------");
            return;
        }
        if (!authorized) { //需要授权登录的页面不上报
            Map<String, Object> pathParam = new HashMap<>();
            pathParam.put("Url", url);
            pathParam.put("Title", loadedTitle);
            pathParam.put("Event", event);
            // loadedTitle is null if no page has finished, e.g. when closePage comes before the
            // first load completes.
            LaxUtils.getInstance(this).reportEvent(pathParam);
        }
    }

    /**
     * Swaps the page frame for the full-screen view in the same parent and keeps both views and
     * the callback so onHide can swap back.
     */
    public X5WebView.CustomClientCallback customClientCallback = new X5WebView.CustomClientCallback() {
        View fullscreenView;
        View contentView;
        IX5WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public void onShow(View view, IX5WebChromeClient.CustomViewCallback callback) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_web_detail_frame);
            // Once the frame is removed it is no longer found, so a second onShow before onHide
            // does nothing.
            if (frameLayout != null) {
                ViewGroup parent = (ViewGroup) frameLayout.getParent();
                parent.removeView(frameLayout);
                parent.addView(view);
                fullscreenView = view;
                contentView = frameLayout;
                customViewCallback = callback;
            }
        }

        @Override
        public void onHide() {
            // The web side is told the custom view is hidden before the frame is put back.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            if (fullscreenView != null) {
                ViewGroup parent = (ViewGroup) fullscreenView.getParent();
                parent.removeView(fullscreenView);
                parent.addView(contentView);
                fullscreenView = null;
                contentView = null;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_detail;
    }

    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public void initViews() {
        super.initViews();
        initToolbar();
        daoUtilsStore = DaoUtilsStore.getInstance();
        historyDaoUtils = daoUtilsStore.getHistoryDaoUtils();
        // Progress, animation and blank settings come from the extras read in onCreate.
        webView = (X5WebView) findViewById(R.id.activity_web_detail_webview);
        toolbarTitle.setText(title);
        webView.setProgressEnable(showProgress);
        webView.setAnimationEnable(showAnimation);
        webView.setBlank(blank);
        //手指抬起时恢复侧滑返回
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch for the web view itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (swipeConsumer != null && swipeConsumer.isLocked()) {
                        swipeConsumer.unlock();
                    }
                }
                return false;
            }
        });
        webView.setWebViewCallback(new WebViewCallback2() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only authorized pages react to a load error, by toasting and closing.
                if (authorized) {
                    CustomToast.INSTANCE.show("登录失败，请重试~");
                    finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.logError("---onPageFinished----:" + shareFlag + "----" + hasPageInfo);
                // Sub-page info wins: the right button's icons are cleared and it shows the
                // sub-page title as text.
                if (hasPageInfo) {
                    toolbarRight.setCompoundDrawables(null, null, null, null);
                    toolbarRight.setVisibility(View.VISIBLE);
                    toolbarRight.setText(pageTitle);
                } else {
                    if (shareFlag == 0) { //是该App支持的文章
                        toolbarRight.setVisibility(View.VISIBLE);
                    } else {
                        toolbarRight.setVisibility(View.INVISIBLE);
                    }
                    // The same flag is also handed to the web view.
                    webView.setShareFlag(shareFlag);
                }
                if (urlTitle) {
                    if (toolbarTitle != null) {
                        toolbarTitle.setText(view.getTitle());
                    }
                }
                // Kept for reportEvent, which runs right after for each finished page.
                loadedTitle = view.getTitle();
                reportEvent("openPage");
            }
        });
        webView.setCustomClientCallback(customClientCallback);
        // Bridge callbacks are set before load(url) below, so document info from the first load
        // reaches them.
        jsBridge = webView.getJsBridge();
        jsBridge.setDocCallBack(this);
        jsBridge.setNavigationRightCallBack(navigationRightCallback);
        jsBridge.setScrollCallBack(scrollCallback);
        toolbarLeft.setOnClickListener(this);
        toolbarRight.setOnClickListener(this);
        if (!interceptLoad()) {
            webView.load(url);
        }
        // Needs both type CARD and a non-empty cardApi.
        if ("CARD".equals(type) && !StringUtils.isEmpty(cardApi)) {
            //卡片模式下关闭进度条和动画
            webView.setProgressEnable(false);
            webView.setAnimationEnable(false);
            // The listener removes itself after the first layout; the dialog is created once and
            // reused.
            toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = toolbar.getHeight();
                    if (cardDialog == null) {
                        cardDialog = new CardDialog(WebDetailActivity.this, height, cardApi);
                    }
                    cardDialog.show(toolbar);
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Delivered on the main thread; returns early for authorized pages, before the web view
     * exists, with no url or with no user info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserChangeEvent tokenEvent) {
        if (authorized) { //需要登录的页面
            return;
        }
        if (webView == null) {
            return;
        }
        if (StringUtils.isEmpty(url)) {
            return;
        }
        //用户信息变化后，重新注入sign，刷新页面
        UserInfo userInfo = tokenEvent.userInfo;
        if (userInfo == null) {
            return;
        }
        // The page is reloaded only when the new sign cookie was stored.
        boolean syncCookie = CacheUtils.syncCookie(null, "sign=" + userInfo.getUserSign());
        if (syncCookie) {
            webView.load(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result goes to UMShareAPI whatever its request code, before the file-chooser
        // handling below.
        super.onActivityResult(requestCode, resultCode, data);
        //分享回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        //H5调用android文件上传
        LogUtils.logError("-------requestCode-------" + requestCode);
        // Request code 200 goes to the path-based chooser; any other code is treated as a web
        // file-chooser result, where only OK and CANCELED are handled.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                Uri uri = null;
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                if (uri != null) {
                    // A chosen file is turned into a local path; a missing uri shows the
                    // unsupported-type toast instead.
                    String filePath = UriUtils.getPath(this, uri);
                    webView.choseFileResult(filePath);
                } else {
                    CustomToast.INSTANCE.show("文件类型不支持");
                }
            }
        } else {
            if (resultCode == RESULT_OK) {
                if (webView.uploadFile != null) {
                    Uri uri = null;
                    if (data != null && resultCode == RESULT_OK) {
                        uri = data.getData();
                    }
                    // Each pending callback is answered once and cleared, so a later chooser
                    // starts fresh.
                    webView.uploadFile.onReceiveValue(uri);
                    webView.uploadFile = null;
                }
                if (webView.uploadFiles != null) {
                    Uri uri = null;
                    if (data != null && resultCode == RESULT_OK) {
                        uri = data.getData();
                    }
                    // The multi-file callback gets a one-element array; with no returned data that
                    // element is null.
                    webView.uploadFiles.onReceiveValue(new Uri[]{uri});
                    webView.uploadFiles = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel each pending callback gets null, so the page isn't left waiting on its
                // chooser.
                if (webView.uploadFile != null) {
                    webView.uploadFile.onReceiveValue(null);
                    webView.uploadFile = null;
                }
                if (webView.uploadFiles != null) {
                    webView.uploadFiles.onReceiveValue(null);
                    webView.uploadFiles = null;
                }
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                // From an ad, HomeActivity is opened before finishing so leaving lands on the home
                // screen; onBackPressed does the same.
                if (fromAdv) {
                    openActivity(HomeActivity.class, null);
                }
                finish();
                break;
            case R.id.common_toolbar_right:
                if (hasPageInfo) { //分享子页
                    // Opens a new instance of this activity for the sub-page, passing noShareFlag
                    // as its shareFlag.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", pageUrl); //分享子页URL
                    bundle.putString("title", pageTitle); //分享子页title
                    bundle.putInt("shareFlag", noShareFlag); //分享子页shareFlag，1表示不支持分享
                    openActivity(WebDetailActivity.class, bundle);
                } else {
                    // Falls back to the web view's title when document info gave none.
                    if (StringUtils.isEmpty(title)) {
                        title = webView.getTitle();
                    }
                    ShareEntiy shareEntiy = new ShareEntiy();
                    shareEntiy.setShareUrl(url);        //URL
                    shareEntiy.setShareTitle(title);    //标题
                    shareEntiy.setShareContent(intro);  //简介
                    shareEntiy.setShareImage(prePicUrl);//图片
                    shareEntiy.setItemType(0);  //消息的类型，0:Web
                    shareEntiy.setObject(webView);      //分享的对象
                    // ShareUtils is built on the first tap and reused, keeping the entity from
                    // that first tap.
                    if (shareUtils == null) {
                        shareUtils = new ShareUtils(this, shareEntiy);
                    }
                    shareUtils.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (fromAdv) {
            openActivity(HomeActivity.class, null);
        }
        super.onBackPressed();
    }

    //=========================================== activity初始化和生命周期 =========================================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras must be present, since getExtras() is null for an intent without any and the
        // reads below would throw; they are read before super.onCreate.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        url = bundle.getString("url");
        showProgress = bundle.getBoolean("showProgress", false);
        showAnimation = bundle.getBoolean("showAnimation", true);
        authorized = bundle.getBoolean("authorized", false);
        // Defaults: shareFlag 0 (share allowed), saveHistory true, showAnimation true, type WEB
        // and cardApi empty.
        shareFlag = bundle.getInt("shareFlag", 0);
        fromAdv = bundle.getBoolean("fromAdv", false);
        blank = bundle.getBoolean("blank", false);
        saveHistory = bundle.getBoolean("saveHistory", true);
        screenshots = bundle.getBoolean("screenshots", false);
        urlTitle = bundle.getBoolean("urlTitle", false); //使用网页的title作为标题
        type = bundle.getString("type", "WEB");
        cardApi = bundle.getString("cardApi", "");
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if (screenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!fromAdv) { //从广告位跳转时不启用侧滑返回
            swipeConsumer = new ActivitySlidingBackConsumer(this);
            com.billy.android.swipe.SmartSwipe.wrap(this).addConsumer(swipeConsumer).setRelativeMoveFactor(0.5F).enableLeft();
        }
    }

    @Override
    public void onDestroy() {
        // closePage is reported first, while url and loadedTitle are still set.
        reportEvent("closePage");
        if (cardDialog != null && cardDialog.isShowing()) {
            cardDialog.hideDialog();
        }
        super.onDestroy();
        if (webView != null) {
            // dispose() runs before the blank page, stop and destroy calls.
            webView.dispose();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
        }
        // Unregistering ends the user-change subscription for this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        // While paused, a showing dialog gets animation style 0, applied through update().
        if (cardDialog != null && cardDialog.isShowing()) {
            cardDialog.setAnimationStyle(0);
            cardDialog.update();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
