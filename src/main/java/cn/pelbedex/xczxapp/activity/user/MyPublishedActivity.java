/*
 * Shows one web page in a pull-to-refresh frame, with a toolbar whose left button closes the
 * screen and whose right button shares the current page. Commands from the page arrive in openPage
 * as JSON through the JavaScriptObject, which is exposed to the page as "Blink". openPage opens
 * the image-modify, detail or edit screens. The image-modify and edit screens are started for a
 * result, and when one returns RESULT_OK, onActivityResult reloads the starting url. The isError
 * flag is shared between the web view callbacks and that reload, and it decides whether the page
 * or the error layout is visible.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.image.ImageModifyActivity;
import cn.pelbedex.xczxapp.activity.publish.NewsPublishedEditActivity;
import cn.pelbedex.xczxapp.activity.publish.WzPublishedEditActivity;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.listener.WebViewCallback;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.CusPtrClassicFrameLayout;
import cn.pelbedex.xczxapp.widget.CustomShare;
import cn.pelbedex.xczxapp.widget.MyWebView;

import com.umeng.socialize.UMShareAPI;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishedActivity extends BaseAppCompatActivity implements View.OnClickListener ,JavaScriptObject.openPageCallBack{

    private MyWebView webView;
    private LinearLayout errorLayout;
    private CusPtrClassicFrameLayout mPtrFrame;
    private JavaScriptObject javaScriptObject;
    /**
     * True only when the intent's activityType is 3; it is set once in onCreate.
     */
    private boolean isPullUp = false ;
    private String url ="";
    private String title="";
    /**
     * Passed unchanged to CustomShare when sharing; it is -1 when the intent carries no
     * "shareFlag".
     */
    private int shareFlag = -1;
    private int activityType=0;
    /**
     * Set by onReceivedError and cleared only just before a reload in onActivityResult, so once a
     * load fails, every later onFinished keeps the error layout shown until that reload.
     */
    private boolean isError = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_published_webview);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareFlag = getIntent().getIntExtra("shareFlag",-1);
        // The default here is -1, not the field's initial 0, so a missing extra leaves isPullUp
        // false.
        activityType = getIntent().getIntExtra("activityType",-1);
        if(activityType == 3){
            isPullUp = true ;
        }else{
            isPullUp = false ;
        }
        initView();
    }


    private void initView() {
        initToolBar(title);
        // Both toolbar buttons go to onClick, which tells them apart by view id.
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivRight.setVisibility(View.VISIBLE);
        mPtrFrame = (CusPtrClassicFrameLayout) findViewById(R.id.activity_my_published_ptr);
        webView = (MyWebView) findViewById(R.id.activity_my_published_wb);
        errorLayout = (LinearLayout) findViewById(R.id.activity_my_published_erro);
        errorLayout.setVisibility(View.GONE);
        webView.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onFinished(WebView view, String url) {
                // onFinished also runs after a failed load, so the flag, not the finish event,
                // picks which view stays visible.
                if(isError ){
                    errorLayout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                }else {
                    view.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                if(mPtrFrame != null){
                    // Closes any running refresh header whether the load succeeded or not.
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true ;
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        // The frame starts disabled, so the pull handler and the settings below have no effect
        // unless it is enabled later.
        mPtrFrame.setEnabled(false);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the web view itself, not the frame's content argument,
                // is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 100);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);
        javaScriptObject = new JavaScriptObject(this,webView);
        // The interface is registered before loadUrl so the first page load can already reach it;
        // setOpenPageCallBack sends its openPage calls to this activity.
        webView.addJavascriptInterface(javaScriptObject,"Blink");
        javaScriptObject.setOpenPageCallBack(this);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left:
                this.finish();
                break;
            case R.id.toolbar_right:
                // Falls back to the page's own title when the intent gave none.
                if(title == null || TextUtils.isEmpty(title)){
                    title = webView.getTitle();
                }
                // Shares the web view's current address, which can differ from the starting url
                // after in-page navigation.
                String shareTitleUrl = webView.getUrl();
                CustomShare customShare = new CustomShare(this,title,"","",shareTitleUrl,shareFlag);
                if(customShare != null){
                    customShare.openShare();
                }
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(webView != null){
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webView != null){
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity before the web view is destroyed.
        UMShareAPI.get(this).release();
        if(webView != null){
            webView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK first, so its share callbacks run whatever the
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
        // These codes match the screens opened for a result in openPage; the "detail" screen uses
        // plain startActivity and never causes a reload. isError is cleared so the reloaded page
        // can be shown again.
        if((requestCode == 30007 && resultCode == RESULT_OK)
                ||(requestCode == 30011 && resultCode == RESULT_OK)
                ||(requestCode == 30012 && resultCode == RESULT_OK)){
            if (webView != null){
                isError = false;
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void openPage(String json) {
        // Null or empty input is ignored; otherwise the JSON must hold a "name" string and a
        // "data" object.
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getString and getJSONObject throw JSONException when a key is missing; the catch
                // below only logs it, so nothing is opened.
                String name = jsonObject.getString("name");
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if("ownerPage".equals(name)){
                    // Expects data.pageTitle in Base64, which is decoded before passing, plus
                    // pageUrl and an int noShareFlag that becomes the next screen's shareFlag.
                    Intent intent = new Intent(this, ImageModifyActivity.class);
                    // 标题
                    intent.putExtra("title", Utils.decodeBase64(dataObject.getString("pageTitle")));
                    // 细览地址
                    String pageUrl = dataObject.getString("pageUrl");
                    // 分享标志
                    int shareFlag = dataObject.getInt("noShareFlag");
                    intent.putExtra("url", pageUrl);
                    intent.putExtra("shareFlag", shareFlag);
                    // A RESULT_OK from this request makes onActivityResult reload the page.
                    startActivityForResult(intent, 30007);
                }else if("detail".equals(name)){
                    Intent intent = new Intent(this, WebPageActivity.class);
                    // 标题
                    intent.putExtra("title", Utils.decodeBase64(dataObject.getString("pageTitle")));
                    // 细览地址
                    String pageUrl = dataObject.getString("pageUrl");
                    // 分享标志
                    int shareFlag = dataObject.getInt("noShareFlag");
                    intent.putExtra("url", pageUrl);
                    intent.putExtra("shareFlag", shareFlag);
                    startActivity(intent);
                }else if("edit".equals(name)){
                    // A sourceFlag other than "xw" or "wz" opens nothing.
                    String sourceFlag = dataObject.getString("sourceFlag");
                    if("xw".equals(sourceFlag)){
                        Intent intent = new Intent(this, NewsPublishedEditActivity.class);
                        intent.putExtra("documentNewsId", dataObject.getString("id"));
                        // For "xw" the type must be present as an int; if it is missing, the
                        // exception stops the launch.
                        int type = dataObject.getInt("type");
                        intent.putExtra("type", type);
                        startActivityForResult(intent, 30011);
                    }else if("wz".equals(sourceFlag)){
                        Intent intent = new Intent(this, WzPublishedEditActivity.class);
                        intent.putExtra("ids", dataObject.getString("id"));
                        if(dataObject.has("type")){
                            String tempType = dataObject.getString("type");
                            // For "wz" the type is optional. For example, data
                            // {"sourceFlag":"wz","id":"12","type":"null"} gives an intent with ids
                            // "12", no type extra, and request 30012.
                            if(tempType !=null && !TextUtils.isEmpty(tempType) && !"null".equals(tempType)){
                                int  type = Integer.valueOf(tempType);
                                intent.putExtra("type", type);
                            }
                        }
                        startActivityForResult(intent, 30012);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
