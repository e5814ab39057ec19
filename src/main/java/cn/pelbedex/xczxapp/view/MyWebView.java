/*
 * Wraps an X5 WebView in a layout that adds a top progress bar, a spinning loading image and an
 * error panel, and keeps those views in step with the page's load state. The constructor reads two
 * styled booleans, then init finds the host Activity, inflates the layout, applies the web
 * settings and installs the JavaScript bridge and both clients. load adds a cache-busting "t"
 * parameter to http URLs, and the clients then drive the flow: progress events move the bar, a
 * main-frame error sets isError and shows the error panel, and onPageFinished shows the page only
 * if no error was flagged. File choosers, fullscreen video and link navigation are routed back
 * through fields of this class that are shared with the two inner clients.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.util.LogUtils;
import app.util.StringUtils;

import app.jsbridge.JsBridge;

import java.util.HashMap;
import java.util.Map;

import app.cache.CacheConfig;

import cn.pelbedex.xczxapp.callback.WebViewCallback2;

public class MyWebView extends LinearLayout {

    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Set by onReceivedError for main-frame failures only, read and then cleared by
     * onPageFinished, so each new page load starts with no error flag.
     */
    private boolean isError = false;//是否加载失败
    /**
     * When true, every link the page follows opens a new WebDetailActivity instead of loading in
     * this view.
     */
    private boolean blank;

    private RelativeLayout layout;
    private WebView mWebView;  //  web容器
    private ProgressBar loadBar;  //  顶部加载进度
    private LinearLayout loadingLayout; // 圆形下载图片布局
    private ImageView ivLoading; //圆形图片
    private LinearLayout errorLayout; // 错误布局
    /**
     * Holds the file-chooser callback so the code that receives request code 1000 can hand the
     * chosen Uri back to the page.
     */
    public ValueCallback<Uri> uploadFile;
    public ValueCallback<Uri[]> uploadFiles;

    private Animation progressAnimation; // 进度条出现动画
    private AnimationDrawable loadAnimation; // 圆形加载图片div动画

    private boolean animationEnable = true;
    private boolean progressEnable; // 设置进度条隐藏

    private WebViewCallback2 callback; // 回调
    private JsBridge jsBridge;// js通信桥梁

    /**
     * When set, takes over fullscreen show and hide entirely, and the built-in view swap in
     * CusWebChromeClient is skipped.
     */
    public CustomClientCallback customClientCallback;

    private long lastClickTime = 0;
    /**
     * Returns true, and records the time, only when more than 1000 ms have passed since the last
     * accepted call. Example: accepted at 10000, a call at 10500 returns false, a call at 11200
     * returns true. The first call passes because lastClickTime starts at 0.
     */
    private boolean fastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }


    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources.Theme theme = context.getTheme();
        // Index 1 of the XWebView styleable controls the progress bar and index 0 controls the
        // loading animation; the TypedArray is recycled once both are read.
        TypedArray attributes = theme.obtainStyledAttributes(attrs,R.styleable.XWebView,defStyleAttr,0);
        // 索引1：是否显示进度条，索引0：是否显示加载动画
        progressEnable = attributes.getBoolean(1,false);
        animationEnable = attributes.getBoolean(0,true);
        LogUtils.logError("--------attributes------------"+progressEnable+"------"+animationEnable);
        attributes.recycle();

        // init runs last because it reads progressEnable and animationEnable to set the starting
        // visibility of the bar and the loading image.
        init(context);
    }


    /**
     * set
     */
    public void setWebViewCallback(WebViewCallback2 callback){
        this.callback = callback;
    }

    public void setCustomClientCallback(CustomClientCallback customClientCallback) {
        this.customClientCallback = customClientCallback;
    }


    public void setAnimationEnable(boolean enable) {
        this.animationEnable = enable;
        // Reapplies visibility at once, so the setting also works after construction.
        showAnimation();
    }


    public void setProgressEnable(boolean enable) {
        this.progressEnable = enable;
        showProgressBar();
    }

    /**
     * 设置是否打开浏览器
     * @param blank
     */
    public void setBlank(boolean blank) {
        this.blank = blank;
    }

    /**
     * 初始化布局
     * @param context
     */
    private void init(Context context){

        // 1.获取父Activity
        if (context instanceof Activity) {
            // Unwraps ContextWrapper layers, for example a themed wrapper, until an Activity is
            // found; inflation, settings, the bridge and navigation all use mActivity.
            mActivity = (Activity) context;
        } else if (context instanceof ContextWrapper){
            Context base = ((ContextWrapper) context).getBaseContext();
            while (base instanceof ContextWrapper && !(base instanceof Activity)) {
                base = ((ContextWrapper) base).getBaseContext();
            }
            if (base instanceof Activity) {
                mActivity = (Activity) base;
            }
        }

        // 2.xml添加View
        mInflater = LayoutInflater.from(mActivity);
        // Inflated with no parent and then added, so the layout's root becomes this LinearLayout's
        // only child.
        View view = mInflater.inflate(R.layout.layout_webview,null);
        if (view != null) {
            addView(view);

            layout = view.findViewById(R.id.mywebview_layout);
            mWebView = view.findViewById(R.id.layout_webview);
            loadBar = view.findViewById(R.id.layout_webview_progress);
            loadingLayout = view.findViewById(R.id.layout_webview_loading_layout);
            ivLoading = view.findViewById(R.id.layout_webview_loading);
            errorLayout = view.findViewById(R.id.layout_webview_error);
            // 设置WebView样式
            mWebView.setVisibility(View.GONE);
            // 设置加载进度
            loadBar.setMax(100);
            loadBar.setProgress(0);
            // 显示加载框
            showProgressBar();
            // 进度条加载动画
            progressAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);
            // 加载动画
            loadAnimation = (AnimationDrawable)ivLoading.getDrawable();
            showAnimation();
        }

        // 3.WebView各项设置
        initSettings();
        IX5WebViewExtension webViewExtensionExtension = mWebView.getX5WebViewExtension();
        if (webViewExtensionExtension != null) {
            webViewExtensionExtension.setScrollBarFadingEnabled(false);
        }
        jsBridge = new JsBridge(mActivity,mWebView);
        // Page JavaScript sees jsBridge as a global object named Blink.
        mWebView.addJavascriptInterface(jsBridge,"Blink");
        mWebView.setWebViewClient(new CusWebViewClient());
        mWebView.setWebChromeClient(new CusWebChromeClient());

    }

    /**
     * WebView各项设置
     */
    private void initSettings(){
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setAllowFileAccess(true);

        //缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。

        webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列布局

        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);//viewport的标签

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);//启用js交互
        webSettings.setGeolocationEnabled(true);
        // App cache capped at 8 MB (8 * 1024 * 1024 bytes); the app cache and the database share
        // the path from CacheConfig.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);

        String dir = mActivity.getDir("geolocation", 0).getPath();
        String cache = CacheConfig.getInstance().cachePath;

        webSettings.setAppCachePath(cache);
        webSettings.setDatabasePath(cache);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadsImagesAutomatically(true); // 加载图片资源 ------ 取决于手机设置
        webSettings.setBlockNetworkImage(false);// 图片显示隐藏，两者取其一
        // Connectivity is checked once here, so the cache mode stays the same for this view's
        // lifetime even if the network changes later.
        if(StringUtils.isNetworkAvailable(mActivity)){           //设置缓存模式,通过手机联网状态设置缓存模式
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            // LOAD_CACHE_ELSE_NETWORK：只要本地有，无论是否过期，或者no-cache，都使用缓存数据。否则也要从网络加载数据。
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);   //兼容模式混合内容，解决素材
        webSettings.setAllowUniversalAccessFromFileURLs(false);  //解决素材

        //允许无需用户手势自动播放媒体
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        //允许内容延伸到刘海区域
        mWebView.getSettingsExtension().setDisplayCutoutEnable(true);
        //设置图片模式
        mWebView.getSettingsExtension().setPicModel(1);

    }


    /**
     * 设置背景
     * @param bg
     * @param type
     */
    public void setLayoutBg(int bg, int type){
        if (layout != null) {
            // type 0 treats bg as a drawable resource id; any other value treats it as a color
            // int.
            if (type == 0) { // 资源文件
                layout.setBackgroundResource(bg);
            }else {
                layout.setBackgroundColor(bg); // color
            }
        }
    }


    /**
     * 添加加载动画
     */
    private void showAnimation() {
        // When enabled, makes the loading layout visible and starts its frame animation; otherwise
        // hides it.
        if (animationEnable) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadAnimation.start();
        }else {
            loadingLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 显示加载进度
     */
    private void showProgressBar() {
        if (progressEnable) {
            loadBar.setVisibility(View.VISIBLE);
        }else {
            loadBar.setVisibility(View.GONE);
        }
    }

    /**
     * 加载错误
     */
    private void showError() {
        // Shows only the error panel; the bar and loading image are hidden only if their feature
        // is enabled, since otherwise they are already gone.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        if (progressEnable && loadBar != null) {
            loadBar.setVisibility(View.GONE);
        }
        if (animationEnable && loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载成功
     */
    private void showSuccess() {

        // The reverse of showError: reveals the WebView and hides the loading, progress and error
        // views.
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        if (progressEnable && loadBar != null) {
            loadBar.setVisibility(View.GONE);
        }
        if (animationEnable && loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转
     * @param cls
     * @param bundle
     */
    private void startActivity(Class<?> cls,Bundle bundle) {

        // Throttled by fastClick, so a second launch within 1000 ms of the last accepted one is
        // dropped silently.
        if(!fastClick()){
            return;
        }
        if (mActivity != null) {
            Intent intent = new Intent(mActivity,cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            mActivity.startActivity(intent);
        }
    }

    /**
     * 加载地址
     * @param url
     */
    public void load(String url){ // 可以对url加参数

        // An empty URL goes straight to the error panel and nothing is loaded.
        if (StringUtils.isEmpty(url)) {
            showError();
            return;
        }

        url = url.trim();
        String newUrl = url;
        try {
            // Only URLs starting with "http" get the "t" timestamp; other schemes load unchanged.
            if (url.startsWith("http")) {
                Uri uri = Uri.parse(url);
                String t = uri.getQueryParameter("t"); // 防止缓存

                if (!StringUtils.isEmpty(t)) {
                    // 只替换参数名恰为t的参数
                    newUrl = url.replaceAll("([?&])t=[^&]*","$1t=" + System.currentTimeMillis());
                } else {
                    Uri.Builder builder = uri.buildUpon();
                    builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis()));
                    newUrl = builder.toString();
                }
            }

            LogUtils.logError("-------loadUrl------"+newUrl);
            mWebView.loadUrl(newUrl);
        }catch (Exception e){
            e.printStackTrace();
            showError();
        }



    }


    /**
     * 危险！
     */
    public WebView getWebView() {
        return mWebView;
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public boolean canGoBack(){
        // Each navigation helper checks for a null WebView first, and goBack and goForward move
        // only when history allows it.
        return mWebView != null && mWebView.canGoBack();
    }

    public boolean canGoForward(){
        return  mWebView != null && mWebView.canGoForward();
    }

    public void goBack(){
        if (canGoBack()) {mWebView.goBack();}
    }

    public void goForward(){
        if (canGoForward()) {mWebView.goForward();}
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onDestroy() {
        if (mWebView != null) {
            // The page is replaced with about:blank and loading is stopped before destroy is
            // called.
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    //选择文件
    private void openFileChooseProcess(String mimeType){

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (!StringUtils.isEmpty(mimeType)) {
            intent.setType(mimeType);
        }else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"*/*"});
        }

        mActivity.startActivityForResult(Intent.createChooser(intent,"文件选择器"),1000);

    }


    /**
     * Lets the host handle fullscreen: onShow receives the video view and its callback, and onHide
     * is called when the page leaves fullscreen.
     */
    public interface CustomClientCallback {
        void onShow(View view, IX5WebChromeClient.CustomViewCallback callback);
        void onHide();
    }

    /**
     * WebView进度条Client
     */
    public class CusWebChromeClient extends WebChromeClient {

        /**
         * myNormalView and myVideoView hold the views swapped by onShowCustomView, so that
         * onHideCustomView can put them back.
         */
        View myNormalView;
        View myVideoView;
        IX5WebChromeClient.CustomViewCallback callback;

        private CusWebChromeClient() {}


        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            if (progressEnable) {
                // At 100 the bar plays the alpha_out animation and is hidden; any lower value
                // shows it with that progress.
                if (progress == 100) {
                    loadBar.startAnimation(progressAnimation); // 加载完网页进度条消失
                    loadBar.setVisibility(View.GONE);
                }else {
                    loadBar.setVisibility(View.VISIBLE);
                    loadBar.setProgress(progress);
                }
            }
        }

        /**
         * 选择文件
         * input type="file"点击选择文件
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            uploadFile = valueCallback;
            openFileChooseProcess(acceptType);
        }

        /**
         * 定制的拍照功能 input type="file" capture="camera" 可调用照相机拍照
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadFile = valueCallback;
            openFileChooseProcess(acceptType);
        }

        /**
         * 选择文件，取第一个accept类型
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String acceptType = "";
            if (acceptTypes.length > 0) {
                acceptType = acceptTypes[0];
            }

            uploadFiles = filePathCallback;
            openFileChooseProcess(acceptType);
            // Returning true tells the WebView that the chooser is handled here and that
            // filePathCallback will be answered later.
            return true;
        }

        /**
         * 选择文件，不指定类型
         * @param uploadFile
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            MyWebView.this.uploadFile = uploadFile;
            openFileChooseProcess("");
        }

        /**
         *
         * 一 选择全屏
         * 进入这里说明是全屏，或者是去播放功能
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            if (customClientCallback != null) {
                customClientCallback.onShow(view,customViewCallback);
                return;
            }
            // Without a custom callback, the FrameLayout web_filechooser is swapped out of its
            // parent for the fullscreen view. If no such view exists in this layout, fullscreen
            // does nothing.
            FrameLayout normalView = findViewById(R.id.web_filechooser);

            if (normalView != null) {

                ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                viewGroup.removeView(normalView);
                // addView puts the new child last in the parent, not at the removed view's index.
                viewGroup.addView(view);

                myVideoView = view;
                myNormalView = normalView;
                callback = customViewCallback;
            }
        }

        @Override
        public void onHideCustomView() {
            if (customClientCallback != null) {
                customClientCallback.onHide();
                return;
            }
            // 全屏处理，如exit, quit之类的
            if (callback != null) {
                // The WebView is told that fullscreen has ended before the views are swapped back,
                // and the callback is cleared so this happens once.
                callback.onCustomViewHidden();
                callback = null;
            }

            //全屏
            if (myVideoView != null) {
                // Puts the normal view back into the parent that holds the video view; myVideoView
                // is cleared so a second hide does no swap.
                ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                viewGroup.removeView(myVideoView);
                viewGroup.addView(myNormalView);
                myVideoView = null;
            }
        }
    }

    /**
     * WebView错误Client
     * 1.shouldInterceptRequest //拦截请求
     */
    public class CusWebViewClient extends WebViewClient {

        private CusWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // In blank mode the URL, the current page title and the flag go to WebDetailActivity;
            // otherwise the URL loads here. Returning true in both cases means the WebView never
            // navigates by itself.
            if (blank) {
                Bundle bundle = new Bundle();
                bundle.putString("url",url);
                bundle.putString("title",view.getTitle());
                bundle.putBoolean("blank",blank);
                startActivity(WebDetailActivity.class,bundle);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {

            if(webResourceRequest == null) {
                return null;
            }

            String url = webResourceRequest.getUrl().toString();
            WebResourceResponse response = null;
            if (StringUtils.isEmpty(url)) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            // Any request whose URL contains syst.otf is served from the bundled
            // assets/fonts/syst.otf, with an Access-Control-Allow-Origin header of * so that pages
            // from any origin can use the font.
            boolean isFont = url.contains("syst.otf");//判断链接 如果是字体的链接就进行下面的代码
            if (isFont) {
                try {//使用 InputStream 读取assets下的字体文件
                    response = new WebResourceResponse("application/x-font-ttf", "utf-8",mActivity.getAssets().open("fonts/syst.otf"));
                    //设置请求头允许跨域获取字体
                    Map<String,String> headMap = new HashMap<>();
                    headMap.put("Access-Control-Allow-Origin","*");
                    response.setResponseHeaders(headMap);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null result, which includes a failed asset open, lets the WebView fetch the
            // request from the network as usual.
            return response;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // A page that had a main-frame error keeps the error panel and does not call
            // onPageFinished on the callback.
            if (!isError) {
                showSuccess();
                if (callback != null) {
                    callback.onPageFinished(webView,url);
                }
            }
            isError = false;
        }

        //-----------------处理主页面的加载错误-----
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // Errors for sub-resources such as images or scripts are ignored; only a failed main
            // document shows the error panel.
            if (request.isForMainFrame()) {
                isError = true;
                showError();
                if (callback != null) {
                    callback.onReceivedError(webView,request,error);
                }
            }
        }

    }


}
