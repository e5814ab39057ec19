/*
 * Shows an album page in a web view with actions on it: edit it, choose a cover, delete images
 * (each opened as a sub-screen for a result), delete the whole album through a POST request, or
 * share it. The album id is not passed in. It arrives from the page through setDocInfo, the
 * JavaScriptObject callback, which also saves a history row for one source flag. Until that
 * callback runs, albumId is empty and the bottom actions send an empty id. A sub-screen returning
 * RESULT_OK reloads the page, and a delete response closes this screen with RESULT_OK.
 */
package cn.pelbedex.xczxapp.activity.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.ImageHistory;
import cn.pelbedex.xczxapp.db.DBHelper;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.CustomShare;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.MyWebView;

import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageModifyActivity extends BaseAppCompatActivity implements View.OnClickListener, JavaScriptObject.setDocInfoCallBack {
    private LinearLayout coverLayout, editLayout, delAlbumLayout, delLayout;
    private MyWebView webView;
    /**
     * albumId is filled only by setDocInfo; url and title come from the launching intent.
     */
    private String albumId = "", url = "", title = "";
    /**
     * Stays -1 when the intent has no value; passed to CustomShare and stored in history rows.
     */
    private int shareFlag = -1;
    private JavaScriptObject javaScriptObject;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_modify);
        // Created before initView starts the load, so setDocInfo, called from page script, finds
        // it non-null.
        dbHelper = new DBHelper(this);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareFlag = getIntent().getIntExtra("shareFlag", -1);
        // title may be null here; the share branch then falls back to the page title.
        initToolBar(title);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivRight.setVisibility(View.VISIBLE);
        initView();
    }

    private void initView() {
        webView = findViewById(R.id.activity_image_modify_webview);
        editLayout = (LinearLayout) findViewById(R.id.preview_bottom_layout_edit);
        coverLayout = (LinearLayout) findViewById(R.id.preview_bottom_layout_cover);
        delLayout = (LinearLayout) findViewById(R.id.preview_bottom_layout_delete);
        delAlbumLayout = (LinearLayout) findViewById(R.id.preview_bottom_layout_delete_album);
        editLayout.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        delLayout.setOnClickListener(this);
        delAlbumLayout.setOnClickListener(this);
        // The interface is registered before loadUrl so the page's scripts can reach it from the
        // first load.
        javaScriptObject = new JavaScriptObject(this,webView);
        javaScriptObject.setSetDocInfoCallBack(this);
        webView.addJavascriptInterface(javaScriptObject,"Blink");
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request codes 30004, 30005 and 30006 are matched in onActivityResult to reload the
            // page.
            case R.id.preview_bottom_layout_edit:
                Intent intent = new Intent(this, ImageEditAlbumActivity.class);
                intent.putExtra("albumId", albumId);
                startActivityForResult(intent, 30004);
                break;
            case R.id.preview_bottom_layout_cover:
                Intent coverIntent = new Intent(this, SelectCoverActivity.class);
                coverIntent.putExtra("albumId", albumId);
                startActivityForResult(coverIntent, 30005);
                break;
            case R.id.preview_bottom_layout_delete:
                Intent delIntent = new Intent(this, DelectAlbumImageActivity.class);
                delIntent.putExtra("albumId", albumId);
                startActivityForResult(delIntent, 30006);
                break;
            case R.id.preview_bottom_layout_delete_album:
                // The value 24 tags this request so that httpListener.onSucceed can recognise its
                // response.
                Request<String> request = NoHttp.createStringRequest("http://www.service.example/index.php?a=mobapi&f=album&m=deleteAlbum", RequestMethod.POST);
                request.add("albumId", albumId);
                request(24, request, httpListener, false, false);
                break;
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.toolbar_right:
                // The fallback is stored in the field, so later shares reuse the page title even
                // if it changes.
                if (title == null || TextUtils.isEmpty(title)) {
                    title = webView.getTitle();
                }
                // Shares the web view's current address, which can differ from the launch url
                // after in-page navigation.
                String url = webView.getUrl();
                CustomShare mCustomShare = new CustomShare(this, title, "", "", url, shareFlag);
                if (mCustomShare != null) {
                    mCustomShare.openShare();
                }
                break;
        }
    }

    @Override
    public void setDocInfo(String json) {
        // Null or empty input is ignored. Any missing key throws JSONException, caught below.
        // Because id is read first, a payload with id but no title still updates albumId but saves
        // no history row.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                albumId = jsonObject.getString("id");
                // Title and tags arrive Base64-encoded and are decoded before storing.
                String title = Utils.decodeBase64(jsonObject.getString("title"));
                String tagsStr = Utils.decodeBase64(jsonObject.getString("tags"));
                String picUrl = jsonObject.getString("prePicUrl");
                String showTime = jsonObject.getString("showTime");
                String sourceFlag = jsonObject.getString("sourceFlag");
                tagsStr.split("#@#");
                // A history row is saved only when sourceFlag equals "yx"; other flags just update
                // albumId.
                if ("yx".equals(sourceFlag)) {
                    ImageHistory imageHistory = new ImageHistory();
                    imageHistory.setId(null);
                    imageHistory.setNewsid(albumId);
                    // The row stores the launch url from the intent, not the web view's current
                    // address.
                    imageHistory.setUrl(url);
                    imageHistory.setTitle(title);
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


    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share library's resources held for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results are forwarded before the app's own request codes are checked, since
        // sharing can launch activities for a result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so this reloads only for codes 30004, 30005 or 30006 with
        // RESULT_OK. For example, 30005 with RESULT_CANCELED does not reload.
        if (requestCode == 30004 && resultCode == RESULT_OK || requestCode == 30005 && resultCode == RESULT_OK || requestCode == 30006 && resultCode == RESULT_OK) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    private DBHelper dbHelper;

    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // Only the response tagged 24 is acted on. The server's msg is shown as a toast,
            // RESULT_OK goes back to the caller and the screen closes.
            String result = response.get();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (what == 24) {
                        Logcat.I("===========");
                        MyToast.show(ImageModifyActivity.this, msg);
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }
    };
}
