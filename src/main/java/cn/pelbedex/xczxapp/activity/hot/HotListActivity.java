/*
 * Shows a hot-list web page in an X5 web view, under a header whose search box rotates hot search
 * terms taken from the app configuration. initViews reads the page url and title from the intent
 * extras, binds and sizes the views, and wires the clicks and callbacks. It then starts an
 * automatic refresh, and the refresh listener is what loads url into the web view. A finished or
 * failed page load ends the refresh spinner. The page can push a title, intro and preview picture
 * through the JS bridge, and those values, together with url, fill the share sheet when the share
 * text is tapped.
 */
package cn.pelbedex.xczxapp.activity.hot;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.HotSearch;
import cn.pelbedex.xczxapp.entity.SearchEntity;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.utils.Base64Util;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.view.MyTextSwitcher;
import cn.pelbedex.xczxapp.view.ShareUtils;
import cn.pelbedex.xczxapp.view.X5WebView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

import app.util.ScreenUtils;
import app.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.jsbridge.JsBridge;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.callback.WebViewCallback2;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class HotListActivity extends BaseActivity {

    public LinearLayout headerLayout;
    public LinearLayout searchLayout;
    public ImageView backButton;
    public RelativeLayout searchRelativeLayout;
    public MyTextSwitcher searchSwitcher;
    public MyTextView shareText;
    public SmartRefreshLayout refreshLayout;
    public X5WebView webView;

    /**
     * Comes from the "url" extra and stays null when the intent has no extras; it is reloaded on
     * every pull-to-refresh.
     */
    public String url;
    /**
     * Starts from the "title" extra, but the JS bridge overwrites it once the page reports its own
     * title.
     */
    public String title;
    /**
     * Set only by the JS bridge callback, so it stays null until the page reports it, and a share
     * made before then carries null content.
     */
    public String intro;
    public String previewPicUrl;

    /**
     * Created on the first share tap and reused after that.
     */
    public ShareUtils shareUtils;

    public List<HotSearch> hotList;

    /**
     * Stays null when the configuration or its search entry is missing, and openSearchPage then
     * passes a null url.
     */
    public String searchApi;

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hot_list;
    }

    @Override
    public void initViews() {
        super.initViews();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            url = bundle.getString("url","");
            title = bundle.getString("title","");
        }
        headerLayout = (LinearLayout) findViewById(R.id.activity_hot_list_header_layout);
        searchLayout = (LinearLayout) findViewById(R.id.activity_hot_list_search_linear);
        backButton = (ImageView) findViewById(R.id.activity_hot_list_back);
        searchRelativeLayout = (RelativeLayout) findViewById(R.id.activity_hot_list_search_relative);
        searchSwitcher = (MyTextSwitcher) findViewById(R.id.activity_hot_list_search_switcher);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_hot_list_refresh);
        webView = (X5WebView) findViewById(R.id.activity_hot_list_webview);
        shareText = (MyTextView) findViewById(R.id.activity_hot_list_share_tv);

        int width = ScreenUtils.screenWidth;
        // Keeps the header at a 750:322 width-to-height ratio; for example, width 1080 gives
        // 322*1080/750 = 463.68, which integer division truncates to 463.
        int height = 322 * width / 750;
        int statusBarHeight = DeviceUtils.getStatusBarHeight(this);
        VideoUtils.setSize(headerLayout,width,height);
        // Pushes the search bar below the status bar only when a positive height was reported.
        if(statusBarHeight > 0) {
            VideoUtils.setMargins(searchLayout,0,statusBarHeight,0,0);
        }

        backButton.setOnClickListener(this);
        searchRelativeLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);

        // Every rotating hot term opens the same search page, and the tapped position is ignored.
        searchSwitcher.setIOnClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                openSearchPage();
            }
        });
        ConfigureEntity configureEntity = AppConfigManager.getInstance().getConfigEntity();
        if(configureEntity != null) {
            SearchEntity searchEntity = configureEntity.getSearchEntity();
            if(searchEntity != null) {
                hotList = searchEntity.getHotList();
                searchApi = searchEntity.getApi();
                // The switcher is fed only with a non-empty list; otherwise it keeps whatever it
                // shows by default.
                if(hotList != null && hotList.size() > 0) {
                    searchSwitcher.setData(hotList);
                }
            }
        }

        webView.setBlank(true);
        webView.setLongClick(true);
        webView.setWebViewCallback(new WebViewCallback2() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.finishRefresh();
            }
        });
        // Empty payloads are ignored. Title and intro arrive Base64-encoded and are decoded, while
        // prePicUrl is used as is. A missing key leaves the earlier value in place, and malformed
        // JSON is rethrown as a RuntimeException.
        webView.getJsBridge().setDocCallBack(new JsBridge.DocCallBack() {
            @Override
            public void onDocInfo(String data) {
                if(!StringUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if(jsonObject.has("title")) {
                            title = Base64Util.decode(jsonObject.getString("title"));
                        }
                        if(jsonObject.has("intro")) {
                            intro = Base64Util.decode(jsonObject.getString("intro"));
                        }
                        if(jsonObject.has("prePicUrl")) {
                            previewPicUrl = jsonObject.getString("prePicUrl");
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reloads the current url field, so a title pushed by the bridge does not change
                // what is loaded.
                webView.load(url);
            }
        });
        // This call fires onRefresh, which performs the first page load, so it has to come after
        // the listener above is registered.
        refreshLayout.autoRefresh();
    }
    
    /**
     * Opens the generic web detail screen on searchApi with a fixed title and with history saving
     * turned off.
     */
    public final void openSearchPage() {
        Bundle bundle = new Bundle();
        bundle.putString("url",searchApi);
        bundle.putString("title","搜索");
        bundle.putBoolean("saveHistory",false);
        openActivity(WebDetailActivity.class,bundle);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.activity_hot_list_back:
                finish();
                break;
            case R.id.activity_hot_list_search_relative:
                openSearchPage();
                break;
            case R.id.activity_hot_list_share_tv:
                // A fresh entity is built on each tap so the share picks up the latest title,
                // intro and picture pushed by the bridge; item type 0 is used, and the web view is
                // attached as the object.
                ShareEntiy shareEntiy = new ShareEntiy();
                shareEntiy.setShareUrl(url);
                shareEntiy.setShareTitle(title);
                shareEntiy.setShareContent(intro);
                shareEntiy.setShareImage(previewPicUrl);
                shareEntiy.setItemType(0);
                shareEntiy.setObject(webView);
                // The first tap constructs the share sheet, and later taps hand it the new data
                // through notifyData.
                if(shareUtils == null) {
                    shareUtils = new ShareUtils(this,shareEntiy);
                } else {
                    shareUtils.notifyData(shareEntiy);
                }
                shareUtils.show();
                break;
        }
    }
}
