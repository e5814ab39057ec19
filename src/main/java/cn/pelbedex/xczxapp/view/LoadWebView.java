/*
 * Wraps an X5 WebView in a RelativeLayout with a full-screen loading animation and a thin progress
 * bar. Because the progress bar is added last, it draws on top of both the loader and the page.
 * init finds the hosting Activity, then builds the web view, its settings, a JavaScript bridge and
 * two clients. The chrome client drives the progress bar, full-screen video and file uploads. The
 * WebClient decides, link by link, whether to dial, load in place or open a new WebPageActivity.
 * Upload results come back through startActivityForResult with FILECHOOSER, and the static chooser
 * field routes them to onFileChosen; hosts also forward onResume, onPause and onDestroy.
 */
package cn.pelbedex.xczxapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import app.jsbridge.JsBridge;
import cn.pelbedex.xczxapp.listener.ScrollChangeListener;
import cn.pelbedex.xczxapp.listener.TouchListener;
import cn.pelbedex.xczxapp.listener.WebViewLoadingListener;
import cn.pelbedex.xczxapp.event.WebPageEvent;
import app.util.LogUtils;
import app.util.StringUtils;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LoadWebView extends RelativeLayout {

    private WebView webView;
    /**
     * Request code for the file picker started in startFileChooser; the result arrives in the
     * hosting Activity's onActivityResult under this code.
     */
    public static final int FILECHOOSER = 800;

    /**
     * Single-Uri callback from the openFileChooser path; set when a picker opens and cleared by
     * onFileChosen.
     */
    public ValueCallback<Uri> uploadFile;
    /**
     * Array callback from onShowFileChooser; onFileChosen hands it either null or an array of
     * exactly one Uri.
     */
    public ValueCallback<Uri[]> uploadFiles;
    /** The view whose page opened the file chooser last; its screen hands the result to onFileChosen. */
    private static LoadWebView chooser;

    private ProgressBar progressBar;
    private View loadingImage;
    private LinearLayout loadingView;

    private WebViewLoadingListener loadingListener;
    private ScrollChangeListener scrollListener;
    private TouchListener touchListener;

    private Animation fadeOutAnim;
    private LayoutInflater inflater;
    private AnimationDrawable loadingDrawable;

    private Activity activity;
    /**
     * While true, onProgressChanged leaves the progress bar untouched; set through
     * setHiddenProgress.
     */
    private boolean progressHidden = false;
    /**
     * Chooses the branch in shouldOverrideUrlLoading: true sends most links to a new
     * WebPageActivity, false loads them here with a Referer header.
     */
    private boolean intercept = true;

    private String fontScript;

    /**
     * Consulted only when intercept is true and getHitTestResult returns null: 1 opens the link in
     * a new WebPageActivity, and any other value loads it in this view.
     */
    private int target = 1;
    private boolean refererSet = false;
    private boolean handled = false;

    private JsBridge jsBridge;

    public LoadWebView(Context context) {
        super(context);
        init(context);
    }

    public LoadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Replaces the listener set in initWebView, which always consumes long presses; passing false
     * lets the web view's own long-press handling run again.
     */
    public void setLongClick(final boolean isLongClick) {
        if (webView != null) {
            webView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return isLongClick;
                }
            });
        }

    }

    public LoadWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The view may be inflated with a wrapped Context, so the loop unwraps base contexts until it
     * reaches an Activity. If none is found, activity stays null, and every step after the try
     * block uses activity as its Context.
     */
    private void init(Context context) {
        try{
            if (context instanceof  Activity){
                this.activity = (Activity) context;
            } else if (context instanceof ContextWrapper){
                Context base = ((ContextWrapper) context).getBaseContext();
                while (!(base instanceof Activity) && base instanceof ContextWrapper) {
                    base = ((ContextWrapper) base).getBaseContext();
                }
                if (base instanceof Activity) {
                    this.activity = (Activity) base;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        this.fontScript = "javascript:!function(){s=document.createElement('style');s.innerHTML=\"@font-face{font-family:MyCustomFont;src:url('syst.otf');}*{font-family:MyCustomFont !important;}\";document.getElementsByTagName('head')[0].appendChild(s);document.getElementsByTagName('body')[0].style.fontFamily = \"MyCustomFont\";}()";

        this.inflater = LayoutInflater.from(activity);
        this.fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
        // The call order fixes the stacking: the web view is added first, then the loader over it,
        // then the progress bar on top.
        initWebView();
        addLoadingView();
        addProgressBar();
    }


    private void addProgressBar() {
        progressBar = (ProgressBar) inflater.inflate(R.layout.progress_horizontal, null);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Full width and 2 dp tall; dp2px converts the height for the screen density.
        addView(progressBar, LayoutParams.MATCH_PARENT, StringUtils.dp2px(activity, 2));
    }


    private void addLoadingView() {
        loadingView = (LinearLayout) inflater.inflate(R.layout.layout_loading, null);
        // The loading view (layout_loading, shared with X5WebView) shows the animation as its background.
        loadingImage = loadingView.findViewById(R.id.iv_loading);
        // The cast requires iv_loading's background to be an AnimationDrawable; start() runs it at
        // once so it plays while the first page loads.
        loadingDrawable = (AnimationDrawable) loadingImage.getBackground();
        loadingDrawable.start();
        addView(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    @SuppressLint("NewApi")
    private void initWebView() {
        webView = new WebView(activity);
        LogUtils.d("---------");

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Returning true consumes every long press, so the web view's default long-press handling
        // does not run until setLongClick(false) replaces this listener.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // View.setOnScrollChangeListener exists only from API 23, so scroll positions are not
        // forwarded on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(view, i, i1, i2, i3);
                    }
                }
            });
        }

        // Forwards each touch to touchListener but returns false, so the web view still receives
        // and handles the event itself.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (touchListener != null) {
                    touchListener.onTouch(view, motionEvent);
                }
                return false;
            }
        });

        // getX5WebViewExtension can return null, so the scrollbar setting is applied only when the
        // extension is present.
        IX5WebViewExtension webViewExtension = webView.getX5WebViewExtension();
        if (webViewExtension != null) {
            webViewExtension.setScrollBarFadingEnabled(false);
        }

        WebSettings webSettings = webView.getSettings();

        //允许访问本地文件
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //设置是否支持缩放，包括支持双击缩放和触摸缩放
        webSettings.setSupportZoom(true);
        //设置是否启用内置缩放，该方法与setSupportZoom结合使用，
        //当setSupportZoom为false的时候，该方法失效
        webSettings.setBuiltInZoomControls(true);

        //设置是否支持HTML的”viewport”标签或者使用wide viewport模式
        webSettings.setUseWideViewPort(true);

        //不显示网页缩放工具
        webSettings.setDisplayZoomControls(false);

        //不支持通过window.open()打开新窗口
        webSettings.setSupportMultipleWindows(false);

        //启用支持HTML5的应用缓存功能
        webSettings.setAppCacheEnabled(true);

        //启用支持HTML5的DOM存储功能，也被称为DOM storage。可以以键值对的形式存储数据，该功能被保护在安全模型内，
        // 同一个域的页面把数据保存在同一个仓库中，不同域不能共享数据。
        webSettings.setDomStorageEnabled(true);
        //设置是否支持JavaScript
        webSettings.setJavaScriptEnabled(true);

        //是否支持地理定位，参数为true，html的Geolocation API就有效
        webSettings.setGeolocationEnabled(true);
        //应用缓存的最大容量
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        //设置应用程序缓存的路径
        webSettings.setAppCachePath(activity.getDir("appcache", 0).getPath());

        //设置数据库存储路径
        webSettings.setDatabasePath(activity.getDir("databases", 0).getPath());

        //设置地理定位数据库的路径
        webSettings.setGeolocationDatabasePath(activity.getDir("geolocation", 0).getPath());

        //插件按需加载
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //设置webview的缓存模式，有四种WebSettings.LOAD_CACHE_ELSE_NETWORK、
        // WebSettings.LOAD_CACHE_ONLY、WebSettings.LOAD_DEFAULT、WebSettings.LOAD_NO_CACHE
        //default根据HTTP协议头中的Cache-Control(或Expires)
        // 和Last-Modified(或E-tag)来判断是否使用缓存
        //LOAD_CACHE_ONLY就是只使用缓存
        //LOAD_CACHE_ELSE_NETWORK只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        //LOAD_NO_CACHE 不使用缓存，只从网络获取数据。
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // all of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Lets media start without a user tap; the guard admits API 17 and above.
        if (android.os.Build.VERSION.SDK_INT > 16) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // createInstance must run before getInstance; sync then flushes cookies held in memory to
        // storage.
        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().sync();

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, params);

        // The bridge is exposed to page scripts as the global object Blink, which gives pages a
        // way to call into the app.
        jsBridge = new JsBridge(activity, webView);
        webView.addJavascriptInterface(jsBridge, "Blink");
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new WebChromeClient() {

            // State of the anonymous client kept between onShowCustomView and onHideCustomView:
            // the full-screen view, the layout it replaced and the page's callback.
            View customView;
            View customViewParent;
            IX5WebChromeClient.CustomViewCallback customViewCallback;

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Looks up web_filechooser among this view's descendants and swaps it for the
                // full-screen view in the same parent. If no such view exists, the request is
                // ignored and no callback is stored.
                FrameLayout layout = (FrameLayout) findViewById(R.id.web_filechooser);

                if (layout != null) {
                    ViewGroup parent = (ViewGroup) layout.getParent();
                    parent.removeView(layout);
                    parent.addView(view);
                    customView = view;
                    customViewParent = layout;
                    this.customViewCallback = customViewCallback;
                }
            }

            @Override
            public void onHideCustomView() {
                // The page is told the custom view is hidden first; then the saved layout is put
                // back in the custom view's place in its parent.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                if (customView != null) {
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    parent.removeView(customView);
                    parent.addView(customViewParent);
                    customView = null;
                }
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar fades out and is hidden. Any lower value shows it and sets its
                // value, so a new load brings it back; for example, 40 shows the bar at 40 of 100.
                if (!progressHidden) {
                    if (newProgress == 100) {
                        progressBar.startAnimation(fadeOutAnim);
                        progressBar.setVisibility(GONE);
                    } else {
                        progressBar.setVisibility(VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
                // The listener hears every progress value, even while the bar is hidden.
                if (loadingListener != null) {
                    loadingListener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtils.d("----openFileChooser >4.1.1------");
                uploadFile = uploadMsg;
                String choose = acceptType;
                startFileChooser(choose);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtils.d("----onShowFileChooser >=5.0------");
                String choose = "";
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes().length > 0) {
                    choose = fileChooserParams.getAcceptTypes()[0];
                }
                uploadFiles = filePathCallback;
                startFileChooser(choose);

                return true;
            }

        });
    }

    /**
     * Asks the system for openable content of the given MIME type through a chooser dialog titled
     * in Chinese; the pick comes back to the hosting Activity.
     */
    private void startFileChooser(String choose) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);

        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (!TextUtils.isEmpty(choose)) {
            i.setType(choose);
        } else {
            i.setType("*/*");
        }
        // Recorded before launching so onFileChosen can reach this view; if a second picker opens
        // before the first result, this replaces the first view.
        chooser = this;
        activity.startActivityForResult(Intent.createChooser(i, "文件选择器"), FILECHOOSER);
    }

    /** Answers the page's file input with the chosen file, or null when nothing was chosen, once. */
    public static void onFileChosen(int resultCode, Intent data) {
        if (chooser == null) {
            return;
        }
        // RESULT_OK with data yields its Uri; a cancelled pick or null data yields null, which the
        // array callback receives as null rather than as an empty array.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (chooser.uploadFile != null) {
            chooser.uploadFile.onReceiveValue(uri);
        }
        if (chooser.uploadFiles != null) {
            chooser.uploadFiles.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        // Clearing both callbacks and the static reference makes a repeated result a no-op and
        // stops the view from being held after the pick.
        chooser.uploadFile = null;
        chooser.uploadFiles = null;
        chooser = null;
    }

    /**
     * true hides the bar at once; false does not show it again until the next progress update
     * below 100.
     */
    public void setHiddenProgress(boolean progressHidden) {
        this.progressHidden = progressHidden;

        if (progressHidden && progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    public void hiddenLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void goForward() {
        if (canGoForward()) {
            webView.goForward();
        }
    }

    public boolean canGoForward() {

        if (webView != null) {
            return webView.canGoForward();
        }
        return false;
    }

    public boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;
    }

    public void goBack() {
        if (canGoBack()) {
            webView.goBack();
        }
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public void loadUrl(String url) {
        LogUtils.d("--------loadUrl 原始地址---------" + url);
        if (url != null && !TextUtils.isEmpty(url)) {
            url = url.trim();
            String position = null;
            try {
                // The fragment is found by parsing, so if parsing fails, no fragment is split off
                // and the parameters are appended after any # in the string.
                URL mUrl = new URL(url);
                position = mUrl.getRef();

                LogUtils.i("请求参数：" + mUrl.getQuery());
                LogUtils.i("定位位置：" + position);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(position)){
                // The fragment is removed before the parameters are appended, so they land in the
                // query rather than after the #, and it is put back below.
                url = url.replace("#" + position, "");
            }
            if (url.startsWith("http") && !url.contains("&clienttype=xctt")) {
                if (url.contains("?")) {
                    url += "&clienttype=xctt&t=" + System.currentTimeMillis();
                } else {
                    url += "?clienttype=xctt&t=" + System.currentTimeMillis();
                }
            }

            if(!TextUtils.isEmpty(position)){
                url += "#" + position;
            }

            LogUtils.d("--------loadUrl 拼装地址---------" + url);
            if (webView != null) {
                try {
                    webView.loadUrl(url);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            showErrorPage();
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public WebView getWebView() {
        return webView;
    }

    public void addOnWebViewLoadingListener(WebViewLoadingListener listener) {
        this.loadingListener = listener;
    }

    public void addScrollChangeListener(ScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    public void addTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * about:blank unloads the current page before loading stops and the web view is destroyed;
     * this wrapper must not be used afterwards.
     */
    public void onDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
        }
    }

    public void setLoadingBackgroundColor(int color){
        if (loadingView != null){
            loadingView.setBackgroundColor(color);
        }
    }

    class WebClient extends WebViewClient {

        /**
         * 当网页中跳转链接请求后，此方法回调的网络链接
         * 注意：返回true时，webview就不加载这个页面
         *        返回false时，webview会正常加载网页。
         * @param view view
         * @param url url
         * @return return
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i("-------shouldOverrideUrlLoading--------" + url);
            // tel: links open the dialer without placing a call. A missing dialer is only logged,
            // and the link is still consumed.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            // With intercept off, links load in this view, and each request carries a Referer
            // header.
            if (!intercept) {
                Map<String, String> extraHeaders = new HashMap<String, String>();

                if (url.contains("wx.tenpay.com")) {
                    extraHeaders.put("Referer", "https://www.portal.example");
                } else {
                    if (!refererSet) {
                        extraHeaders.put("Referer", "https://www.portal.example");
                        refererSet = true;

                    } else {
                        extraHeaders.put("Referer", "https://www.portal.example");
                    }
                }

                try {
                    // The custom scheme checked here, in any letter case, is handed to another app
                    // through ACTION_VIEW, because the web view cannot load it.
                    if (url.toLowerCase().startsWith("weixin://")) {
                        Uri uri = Uri.parse(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        handled = true;
                    } else {
                        view.loadUrl(url, extraHeaders);
                        handled = true;

                    }
                } catch (Exception e) {
                    // Any failure, including no app for the scheme, is logged and the link still
                    // counts as handled.
                    e.printStackTrace();
                    handled = true;
                }
                return handled;

            } else {
                // With intercept on, a hit-test result of UNKNOWN_TYPE means no recognised element
                // was under the last touch, so the web view loads the URL itself. Any other hit
                // result posts a WebPageEvent and opens the URL in a new WebPageActivity.
                WebView.HitTestResult tempHitTestResult = view.getHitTestResult();

                if (tempHitTestResult != null) {
                    if (tempHitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false;
                    }

                    EventBus.getDefault().post(new WebPageEvent());

                    // The extras carry the URL, empty title and navTitle, shareFlag 0 and openPage
                    // true; WebPageActivity reads them under these keys.
                    Intent intent = new Intent(activity, WebPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", "");
                    bundle.putString("navTitle", "");
                    bundle.putInt("shareFlag", 0);
                    bundle.putBoolean("openPage", true);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    // With no hit-test result, target decides: 1 opens a new page, and anything
                    // else loads the link in this view.
                    if (target == 1) {

                        EventBus.getDefault().post(new WebPageEvent());

                        Intent intent = new Intent(activity, WebPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("title", "");
                        bundle.putString("navTitle", "");
                        bundle.putInt("shareFlag", 0);
                        bundle.putBoolean("openPage", true);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);

                    } else {
                        view.loadUrl(url);
                    }
                }

            }
            // Returning true stops the web view's own load on every path that reaches here,
            // including the in-place loadUrl, which starts a fresh navigation instead.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loader, then calls bridgeImpl.onPageFinish in the page with the text
            // "android," plus the channel name; the page must define bridgeImpl for that call to
            // do anything.
            super.onPageFinished(view, url);
            LogUtils.d("----------网页加载完成------------");
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }

            // 加载成功后，进行通道标记
            String channel = "android," + StringUtils.getChannelName(activity);
            view.loadUrl("javascript:bridgeImpl.onPageFinish('"+channel+"');");

            if (loadingListener != null) {
                loadingListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with the bundled asset error page before the listener hears
            // of the failure.
            view.loadUrl("file:///android_asset/error.html");
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (loadingListener != null) {
                loadingListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }



        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error){
            //证书错误：取消加载
            sslErrorHandler.cancel();
            LogUtils.d("--------------" + error.toString());
        }


        //拦截字体请求，返回本地字体文件
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request){
            // Any URL containing syst.otf is answered from assets/fonts/syst.otf with
            // Access-Control-Allow-Origin *, so pages on any origin can use it as a web font.
            // Other non-empty URLs, or a font whose asset fails to open, return null, and the web
            // view then fetches them normally; only an empty URL reaches super.
            if (request == null){
                return null;
            }
            String url = request.getUrl().toString();
            WebResourceResponse response = null;
            if (!TextUtils.isEmpty(url)){
                if (url.contains("syst.otf")){
                    LogUtils.d("------字体拦截-------" + url);
                    try {
                        response = new WebResourceResponse("application/x-font-ttf","utf-8",activity.getAssets().open("fonts/syst.otf"));
                        Map<String,String> weakHash = new HashMap<>();
                        weakHash.put("Access-Control-Allow-Origin","*");
                        response.setResponseHeaders(weakHash);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return  response;
            }
            return super.shouldInterceptRequest(webView, request);
        }

    }


    /**
     * Hides the loader first, so the error page is not covered by the animation.
     */
    private void showErrorPage() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (webView != null) {
            webView.loadUrl("file:///android_asset/error.html");
        }
    }

}
