/*
 * The constructor enables JavaScript and installs two inner clients. The chrome client passes
 * progress and titles to x5Callback and opens the file chooser through the hosting Activity,
 * leaving the pending callback in a public field. The web client chooses, for each URL, whether to
 * dial, hand it to another app, load it here or open a new BrowserActivity, and passes on finish
 * and error events. The context must be an Activity, because both file chooser paths and every
 * startActivity use it.
 */
package cn.pelbedex.xczxapp.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import cn.pelbedex.xczxapp.activity.web.BrowserActivity;
import cn.pelbedex.xczxapp.listener.X5Callback;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The G1 browser page's web view on the Tencent X5 WebView: the X5 twin of MyWebView. It reports the
 * page's load to an X5Callback, opens tapped links in a new BrowserActivity unless interception is off,
 * and keeps the file chooser's callbacks for the hosting activity's onActivityResult (request codes
 * 800 and 801, as in MyWebView).
 */
public class X5WebView extends WebView {
    /**
     * The cast makes construction fail with a ClassCastException when the view is inflated with a
     * context that is not an Activity.
     */
    private Activity mContext;
    private X5Callback x5Callback;
    private boolean intercept = true;// 是否拦截url

    /**
     * Public so the hosting activity's onActivityResult can answer and clear them: mUploadMessage
     * belongs to request 801, uploadMessage to request 800.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (Activity) context;
        WebSettings webSettings = getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        setWebViewClient(new X5WebViewClient());
        setWebChromeClient(new X5WebChromeClient());
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setX5Callback(X5Callback callback) {
        this.x5Callback = callback;
    }

    private class X5WebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (x5Callback != null) {
                x5Callback.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (x5Callback != null) {
                x5Callback.onReceivedTitle(view, title);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mContext.startActivityForResult(Intent.createChooser(i, "文件选择器"), 801);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A request still pending is answered with null first, so the page's earlier file
            // request ends with no file instead of being left waiting.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = filePathCallback;
            try {
                mContext.startActivityForResult(fileChooserParams.createIntent(), 800);
            } catch (ActivityNotFoundException e) {
                // Cleared so onActivityResult finds nothing pending; returning false tells the
                // engine that no chooser was shown.
                uploadMessage = null;
                MyToast.show(mContext, "打不开文件选择器！");
                return false;
            }
            return true;
        }
    }

    private class X5WebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer with the number filled in; if no app can take them, the
            // error is only logged.
            if (url.startsWith("tel:")) {//拨打电话
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (!intercept || view.getHitTestResult() == null || view.getHitTestResult().getType() == 0) {
                if (url.toLowerCase().startsWith("weixin://")) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
            } else {// 点击的链接在新页面打开
                // With interception on, a tapped link opens in a new BrowserActivity with an empty
                // title and shareFlag 0.
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "");
                intent.putExtra("shareFlag", 0);
                mContext.startActivity(intent);
            }
            // Always true, so the engine never loads a URL by itself; the loadUrl above is the
            // only load that happens in place.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (x5Callback != null) {
                x5Callback.onFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (x5Callback != null) {
                x5Callback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }
}
