/*
 * Extends the SDK WebView with loading, error and progress overlays, custom page and chrome
 * clients, and a JavaScript bridge through which a page can ask for a file upload. Construction
 * runs init, which applies settings, registers the bridge as "Blink" and stacks the error, loading
 * and progress children; CusWebViewClient and CusWebChromeClient then switch those overlays
 * through showSuccess and showError as loads finish or fail. A bridge select call stores the page
 * name and PageEntity, then picks media through PictureHelper or a document through a system
 * picker; videos are first re-encoded with FFmpeg into outputPath, and files that get through
 * these steps end in uploadFile, whose response is handed back to the page by calling the entity's
 * JavaScript function. The percent, current, duration and durationStr fields are shared by the
 * compression and upload progress callbacks, which both drive one CompressDialog, and isUpload
 * tells its cancel button which phase to stop.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.entity.PageEntity;
import cn.pelbedex.xczxapp.utils.DateUtils2;
import cn.pelbedex.xczxapp.utils.ImageUtils;
import cn.pelbedex.xczxapp.utils.PictureHelper;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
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

import app.cache.CacheConfig;

import cn.pelbedex.xczxapp.callback.HttpCallback;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.jsbridge.JsBridge;

import cn.pelbedex.xczxapp.listener.MediaSelectCallback;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.callback.WebViewCallback2;

import okhttp3.Call;
import okhttp3.Response;

import app.util.FileUtils;
import app.util.LogUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import xyz.doikki.videoplayer.util.PlayerUtils;

public class X5WebView extends WebView {

    /**
     * Created in initSettings and exposed to page scripts under the name Blink; its file-selection
     * requests go to fileCallBack.
     */
    private JsBridge jsBridge;
    /**
     * Optional listener told about main-frame load results after the overlays are updated; when
     * null nobody is notified.
     */
    private WebViewCallback2 callback;
    /**
     * When set, this takes over full-screen video from CusWebChromeClient; when null the chrome
     * client swaps views itself.
     */
    public CustomClientCallback customClientCallback;

    private TextView ivLoading;
    private ProgressBar mProgress;
    private LinearLayout layoutLoading;
    private LinearLayout errorLayout;
    /**
     * Loaded from alpha_out and played on the progress bar when a load reaches 100.
     */
    private Animation progressAnimation;
    private AnimationDrawable loadAnimation;

    private SelectDialog selectDialog;
    /**
     * Options shown by selectDialog; their order must match the positions handled in
     * selectDialogListener, 0 for album and 1 for document.
     */
    private List<String> selectList;
    /**
     * Created lazily by the first compression or upload and reused afterwards; both phases write
     * their progress into it.
     */
    private CompressDialog myDialog;
    private MyRxFFmpegSubscriber rxFFmpegSubscriber;

    private LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * Set by the bridge's select call and echoed back as the first argument of the page function
     * after an upload.
     */
    private String pageName;
    /**
     * Path of the latest FFmpeg output, set in getBoxblur; deleteFile removes it on failure or
     * cancel.
     */
    private String outputPath;
    /**
     * File extensions, not MIME strings, accepted for documents; choseFileResult compares a
     * lower-cased extension against each entry exactly.
     */
    private List<String> mimeTypesList;
    private PageEntity myPageEntity;
    /**
     * Request tag handed to HttpUtils so that cancelTag can abort the running upload.
     */
    private Object tag;

    private boolean progressEnable;
    private boolean animationEnable;
    /**
     * Set by onReceivedError for a main-frame error and cleared at the end of each onPageFinished,
     * so a failure suppresses the success state of that one load only.
     */
    private boolean isError = false;

    /**
     * Holds a video's duration or a file's size in bytes, depending on the path taken; durationStr
     * is its formatted form and is shown as the total in the dialog.
     */
    private long duration;
    /**
     * Last progress value written to the dialog; compared before each update so unchanged values
     * are skipped.
     */
    private long current;
    /**
     * False while choosing or compressing and true from uploadFile on; iOnClickListener reads it
     * to decide what the cancel button stops.
     */
    private boolean isUpload;
    private boolean longClick;
    private String durationStr;
    /**
     * Time of the last accepted fastClick; starting at 0 lets the first call through.
     */
    private long lastClickTime = 0;

    /**
     * When true, every link opens in a new WebDetailActivity instead of loading in this view.
     */
    private boolean blank;
    private int shareFlag = 0;
    private int percent = 0;
    /**
     * Upper bound for the shorter side of a compressed video in getBoxblur.
     */
    private static final int MAX_WIDTH = 720;

    /**
     * Chooser callbacks stored by CusWebChromeClient: the array form comes from onShowFileChooser,
     * the single form from the openFileChooser overloads.
     */
    public ValueCallback<Uri> uploadFile;
    public ValueCallback<Uri[]> uploadFiles;

    /**
     * Both constructors enable the loading animation before init, so showSuccess and showError
     * will hide the loading overlay; they only touch it while animationEnable is true.
     */
    public X5WebView(Context context, AttributeSet attr) {
        super(context, attr);
        animationEnable = true;
        init(context);
    }

    public X5WebView(Context context) {
        super(context);
        animationEnable = true;
        init(context);
    }

    private void init(Context context) {
        // Resolves the hosting Activity, which later steps use for the inflater, dialogs, asset
        // access and starting activities; mActivity and mInflater must exist before initSettings
        // and the add calls run.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Only one level of wrapping is unwrapped before the cast.
            mActivity = (Activity) (((ContextWrapper) context).getBaseContext());
        }

        mInflater = LayoutInflater.from(mActivity);
        selectList = new ArrayList<>();
        selectList.add("相册");
        selectList.add("文档");

        selectDialog = new SelectDialog(mActivity, R.style.transparentFrameWindowStyle, selectDialogListener, selectDialogCancelListener, selectList);

        // Children are added error first, then loading, then progress, so in default drawing order
        // the progress bar sits above the other two.
        initSettings();
        addError();
        addLoading();
        addProgress();
    }

    private void initSettings() {

        // Settings are applied once at construction, and the cache mode depends on the network
        // state at that moment only.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the page's own long-press handling
                // runs only while longClick is false.
                return longClick;
            }
        });

        IX5WebViewExtension x5WebViewExtension = getX5WebViewExtension();
        if (null != x5WebViewExtension) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }

        WebSettings webSettings = getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(8388608L);

        String geolocationPath = mActivity.getDir("geolocation", Context.MODE_PRIVATE).getPath();
        String cachePath = CacheConfig.getInstance().cachePath;
        webSettings.setAppCachePath(cachePath);
        webSettings.setDatabasePath(cachePath);
        webSettings.setGeolocationDatabasePath(geolocationPath);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // A fixed text zoom of 100 keeps page text from following the system font scale.
        webSettings.setTextZoom(100);

        // With no network, cached content is used even when expired, so pages seen before can
        // still open offline.
        if (StringUtils.isNetworkAvailable(mActivity)) {
            //根据cache-control决定是否从网络上取数据。
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //没网，则从本地获取，即离线加载
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Compatibility mode lets an HTTPS page load some HTTP sub-resources.
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Lets page media start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        IX5WebSettingsExtension extension = getSettingsExtension();
        if (extension != null) {
            extension.setPicModel(1);
        }
        jsBridge = new JsBridge(mActivity, this);

        // Page scripts reach the bridge as window.Blink; the file callback must be attached for
        // its select requests to reach this view.
        addJavascriptInterface(jsBridge, "Blink");

        jsBridge.setFileCallBack(fileCallBack);

        // Clients are installed last, after the settings and the bridge are ready.
        setWebViewClient(new CusWebViewClient());
        setWebChromeClient(new CusWebChromeClient());

    }

    private void showAnimation() {
        // Called from setAnimationEnable; shows and restarts the loading overlay, or hides it.
        if (animationEnable) {
            layoutLoading.setVisibility(View.VISIBLE);
            loadAnimation.start();
        } else {
            layoutLoading.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (progressEnable) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    private void addError() {
        // Inflated without a parent, then added full-size and hidden until showError.
        errorLayout = (LinearLayout) mInflater.inflate(R.layout.layout_error, null);
        addView(errorLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorLayout.setVisibility(View.GONE);
    }

    private void addLoading() {
        layoutLoading = (LinearLayout) mInflater.inflate(R.layout.layout_loading, null);
        ivLoading = (TextView) layoutLoading.findViewById(R.id.iv_loading);
        // The TextView's background must be an AnimationDrawable; onProgressChanged later fades it
        // through setAlpha.
        loadAnimation = (AnimationDrawable) ivLoading.getBackground();
        // Started right away so the spinner runs while the first page loads; showSuccess stops it.
        if (!loadAnimation.isRunning()) {
            loadAnimation.start();
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered over the page at its own wrapped size.
        layoutParams.gravity = Gravity.CENTER;
        addView(layoutLoading, layoutParams);
    }

    private void addProgress() {
        mProgress = (ProgressBar) mInflater.inflate(R.layout.progress_horizontal, null);
        progressAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);
        // A 0 to 100 scale matches the newProgress values of onProgressChanged; the bar spans the
        // full width at 2 dp tall.
        mProgress.setMax(100);
        mProgress.setProgress(0);
        addView(mProgress, LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(2.0F));
    }

    /**
     * Lets the host handle full-screen video: onShow gets the video view and the callback to call
     * when leaving full screen, onHide ends it.
     */
    public static interface CustomClientCallback {
        void onHide();

        void onShow(View myVideoView, IX5WebChromeClient.CustomViewCallback callback);
    }

    public class CusWebViewClient extends WebViewClient {

        /**
         * Private constructor: only this class creates it, in initSettings.
         */
        private CusWebViewClient() {
        }

        /**
         * shouldInterceptRequest　打开本地字体文件
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // A null request yields null, the value that leaves loading to the web view.
            if (webResourceRequest == null) {
                return null;
            }
            String url = webResourceRequest.getUrl().toString();
            // Any non-empty URL containing syst.otf is answered from assets/fonts/syst.otf; other
            // non-empty URLs, and a failed asset open, return null so the web view loads them
            // itself, and only an empty URL reaches super.
            if (!StringUtils.isEmpty(url)) {
                if (url.contains("syst.otf")) {
                    try {
                        String fileName = "syst.otf";
                        WebResourceResponse response = new WebResourceResponse("application/x-font-ttf", "utf-8",
                                mActivity.getAssets().open("fonts/" + fileName));// 事先将ttf文件放入assets/fonts文件夹内
                        Map<String, String> map = new HashMap<>();
                        // The wildcard CORS header lets a cross-origin font request accept the
                        // local font.
                        map.put("Access-Control-Allow-Origin", "*");
                        response.setResponseHeaders(map);
                        return response;
                    } catch (Exception e) {
                        // On a missing asset the exception is logged and control falls through to
                        // return null.
                        e.printStackTrace();
                    }
                }
                return null;
            }
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // With blank set, the link opens in WebDetailActivity with blank false, so that page
            // loads its own links in place; title and shareFlag come along, and the start is
            // throttled by fastClick.
            if (blank) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title",webView.getTitle());
                bundle.putBoolean("blank", !blank);
                bundle.putInt("shareFlag", shareFlag);
                startActivity(WebDetailActivity.class, bundle);
            } else {
                // Only http and https URLs are loaded here; since true is returned in every case
                // the web view never navigates by itself, so other schemes are dropped.
                if (url.startsWith("http://") || url.startsWith("https://")){
                    webView.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            LogUtils.logError("-----------onPageFinished-------------");
            // When onReceivedError flagged this load, the success state and callback are skipped
            // and the error layout stays; the flag is then reset for the next load. Example: a
            // main-frame connection failure sets isError, so this call leaves the error page
            // showing.
            if (!isError) {
                showSuccess();
                if (callback != null) {
                    callback.onPageFinished(webView, s);
                }
            }
            isError = false;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            //在这里显示自定义错误页
            if (webResourceRequest.isForMainFrame()) {
                isError = true;
                showError();
                if (callback != null) {
                    callback.onReceivedError(webView, webResourceRequest, webResourceError);
                }
            }
        }
    }

    public class CusWebChromeClient extends WebChromeClient {

        /**
         * State for the fallback full-screen path: the exit callback, the view swapped out and the
         * video view shown in its place.
         */
        IX5WebChromeClient.CustomViewCallback callback;
        View myNormalView;
        View myVideoView;

        private CusWebChromeClient() {
        }

        /**
         * Progress的回调
         */
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // Example: newProgress 40 sets the bar to 40; at 100 the bar fades with alpha_out and
            // is hidden.
            if (progressEnable) {
                if (newProgress == 100) {
                    mProgress.startAnimation(progressAnimation);
                    mProgress.setVisibility(View.GONE);
                } else {
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(newProgress);
                }
            }
            if (layoutLoading != null) {
                //Android中Alpha的范围是0~255
                int num = (int) (255.0f - newProgress / 100.0f * 255.0f);
                ivLoading.getBackground().setAlpha(num);
            }
        }

        /**
         * 全屏播放的事件回调
         */
        @Override
        public void onShowCustomView(View vide, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // The host callback takes precedence. Otherwise the descendant with id web_filechooser
            // is replaced in its parent by the video view; if none is found nothing happens and
            // the video is not shown full screen.
            if (customClientCallback != null) {
                customClientCallback.onShow(vide, customViewCallback);
            } else {
                FrameLayout normalView = (FrameLayout) findViewById(R.id.web_filechooser);
                if (normalView != null) {
                    ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                    viewGroup.removeView(normalView);
                    viewGroup.addView(vide);
                    this.myVideoView = vide;
                    this.myNormalView = normalView;
                    this.callback = customViewCallback;
                }
            }
        }

        /**
         * 退出全屏的时候的回调
         */
        @Override
        public void onHideCustomView() {
            if (customClientCallback != null) {
                customClientCallback.onHide();
            } else {
                // The exit callback is told the custom view closed before the original view
                // returns, and is cleared so it fires only once.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    // Restoring uses the video view's current parent, the one that received it in
                    // onShowCustomView.
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                    myVideoView = null;
                }
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallbacks, FileChooserParams fileChooserParams) {
            String acceptType = "";
            String[] types = fileChooserParams.getAcceptTypes();
            if (types.length > 0) {
                acceptType = types[0];
            }
            // Stored so the chosen file can be delivered to the page later.
            uploadFiles = valueCallbacks;
            openFileChooseProcess(acceptType);
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadFile = valueCallback;
            openFileChooseProcess(acceptType);
        }

        /**
         * These overloads differ only in the arguments they receive; each stores the single-Uri
         * callback and opens the chooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadFile = uploadMsg;
            openFileChooseProcess("");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadFile = uploadMsg;
            openFileChooseProcess(acceptType);
        }
    }

    /**
     * 文件选择器
     */
    private void openFileChooseProcess(String acceptType) {
        // The system chooser's result returns to the host Activity under request code 1000.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (!StringUtils.isEmpty(acceptType)) {
            i.setType(acceptType);
        } else {
            i.setType("*/*");
            String[] mimeTypes = new String[]{"*/*"};
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        mActivity.startActivityForResult(Intent.createChooser(i, "文件选择器"), 1000);
    }

    private void startActivity(Class<?> cls, Bundle bundle) {
        // Does nothing when called within a second of the last accepted start or when there is no
        // Activity.
        if (fastClick()) {
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, cls);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                mActivity.startActivity(intent);
            }
        }
    }

    private boolean fastClick() {
        long time = System.currentTimeMillis();
        // Example: accepted at 5000 ms, a call at 5800 ms gives 800 ≤ 1000 and returns false
        // without moving lastClickTime, so a call at 6001 ms passes.
        if (time - lastClickTime <= 1000) {
            return false;
        }
        lastClickTime = time;
        return true;
    }

    private JsBridge.FileCallBack fileCallBack = new JsBridge.FileCallBack() {
        @Override
        public void select(String pageName, final PageEntity pageEntity) {
            // Entry point for page-initiated uploads: resets isUpload and stores the page name,
            // the PageEntity used by uploadFile and the extension list used by choseFileResult.
            isUpload = false;
            X5WebView.this.pageName = pageName;
            myPageEntity = pageEntity;
            mimeTypesList = pageEntity.getMimeTypes();
            // No extension list means media only, so the gallery opens directly; otherwise the
            // user chooses album or document.
            if (mimeTypesList == null || mimeTypesList.isEmpty()) {//为空，默认打开相册
                choseMediaFile();
            } else {
                // Posted to the UI thread because the bridge call may arrive on another thread and
                // the dialog must be shown from the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the dialog from being shown twice when the page asks again while
                        // it is open.
                        if (!selectDialog.isShowing()) {
                            selectDialog.show();
                        }
                    }
                });
            }
        }
    };

    /**
     * 选择媒体文件
     */
    private void choseMediaFile() {
        // Opens the gallery for all media types and uses only the first selected item; videos are
        // compressed before upload, other files upload as picked.
        PictureHelper.getInstance().openGalleryWithCallback(mActivity, SelectMimeType.ofAll(), false, true, new MediaSelectCallback() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result != null && !result.isEmpty()) {
                    LocalMedia localMedia = result.get(0);
                    String mimeType = localMedia.getMimeType();
                    String PathFromUri = localMedia.getRealPath();
                    if (PathFromUri.startsWith("content://")) {
                        PathFromUri = ImageUtils.getPathFromUri(mActivity, Uri.parse(PathFromUri));
                    }
                    if (!StringUtils.isEmpty(mimeType) && PictureMimeType.isHasVideo(mimeType)) {//视频
                        // For videos the media duration, formatted with stringForTime, is the
                        // total shown during compression; an empty resolved path skips the video
                        // silently.
                        duration = localMedia.getDuration();
                        durationStr = PlayerUtils.stringForTime((int) duration);
                        if (!StringUtils.isEmpty(PathFromUri)) {
                            runFFmpegRxJava(localMedia, PathFromUri);
                        }
                    } else {
                        // For other files the size in bytes becomes the total, formatted as a file
                        // size for the upload dialog.
                        duration = localMedia.getSize();
                        durationStr = FileUtils.formatFileSize(duration);
                        uploadFile(PathFromUri);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 选择文档结果
     */
    public void choseFileResult(String path) {
        // Takes a document path: the text after the last dot, lower-cased, must equal an entry of
        // mimeTypesList, otherwise a toast reports an unsupported type. Example: /x/Report.PDF
        // yields pdf, which uploads only if pdf is in the list; a path without a dot uses the
        // whole path as its extension.
        if (!StringUtils.isEmpty(path)) {
            int temp = path.lastIndexOf(".");
            String extension = path.substring(temp + 1);
            if (!StringUtils.isEmpty(extension)) {
                extension = extension.toLowerCase();
                boolean isHasMimeType = false;
                for (int i = 0; i < mimeTypesList.size(); i++) {
                    String mimeType = mimeTypesList.get(i);
                    if (!StringUtils.isEmpty(mimeType) && mimeType.equals(extension)) {
                        isHasMimeType = true;
                        break;
                    }
                }
                if (isHasMimeType) {
                    uploadFile(path);
                } else {
                    CustomToast.INSTANCE.show("文件类型不支持");
                }
            } else {
                CustomToast.INSTANCE.show("文件类型不支持");
            }
        } else {
            CustomToast.INSTANCE.show("文件类型不支持");
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile(String filePath) {
        // Does nothing without a PageEntity. Sets isUpload so cancel now aborts the request
        // through tag, then sends the file to the entity's fileAction; on success the response
        // text is passed to the page function, and an empty response shows a failure toast.
        if (myPageEntity != null) {
            isUpload = true;
            tag = this;
            String fileAction = myPageEntity.getFileAction();
            final String func = myPageEntity.getFunction();
            HttpUtils.getInstance().file(tag, fileAction, null, new File(filePath), "file", new HttpCallback<String>() {
                @Override
                public void onSuccess(Call call, Response response, String s) {
                    LogUtils.logError("-----onSuccess------------" + s);
                    disDialog();
                    if (!StringUtils.isEmpty(s)) {
                        // Example: function upload, page avatar and response abc produce
                        // javascript:upload('avatar','abc'); the response is inserted as it is.
                        final String js = "javascript:" + func + "('" + pageName + "','" + s + "')";
                        // WebView calls must be made on the UI thread, hence the post before
                        // evaluateJavascript.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                evaluateJavascript(js, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            }
                        });
                    } else {
                        CustomToast.INSTANCE.show("上传失败");
                    }
                }

                @Override
                public void onProgress(long current, long total) {
                    // Computed in float: 512000 of 2048000 bytes gives 0.25 × 100 = 25. With total
                    // 0 the division gives NaN or Infinity, which the int cast turns into 0 or
                    // Integer.MAX_VALUE.
                    int percent = (int) (current * 1.0f / total * 100);
                    // The dialog is updated only when the value changes, so repeated calls at the
                    // same percent do no work.
                    if (percent >= 0 && percent != X5WebView.this.percent && myDialog != null) {
                        X5WebView.this.percent = percent;
                        myDialog.setProgressBar(X5WebView.this.percent);
                    }

                    if (current >= 0 && current != X5WebView.this.current && myDialog != null) {
                        X5WebView.this.current = current;
                        // Uploaded bytes are shown against durationStr as the total.
                        String currentStr = FileUtils.formatFileSize(X5WebView.this.current);
                        myDialog.setInfo(currentStr, durationStr);
                    }
                }

                @Override
                public void onFailure(Call call, String errorMsg) {
                    deleteFile();
                    disDialog();
                    // A failure whose message contains Canceled is treated as a user cancel and
                    // shows no toast; every failure deletes the compressed output and closes the
                    // dialog.
                    if (!StringUtils.isEmpty(errorMsg) && errorMsg.contains("Canceled")) {

                    } else {
                        CustomToast.INSTANCE.show("文件上传失败");
                    }
                }

                @Override
                public void onCancel(Call call) {
                    deleteFile();
                    disDialog();
                }

                @Override
                public void onStart() {
                    // Reuses or creates the shared dialog, resets percent and current so the
                    // change checks in onProgress start fresh, and switches it to the upload
                    // title.
                    if (myDialog == null) {
                        myDialog = new CompressDialog(mActivity, iOnClickListener);
                    }
                    percent = 0;
                    current = 0;
                    String currentStr = FileUtils.formatFileSize(current);
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    myDialog.setTitle("文件上传中,请稍候...");
                    myDialog.setProgressBar(percent);
                    myDialog.setInfo(currentStr, durationStr);
                }

                @Override
                public void onEnd() {
                    disDialog();
                }
            });
        }
    }

    private OnItemClickListener iOnClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int id) {
            //取消
            if (isUpload) {
                if (tag != null) {
                    HttpUtils.getInstance().cancelTag(tag);
                }
            } else {
                RxFFmpegInvoke.getInstance().exit();
                disDialog();
                deleteFile();
            }
        }
    };

    private void deleteFile() {
        // Removes the file at outputPath, which getBoxblur sets for each compression; an empty
        // path or missing file is skipped.
        if (!StringUtils.isEmpty(outputPath)) {
            File outputFile = new File(outputPath);
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
    }

    private void disDialog() {
        // Dismisses only a showing dialog, so several callbacks of the same upload may call it in
        // turn.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    private SelectDialog.SelectDialogListener selectDialogListener = new SelectDialog.SelectDialogListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions follow selectList: 0 opens the gallery, 1 the document picker, and any
            // other position does nothing.
            switch (position) {
                case 0://相册
                    choseMediaFile();
                    break;
                case 1://文档
                    choseDocumentFile();
                    break;
            }
        }

    };

    /**
     * 选择文件
     */
    private void choseDocumentFile() {
        // The result returns to the host Activity under request code 200; choseFileResult is the
        // public method that takes the chosen path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        mActivity.startActivityForResult(intent, 200);
    }

    private SelectDialog.SelectDialogCancelListener selectDialogCancelListener = new SelectDialog.SelectDialogCancelListener() {
        @Override
        public void onCancelClick(View view) {
            LogUtils.logError("---------取消了----------");
        }
    };

    /**
     * 视频压缩
     */
    private void runFFmpegRxJava(LocalMedia localMedia, String path) {
        // The command is built first because getBoxblur sets outputPath, which later callbacks
        // upload or delete; then the shared counters are reset and the dialog shows 0 elapsed
        // against the video duration.
        String[] commands = getBoxblur(localMedia, path);
        if (myDialog == null) {
            myDialog = new CompressDialog(mActivity, iOnClickListener);
        }
        percent = 0;
        current = 0;
        String currentStr = PlayerUtils.stringForTime((int) current);
        if (!myDialog.isShowing()) {
            myDialog.show();
        }
        myDialog.setTitle("视频压缩中,请稍候...");
        myDialog.setProgressBar(percent);
        myDialog.setInfo(currentStr, PlayerUtils.stringForTime((int) duration));
        // The subscriber is kept so that dispose can reach it; its callbacks drive the dialog and
        // start the upload.
        rxFFmpegSubscriber = new MyRxFFmpegSubscriber();
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(rxFFmpegSubscriber);
    }

    /**
     * 压缩 默认高清、高码率、高质量、高帧速率
     */
    private String[] getBoxblur(LocalMedia localMedia, String inputPath) {
        // The output size starts at the media's reported size; if either side is 0 both are read
        // from the file metadata instead.
        int width = localMedia.getWidth();
        int height = localMedia.getHeight();
        int outWidth = width;
        int outHeight = height;
        if (width == 0 || height == 0) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(inputPath);
                // A missing metadata value makes Integer.valueOf throw, which propagates after
                // release has run.
                outWidth = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                outHeight = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //为了保持w和h的屏幕比例，如果w>h，就把h设置为屏幕MAX_WIDTH，反之w设置为屏幕MAX_WIDTH
        if (outWidth > outHeight && outHeight > MAX_WIDTH) {
            int tempHeight = ImageUtils.nearestScreenWidth(outWidth * MAX_WIDTH / outHeight);
            outWidth = tempHeight;
            outHeight = MAX_WIDTH;
        } else if (outHeight > outWidth && outWidth > MAX_WIDTH) {
            // Portrait mirror of the above: 1080×1920 gives width 720 and height from 1920 × 720 /
            // 1080 = 1280.
            int tempWidth = ImageUtils.nearestScreenWidth(outHeight * MAX_WIDTH / outWidth);
            outWidth = MAX_WIDTH;
            outHeight = tempWidth;
        }
        //输出路径
        outputPath = CacheConfig.getInstance().compressPath + File.separator + DateUtils2.getCurrentCompactDateTime() + ".mp4";
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        // H.264 video at 1500k and AAC audio at 48k, 25 fps, at the computed size; faststart moves
        // the index to the start of the file so playback can begin before the whole file arrives.
        cmdList.append("-i");
        cmdList.append(inputPath);
        cmdList.append("-c:v");
        cmdList.append("libx264");
        cmdList.append("-c:a");
        cmdList.append("aac");
        cmdList.append("-s");
        cmdList.append(outWidth + "x" + outHeight);
        cmdList.append("-b:v");
        cmdList.append("1500k");
        cmdList.append("-b:a");
        cmdList.append("48k");
        cmdList.append("-r");
        cmdList.append("25");
        cmdList.append("-movflags");
        cmdList.append("faststart");
        cmdList.append(outputPath);
        return cmdList.build();
    }

    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {
        @Override
        public void onFinish() {
            // Replaces duration and durationStr with the compressed file's size, since the upload
            // dialog shows bytes, then uploads outputPath.
            duration = FileUtils.getFileSize(new File(outputPath));
            durationStr = FileUtils.formatFileSize(duration);
            uploadFile(outputPath);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(String s) {
            // Removes the partial output and closes the dialog; a non-empty FFmpeg message is
            // shown as a toast.
            deleteFile();
            disDialog();
            if (!StringUtils.isEmpty(s)) {
                CustomToast.INSTANCE.show(s);
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            // Percent and elapsed time update the dialog only on change; progressTime is divided
            // by 1000 to match the unit that runFFmpegRxJava passes to stringForTime for the
            // duration.
            if (progress >= 0 && progress != percent && myDialog != null) {
                percent = progress;
                myDialog.setProgressBar(percent);
            }

            if (progressTime >= 0 && progressTime != current && myDialog != null) {
                current = progressTime;
                String currentStr = PlayerUtils.stringForTime((int) (current / 1000.0));
                myDialog.setInfo(currentStr, durationStr);
            }
        }
    }

    private void showError() {
        // Hides the progress bar and loading overlay only while their features are enabled, then
        // shows the error layout.
        if (progressEnable && mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (animationEnable && layoutLoading != null) {
            layoutLoading.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showSuccess() {
        // Also stops the loading animation and hides the error layout, so a load that succeeds
        // after a failure clears the error page.
        if (progressEnable && mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (animationEnable && layoutLoading != null) {
            layoutLoading.setVisibility(View.GONE);
            if (loadAnimation != null && loadAnimation.isRunning()) {
                loadAnimation.stop();
            }
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return super.canGoForward();
    }

    @Override
    public void goBack() {
        // Going back is attempted only when history allows it.
        if (canGoBack()) {
            super.goBack();
        }
    }

    @Override
    public void goForward() {
        super.goForward();
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public void setProgressEnable(boolean progressEnable) {
        // Applies visibility at once; onProgressChanged only touches the bar while this is true.
        this.progressEnable = progressEnable;
        showProgressBar();
    }


    public void setAnimationEnable(boolean animationEnable) {
        // Applies visibility at once through showAnimation; showSuccess and showError only touch
        // the overlay while this is true.
        this.animationEnable = animationEnable;
        showAnimation();
    }

    public void setBlank(boolean blank) {
        // Read by shouldOverrideUrlLoading on each link.
        this.blank = blank;
    }

    public void setWebViewCallback(WebViewCallback2 webViewCallback) {
        callback = webViewCallback;
    }

    public void setLongClick(boolean longClick) {
        this.longClick = longClick;
    }

    public void setShareFlag(int shareFlag) {
        // Forwarded in the bundle to WebDetailActivity when blank links open.
        this.shareFlag = shareFlag;
    }

    public void setCustomClientCallback(CustomClientCallback customClientCallback) {
        this.customClientCallback = customClientCallback;
    }

    public void dispose() {
        // Disposes the subscriber of the latest compression run, if one was started.
        if (rxFFmpegSubscriber != null) {
            rxFFmpegSubscriber.dispose();
        }
    }

    public void load(String url) {
        if (!StringUtils.isEmpty(url)) {
            url = url.trim();
            try {
                if (url.startsWith("http")) {
                    Uri uri = Uri.parse(url);
                    String t = uri.getQueryParameter("t");
                    if (!StringUtils.isEmpty(t)) {
                        //替换指定参数的值为time-stamp
                        url = url.replaceAll("([?&])t=[^&]*", "$1t=" + System.currentTimeMillis());
                    } else {
                        Uri.Builder builder = uri.buildUpon();
                        builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis()));
                        url = builder.toString();
                    }
                }
                LogUtils.logError("-------loadUrl------" + url);
                loadUrl(url);
            } catch (Exception e) {
                // A parse or load exception shows the error layout instead.
                e.printStackTrace();
                showError();
            }
        } else {
            // An empty URL shows the error layout without loading anything.
            showError();
        }
    }
}
