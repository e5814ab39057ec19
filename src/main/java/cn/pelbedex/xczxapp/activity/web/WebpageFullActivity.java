/*
 * Shows a web page full-screen from the "url" intent extra, with a close button, and exposes a
 * JavaScript bridge to the page under the name "Blink". When page script reports its document info
 * as JSON through the bridge, setDocInfo Base64-decodes the title and tags. For "yx" sources it
 * then inserts a history row that combines that info with this activity's url and shareFlag. The
 * WebView follows the activity's pause and resume, and on destroy the bridge is removed before the
 * view is destroyed.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.ImageHistory;
import cn.pelbedex.xczxapp.db.DBHelper;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.MyWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebpageFullActivity extends BaseAppCompatActivity implements JavaScriptObject.setDocInfoCallBack {

    private MyWebView webView;
    private JavaScriptObject javaScriptObject;
    private String url = "";//网页地址
    private String title = "";//网页标题
    /**
     * Stays -1 when the intent carries no "shareFlag" extra, and is copied unchanged into each
     * stored history row.
     */
    private int shareFlag = -1;
    private ImageView ivClose;

    private DBHelper dbHelper = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpage_full);
        // Created before initView so the database helper already exists by the time the loaded
        // page can call setDocInfo.
        dbHelper = new DBHelper(this);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareFlag = getIntent().getIntExtra("shareFlag", -1);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check matters because onDestroy clears webView, so any lifecycle call after
        // that skips the view.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Removes the interface under the same name it was added with in initView, destroys
            // the view, and then clears the field so the onResume and onPause guards skip it.
            webView.removeJavascriptInterface("Blink");
            webView.destroy();
            webView = null;
        }
       super.onDestroy();
    }

    /**
     * 界面初始化
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        webView = (MyWebView) findViewById(R.id.activity_webpage_full_webview);
        ivClose = (ImageView) findViewById(R.id.activity_webpage_full_close);
        //退出当前页面
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The bridge is built on this view and given this activity as its callback before loadUrl,
        // so page script can reach setDocInfo from the first load.
        javaScriptObject = new JavaScriptObject(this, webView);
        javaScriptObject.setSetDocInfoCallBack(this);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        // Alpha 0 makes the black background drawable fully transparent.
        webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        webView.addJavascriptInterface(javaScriptObject, "Blink");
        webView.loadUrl(url);
    }

    /**
     * 页面详情回调
     */


    @Override
    public void setDocInfo(String docInfo) {
        // A null or empty docInfo is ignored. A missing key or malformed JSON throws
        // JSONException, which is only logged, so nothing is stored.
        if (!TextUtils.isEmpty(docInfo)) {
            JSONObject object = null;
            try {
                object = new JSONObject(docInfo);
                String id = object.getString("id");
                String title = Utils.decodeBase64(object.getString("title"));
                String tagsStr = Utils.decodeBase64(object.getString("tags"));
                String picUrl = object.getString("prePicUrl");
                String showTime = object.getString("showTime");
                String sourceFlag = object.getString("sourceFlag");
                String[] tags = tagsStr.split(",");
                // Only "yx" entries are recorded; for any other sourceFlag the parsed values are
                // dropped.
                if (("yx").equals(sourceFlag)) {
                    //记入历史纪录
                    ImageHistory imageHistory = new ImageHistory();
                    imageHistory.setId(null);
                    imageHistory.setNewsid(id);
                    imageHistory.setUrl(url);
                    imageHistory.setTitle(title);
                    // The decoded tags are kept as a single comma-separated string rather than the
                    // split array.
                    imageHistory.setTag(tagsStr);
                    imageHistory.setPicUrl(picUrl);
                    imageHistory.setShowTime(showTime);
                    imageHistory.setShareFlag(shareFlag);
                    if (dbHelper != null) {
                        dbHelper.insertImageHistory(imageHistory);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
