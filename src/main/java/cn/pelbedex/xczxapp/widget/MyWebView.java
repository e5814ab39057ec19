/*
 * A WebView that sets itself up for script-driven pages, keeps a thin progress bar at the top of
 * the visible area, and decides where each navigation goes. init, run from the attribute
 * constructor, adds the progress bar, installs the inner WebChromeClient and WebViewClient, and
 * enables storage, file and geolocation settings. loadUrl(String) tags http(s) URLs that lack the
 * client-type parameter with that parameter and a timestamp. The chrome client drives the progress
 * bar and passes progress, title, custom-view and file-chooser events to the listeners set through
 * the setters. The view client chooses per link whether to dial, hand off to another app, load in
 * place or open WebPageActivity, based on intercept, the hit-test type and target.
 */
package cn.pelbedex.xczxapp.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.listener.OnScrollChangedCallback;
import cn.pelbedex.xczxapp.listener.WebViewCallback;
import cn.pelbedex.xczxapp.listener.WebviewCustomViewListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义WebView
 *
 */
public class MyWebView extends WebView {
    /**
     * Request codes for the two file-picker paths; the host Activity must match them in
     * onActivityResult and complete uploadMessage (REQUEST_SELECT_FILE) or mUploadMessage
     * (FILECHOOSER_RESULTCODE).
     */
    public static final int REQUEST_SELECT_FILE = 800;
    public static final int FILECHOOSER_RESULTCODE = 801;
    private WebChromeClient webChromeClient;
    private ProgressBar progressBar;
    /**
     * When true, onProgressChanged and onScrollChanged leave the bar alone, but webviewCallback
     * still receives progress.
     */
    private boolean hiddenProgress = false;
    private Animation progressDisAnim;
    /**
     * The hosting Activity, cast in init; it starts the picker, dialer, external and
     * WebPageActivity intents, so a non-Activity context makes init throw ClassCastException.
     */
    private Activity mContext;
    private GestureDetector gestureDetector;
    private int target = 1;// 无点击目标时的打开方式：1 新窗口打开，其他 原页面打开
    private WebViewCallback webviewCallback = null;
    private WebviewCustomViewListener customViewListener = null;
    private OnScrollChangedCallback scrollChangedCallback = null;
    private int MINX = 0;
    /**
     * When false, shouldOverrideUrlLoading loads links itself with a Referer header and skips the
     * hit-test and target logic.
     */
    private boolean intercept = true;// 是否拦截url
    /**
     * Flips to true on the first intercept-off navigation whose URL lacks the payment host and is
     * never reset.
     */
    private boolean isFirstLoad = false;
    /**
     * Value returned by shouldOverrideUrlLoading in intercept-off mode: true after starting an
     * external app or on an exception, false after loading the URL with headers.
     */
    private boolean isLoadProcess = false;

    public MyWebView(Context context) {
        super(context);
    }

    /**
     * Runs init, so a view inflated from XML gets its progress bar, clients and settings; the
     * context must be an Activity.
     */
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setWebViewCallback(WebViewCallback cb) {
        webviewCallback = cb;
    }

    public void setWebviewCustomViewListener(WebviewCustomViewListener listener) {
        this.customViewListener = listener;
    }

    /**
     * 隐藏加载进度条
     *
     * @param flag
     */
    public void setHiddenProgress(boolean flag) {
        // Hiding takes effect at once; passing false does not re-show the bar, which reappears on
        // the next progress update below 100.
        this.hiddenProgress = flag;
        if (flag && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setScrollChangedCallback(OnScrollChangedCallback cb) {
        this.scrollChangedCallback = cb;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    private void init(Context context) {
        MINX = Utils.getScreenWidth(context) / 3;
        mContext = (Activity) context;
        // Fade-out played when progress reaches 100.
        progressDisAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
        //网页内容加载进度
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 2 dp high, at x and y 0; AbsoluteLayout params are used so onScrollChanged
        // can move the bar by x and y.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 2f), 0, 0);
        progressBar.setLayoutParams(lp);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.webview_progress_style);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);

        webChromeClient = new WebChromeClient();
        setWebChromeClient(webChromeClient);
        setWebViewClient(new WebViewClient());
        WebSettings webSettings = getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true); // 启用支持javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //适应屏幕宽度
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //允许访问内容提供者
        webSettings.setAllowContentAccess(true);
        //支持访问文件
        webSettings.setAllowFileAccess(true);
        //保存表单数据
        webSettings.setSaveFormData(true);
        // 启用数据库存储
        webSettings.setDatabaseEnabled(true);
        // App-private directory, used as the geolocation database path.
        String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);
        // 开启DomStorage缓存
        webSettings.setDomStorageEnabled(true);
        // Mixed-content mode exists only from API 21; compatibility mode lets HTTPS pages load
        // some HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        Logcat.I("screenDensity = " + screenDensity);
    }

    @Override
    public void loadUrl(String url) {
        // Null or empty URLs skip all rewriting and go straight to super.loadUrl.
        if (url != null && !TextUtils.isEmpty(url)) {
            url = url.trim();
            String local = null;
            try {
                // If parsing throws, local stays null, so no fragment is split off and only the
                // http prefix check applies.
                URL netUrl = new URL(url);
                local = netUrl.getRef();
                String query = netUrl.getQuery();
                Logcat.I("请求参数：" + query);
                Logcat.I("定位位置：" + local);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(local)) {
                url = url.replace("#" + local, "");//去掉定位点
            }
            // Matches both http and https; a URL already carrying clienttype=xctt as a parameter
            // is left as is, so a tagged URL is not tagged twice.
            if (url.startsWith("http") && (!url.contains("&clienttype=xctt")) && (!url.contains("?clienttype=xctt"))) {//增加用户终端参数
                if (url.contains("?")) {
                    url += "&clienttype=xctt&t=" + System.currentTimeMillis();
                } else {
                    url += "?clienttype=xctt&t=" + System.currentTimeMillis();
                }
            }
            if (!TextUtils.isEmpty(local)) {
                url += "#" + local;//重新定位
            }
            Logcat.I("-----loadUrl------" + url);
        }
        super.loadUrl(url);
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float t, float f) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float t, float f) {
            float distance = e2.getX() - e1.getX();
            return true;
        }
    };

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The bar sits in content coordinates, so moving it to the scroll offset keeps it at the
        // top-left of the visible area.
        if (!hiddenProgress && (progressBar != null)) {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
            lp.x = x;
            lp.y = y;
            progressBar.setLayoutParams(lp);
        }
        if ((scrollChangedCallback != null)) {
            scrollChangedCallback.onScroll(x, y, oldx, oldy);
        }
        super.onScrollChanged(x, y, oldx, oldy);
    }

    /**
     * Pending file-picker callbacks, public so the host Activity can complete them in
     * onActivityResult; mUploadMessage serves the openFileChooser methods and uploadMessage serves
     * onShowFileChooser.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logcat.I("------onProgressChanged----------" + newProgress);
            if (!hiddenProgress) {
                // At 100 the bar fades out and is hidden; any lower value makes it visible again,
                // so the next page load shows it once more.
                if (newProgress == 100) {
                    progressBar.startAnimation(progressDisAnim);
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
            if (webviewCallback != null) {
                webviewCallback.onProgressChanged(view, newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (webviewCallback != null) {
                webviewCallback.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Fullscreen views, such as video, are left entirely to customViewListener; with none
            // set, the request is ignored.
            if (customViewListener != null) {
                customViewListener.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (customViewListener != null) {
                customViewListener.onHideCustomView();
            }
        }

        /**
         * These openFileChooser overloads are not framework overrides; each stores the callback in
         * mUploadMessage, ignores acceptType and capture, and opens an image-only picker with
         * FILECHOOSER_RESULTCODE.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mContext.startActivityForResult(Intent.createChooser(i, "文件选择器"), FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mContext.startActivityForResult(Intent.createChooser(i, "文件选择器"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mContext.startActivityForResult(Intent.createChooser(i, "文件选择器"), FILECHOOSER_RESULTCODE);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A callback still pending is answered with null first, because the page waits for
            // each callback to be invoked once.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                mContext.startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // On failure the callback is dropped and false is returned, telling WebView that
                // no chooser is showing.
                uploadMessage = null;
                MyToast.show(mContext, "打不开文件选择器！");
                return false;
            }
            return true;
        }
    }

    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logcat.I("--------shouldOverrideUrlLoading-url=" + url);
            // Returning true stops the WebView from loading the URL itself; tel: links always
            // return true, even if no dialer is found.
            boolean isIntercept = true;
            if (url.startsWith("tel:")) {//拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return isIntercept;
            }
            Logcat.I("------是否拦截url---------" + intercept);
            if (!intercept) {
                Map<String, String> header = new HashMap<>();
                if (url.contains("wx.tenpay.com")) {
                    header.put("Referer", "https://app.example");
                } else {
                    // Every branch sets the same Referer; isFirstLoad only decides which branch
                    // runs.
                    if (!isFirstLoad) {
                        header.put("Referer", "https://app.example");
                        isFirstLoad = true;
                    } else {
                        header.put("Referer", "https://app.example");
                    }

                }
                try {
                    if (url.toLowerCase().startsWith("weixin://")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                        isLoadProcess = true;
                    } else {
                        view.loadUrl(url, header);
                        isLoadProcess = false;
                    }
                } catch (Exception e) {
                    // A failure, such as no app for the scheme, is reported as handled.
                    e.printStackTrace();
                    isLoadProcess = true;
                }
                isIntercept = isLoadProcess;
            } else {
                // Type 0 (UNKNOWN_TYPE, e.g. a redirect or script navigation) loads in place
                // through the overridden loadUrl; any other hit type, such as a tapped link, opens
                // a new WebPageActivity.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult != null) {
                    int type = hitTestResult.getType();
                    Logcat.I("----------跳转的类型---------" + type);
                    if (type == 0) {
                        view.loadUrl(url);
                    } else {
                        // WebPageActivity receives the URL with an empty title and shareFlag 0.
                        Intent intent = new Intent(mContext, WebPageActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "");
                        intent.putExtra("shareFlag", 0);
                        mContext.startActivity(intent);
                    }
                } else {
                    // target is consulted only when getHitTestResult returns null.
                    if (target == 1) {//新建windows打开
                        Intent intent = new Intent(mContext, WebPageActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "");
                        intent.putExtra("shareFlag", 0);
                        mContext.startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }
                }
            }
            // In intercept mode this stays true, since the URL was already loaded or passed to
            // another Activity.
            return isIntercept;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Passes each finished page to webviewCallback after the default handling.
            super.onPageFinished(view, url);
            if (webviewCallback != null) {
                webviewCallback.onFinished(view, url);
            }
        }

        /**
         * This four-argument callback replaces the failed page with the bundled asset error page,
         * then gives webviewCallback the original error details.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //加载本地错误页面
            view.loadUrl("file:///android_asset/html/index.html");
            if (webviewCallback != null) {
                webviewCallback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    private String ERROR = "<!doctype html>" +//HTML5文档声明方式
            "<html>" +
            "<head>" +
            "<meta charset='utf-8' />" +
            "<meta name='viewport' content='width=720, user-scalable=no' />" +
            "<style>" +
            "body  { height:auto; background:#fff;}" +
            "html,body{ height:100%; margin:0; padding:0;}" +
            "#container{ position:relative; width:75%; height:auto; margin:0 auto; top:50%; transform:translateY(-55%); overflow:hidden;}" +
            "</style>" +
            "<title>无法连接网络</title>" +
            "</head>" +
            "<body>" +
            "<div id=\"container\"><img src=\"images/wifi.png\" width=\"100%\" alt=\"\"/></div>" +
            "</body>" +
            "</html>";

    /**
     * 隐藏全屏自定义视图
     */
    public void hideCustomView() {
        // Goes through the chrome client, so customViewListener closes the fullscreen view the
        // same way as when WebView asks.
        if (webChromeClient != null) {
            webChromeClient.onHideCustomView();
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Logcat.I("------webview文件下载--------" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }
    }
}
