/*
 * Hosts a note editor in a web view that loads a local Quill page, fills it with a passed-in
 * note's title and delta, and on save posts the page's title, HTML and delta ops to a notes
 * endpoint. Media picked from the bar shown above the soft keyboard goes through three chained
 * requests: a matters request returning an alias plus an upload URL and headers, a PUT of the file
 * to that URL, then a PATCH marking the matter done, whose returned URL is embedded in the editor.
 * selectType, matterId and xPanToken are set by earlier steps and read by later ones, and one
 * progress dialog spans the whole chain. Missing user info or an empty pan token sends the user to
 * login instead.
 */
package cn.pelbedex.xczxapp.activity.note;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.NoteItem;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.entity.XNote;
import cn.pelbedex.xczxapp.utils.PictureHelper;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.view.CompressDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.ViewOnKeyboard;
import cn.pelbedex.xczxapp.view.X5WebView;

import com.google.gson.Gson;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.util.LogUtils;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import cn.pelbedex.xczxapp.listener.KeyboardWatcher;
import cn.pelbedex.xczxapp.listener.MediaSelectCallback;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.callback.WebViewCallback2;

/**
 * The fields are only filled in initView, so every callback below assumes initView ran for a
 * logged-in user and set up the web view and keyboard bar.
 */
public class NoteEditActivity extends BaseActivity {

    public RelativeLayout rootLayout;
    /**
     * Stays null when the intent carries no "note" extra, which leaves the editor blank.
     */
    public NoteItem noteItem;
    public X5WebView webView;
    public ViewOnKeyboard keyboardView;
    /**
     * Last choice from the keyboard bar; markMatterDone reads it again when the done request
     * returns, so the embed type follows whatever was selected at that moment.
     */
    public ViewOnKeyboard.SelectType selectType;
    public KeyboardWatcher keyboardWatcher;
    public UserInfo userInfo;
    public XNote xNote;
    /**
     * Set from the matters response's upURL just before the file PUT.
     */
    public String uploadUrl;
    /**
     * The alias from the matters response; it becomes the path segment of the done URL.
     */
    public String matterId;
    /**
     * Sent as the x-token header on the matters and done requests; an empty value sends the user
     * to login in initView.
     */
    public String xPanToken;
    /**
     * Created lazily on the first upload start and reused by later uploads.
     */
    public CompressDialog compressDialog;
    /**
     * Filled from the page's getContentData result; deltaJson keeps its previous value when that
     * result has no delta.ops.
     */
    public String noteTitle,noteContent,deltaJson;

    @Override
    public int getLayoutId() {
        return R.layout.activity_note;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag only exists from API 23, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void initView() {
        super.initView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // API 33 adds the typed getParcelable overload; older versions use the untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                noteItem = extras.getParcelable("note", NoteItem.class);
            } else {
                noteItem = extras.getParcelable("note");
            }
        }
        userInfo = PreferenceStore.getInstance().getUserInfo();
        // Null user info skips all view setup and goes to the else branch below, which opens
        // login.
        if (userInfo != null) {
            // These credentials are read later by saveNote to build the save request.
            xNote = new XNote();
            xNote.setToken(userInfo.getNoteToken());
            xNote.setUserId(userInfo.getNoteUserId());
            xNote.setUserName(userInfo.getUserName());
            xPanToken = userInfo.getxPanToken();
            // Checked before any view setup, so returning here never loads the web view or creates
            // the keyboard bar.
            if (StringUtils.isEmpty(xPanToken)) {
                //未登录，跳转到登录页面
                openActivity(LoginActivity.class, null);
                finish();
                return;
            }
            initToolbar();
            toolbarTitle.setText("示例记事本");
            rootLayout = findViewById(R.id.activity_note_layout);
            webView = findViewById(R.id.activity_note_webview);
            // Content is filled in onPageFinished of webViewCallback, not here, because the page's
            // setTitle and quill objects exist only once the page has loaded.
            webView.loadUrl("file:///android_asset/quill/index.html");
            webView.setWebViewCallback(webViewCallback);

            // The bar is created once here but only attached to the layout while the watcher
            // reports the keyboard as visible.
            keyboardView = new ViewOnKeyboard(this);
            keyboardView.setListener(keyboardListener);
            keyboardWatcher = new KeyboardWatcher(this);
            keyboardWatcher.setKeyboardChangeListener(keyboardChangeListener);

        } else {
            openActivity(LoginActivity.class, null);
            finish();
        }
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Left toolbar button closes without saving; right button runs saveNote.
        switch (v.getId()) {
            case R.id.common_toolbar_left:
              finish();
                break;

            case R.id.common_toolbar_right:
               saveNote();
                break;
            default:
                break;
        }
    }

    public WebViewCallback2 webViewCallback = new WebViewCallback2() {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if(noteItem!=null){
                // JSONObject.quote turns the title into a valid JavaScript string literal, so
                // quotes or line breaks in it cannot break the script.
                String script = "javascript:setTitle(" + JSONObject.quote(noteItem.getTitle()) + ")";
                evaluateScript(script);
                String delta = noteItem.getJson();
                LogUtils.logError("--delta---"+delta);
                // The delta is passed to setContents only if it parses as a JSON array or object;
                // anything else leaves just the title set.
                String deltaLiteral = jsonLiteral(delta);
                if (deltaLiteral != null) {
                    String jsel = "javascript:quill.setContents(" + deltaLiteral + ")";
                    evaluateScript(jsel);
                }
            }
        }
    };


    public ViewOnKeyboard.Listener keyboardListener = new ViewOnKeyboard.Listener() {
        @Override
        public void onSelect(ViewOnKeyboard.SelectType type) {
            selectType = type;
            // CARD needs no upload: it calls the page's addUrlCard with three fixed single-quoted
            // arguments.
            if (selectType == ViewOnKeyboard.SelectType.CARD) {

                String script = "javascript:addUrlCard('" + "https://media.example/private/sample.jpg?X-Amz-Credential=YOUR_ACCESS_KEY_ID&X-Amz-Signature=YOUR_SIGNATURE"
                +"','"+"https://media.example/private/sample.jpg?X-Amz-Credential=YOUR_ACCESS_KEY_ID&X-Amz-Signature=YOUR_SIGNATURE"
                        +"','"+"12434343543"+"');";
                evaluateScript(script);
            } else {
                // Stays 0 when the type is none of image, video or audio, and is passed to the
                // gallery unchanged.
                int mediaType = 0;
                if (selectType == ViewOnKeyboard.SelectType.IMAGE) {
                    mediaType = SelectMimeType.ofImage();
                } else if (selectType == ViewOnKeyboard.SelectType.VIDEO) {
                    mediaType = SelectMimeType.ofVideo();
                } else if (selectType == ViewOnKeyboard.SelectType.AUDIO) {
                    mediaType = SelectMimeType.ofAudio();
                }
                PictureHelper.getInstance().openGalleryWithCallback(NoteEditActivity.this, mediaType, true, true, new MediaSelectCallback() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> selectList) {
                        // Only the first selected item is uploaded; a null or empty list does
                        // nothing.
                        if (selectList != null && selectList.size() > 0) {
                            LocalMedia file = selectList.get(0);
                            applyUpload(file);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    };


    public KeyboardWatcher.KeyboardChangeListener keyboardChangeListener = new KeyboardWatcher.KeyboardChangeListener() {
        @Override
        public void onKeyboardChange(boolean isKeyboardVisible, int keyboardHeight) {
            if (isKeyboardVisible) {
                addKeyboardView();
            } else {
                removeKeyboardView();
            }
        }
    };

    /**
     * The callback receives the script's return value serialized as JSON, so getContentData must
     * return an object; a string result, or one lacking title or html, throws JSONException and
     * shows the failure toast.
     */
    public final void saveNote() {
        if (webView != null) {
            webView.evaluateJavascript("javascript:getContentData();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogUtils.logError("--11--onReceiveValue-----" + value);
                    if (StringUtils.isEmpty(value)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        noteTitle = jsonObject.getString("title");
                        noteContent = jsonObject.getString("html");
                        if(jsonObject.has("delta")){
                            JSONObject json = jsonObject.getJSONObject("delta");
                            if(json.has("ops")){
                                // getString on the ops array yields its JSON text, which is stored
                                // as-is and sent as the json parameter.
                                deltaJson = json.getString("ops");
                            }
                        }
                        // An empty title stops the save with a toast and no request is sent.
                        if (StringUtils.isEmpty(noteTitle)) {
                            CustomToast.INSTANCE.show("请先填写标题!");
                        } else {
                            //开始保存笔记

                            Map<String, Object> params = new HashMap<>();
                            // All values go into one map posted to the notes endpoint, including
                            // the fixed appid and the user credentials set up in initView.
                            params.put("appid", 10000);
                            params.put("username", xNote.getUserName());
                            params.put("userid", xNote.getUserId());
                            params.put("usertoken", xNote.getToken());
                            params.put("title", noteTitle);
                            params.put("content", noteContent);
                            params.put("json", deltaJson);
                            LogUtils.logError("----params---"+params.keySet());
                            HttpUtils.getInstance().post("https://notes.example/api/addNotes",params,new LoadCallBack<BaseData>(NoteEditActivity.this, true) {
                                @Override
                                public void onSuccess(Call call, Response response, BaseData res) {
                                    LogUtils.logError("----添加笔记成功------");
                                    // The server code is compared as the string "200"; on success
                                    // the message is shown and the editor closes, otherwise the
                                    // message is shown and editing continues.
                                    if ("200".equals(res.getCode())) {
                                        CustomToast.INSTANCE.show(res.getMsg());
                                        NoteEditActivity.this.finish();
                                    } else {
                                        CustomToast.INSTANCE.show(res.getMsg());
                                    }
                                }

                                @Override
                                public void onFailure(Call call, String message) {
                                    CustomToast.INSTANCE.show(message);
                                }
                            });

                        }
                    } catch (JSONException e) {
                        CustomToast.INSTANCE.show("添加笔记失败!");
                    }
                }
            });
        }

    }

    /**
     * Given to the progress dialog; a click calls cancelAll on the shared HttpUtils and hides the
     * dialog, and the onFailure handlers below check call.isCanceled() to show the cancel toast
     * instead of an error message.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            HttpUtils.getInstance().cancelAll();
            dismissCompressDialog();
        }
    };

    /**
     * keyboardView is assigned after rootLayout in initView, so a non-null bar means the layout is
     * set too; the bar is pinned full-width to the layout's bottom.
     */
    public final void addKeyboardView() {
        if (keyboardView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(keyboardView, params);
        }

    }

    public final void removeKeyboardView() {
        if (rootLayout != null && keyboardView != null) {
            rootLayout.removeView(keyboardView);
        }
    }

    /**
     * First upload step: registers the file with name, a fixed sid of 1, size and MIME type as a
     * JSON body, authenticated by the x-token header.
     */
    public final void applyUpload(LocalMedia media) {
        Map<String, Object> headerParams = new HashMap<>();
        headerParams.put("x-token", xPanToken);
        Map<String, Object> map = new HashMap<>();
        map.put("name", media.getFileName());
        map.put("sid", 1);
        map.put("size", media.getSize());
        map.put("type", media.getMimeType());
        String json = new Gson().toJson(map);
        HttpUtils.getInstance().post("https://nas.example/api/matters", headerParams, json, new LoadCallBack<String>(this, false) {


            // The dialog is reset on each upload start, with a new title, hidden info area and
            // progress 0, because it is reused across uploads.
            @Override
            public void onStart() {
                super.onStart();
                if (compressDialog == null) {
                    compressDialog = new CompressDialog(NoteEditActivity.this, itemClickListener);
                }
                if (!compressDialog.isShowing()) {
                    compressDialog.show();
                }
                compressDialog.setTitle("文件上传中,请稍候...");
                compressDialog.setInfoLayoutVisibility(View.GONE);
                compressDialog.setProgressBar(0);
            }

            @Override
            public void onSuccess(Call call, Response response, String res) {
                LogUtils.logError("--------onSuccess--------------" + res);
                if (!StringUtils.isEmpty(res)) {
                    try {
                        JSONObject json = new JSONObject(res);
                        // Code 0 means success; any other code shows the server's msg and closes
                        // the dialog.
                        if (json.getInt("code") == 0) {
                            JSONObject data = json.getJSONObject("data");
                            matterId = data.getString("alias");
                            JSONObject uploader = data.getJSONObject("uploader");
                            JSONObject upHeaders = uploader.getJSONObject("upHeaders");
                            // Each upHeaders value becomes one PUT header: an array contributes
                            // its first element, so {"Content-Type":["image/png"]} gives
                            // "image/png", while a plain value such as "abc" is used as-is;
                            // entries with empty keys are skipped.
                            Iterator<String> iterator = upHeaders.keys();
                            Map<String, Object> uploadParams = new HashMap<>();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = "";
                                if (!StringUtils.isEmpty(key)) {
                                    JSONArray jsonArray = upHeaders.optJSONArray(key);
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        value = jsonArray.get(0).toString();
                                    } else {
                                        value = upHeaders.optString(key);
                                    }
                                    uploadParams.put(key, value);
                                    LogUtils.logError("--------key=" + key + "----value=" + value);
                                }
                            }
                            // upURL is required; if it is absent getString throws and the catch
                            // below closes the dialog with the failure toast.
                            uploadUrl = uploader.getString("upURL");
                            //开始上传文件
                            putMediaFile(media, uploadUrl, uploadParams);
                        } else {
                            dismissCompressDialog();
                            CustomToast.INSTANCE.show(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        dismissCompressDialog();
                        CustomToast.INSTANCE.show("文件上传失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, String message) {
                dismissCompressDialog();
                if (call.isCanceled()) {
                    CustomToast.INSTANCE.show("上传取消");
                } else {
                    CustomToast.INSTANCE.show(message);
                }
            }
        });
    }

    /**
     * Second step: PUTs the local file found at the media's real path to the upload URL, sending
     * the headers collected from upHeaders.
     */
    public final void putMediaFile(LocalMedia media, String url, Map<String, Object> headerParams) {
        File file = new File(media.getRealPath());
        HttpUtils.getInstance().putFile(url, file, headerParams, new LoadCallBack<String>(this, false) {
            @Override
            public void onFailure(Call call, String message) {
                dismissCompressDialog();
                if (call.isCanceled()) {
                    CustomToast.INSTANCE.show("上传取消");
                } else {
                    CustomToast.INSTANCE.show(message);
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);
                // Float division gives the percentage, e.g. 512 of 2048 bytes is 0.25 × 100 = 25,
                // then truncated to an int for the dialog.
                int progress = (int) (currentBytes * 1.0f / totalBytes * 100);
                LogUtils.logError("-----onProgress------" + progress + "%");
                compressDialog.setProgressBar(progress);
            }

            @Override
            public void onSuccess(Call call, Response response, String message) {
                LogUtils.logError("-----上传成功------" + message);
                // The matter is only marked done after the PUT succeeds, so a failed PUT ends the
                // chain at the failure toast.
                markMatterDone();
            }
        });
    }

    /**
     * Third step: PATCHes matters/{alias}/done with no body; the response's data.url is the
     * address embedded in the editor.
     */
    public final void markMatterDone() {
        Map<String, Object> headers = new HashMap<>();
        headers.put("x-token", xPanToken);
        String url = String.format("https://nas.example/api/matters/%s/done", matterId);
        HttpUtils.getInstance().patch(url, headers, null, new LoadCallBack<String>(this, false) {
            @Override
            public void onFailure(Call call, String message) {
                dismissCompressDialog();
                if (call.isCanceled()) {
                    CustomToast.INSTANCE.show("上传取消");
                } else {
                    CustomToast.INSTANCE.show(message);
                }
            }

            @Override
            public void onSuccess(Call call, Response response, String message) {
                LogUtils.logError("----done请求成功------" + message);
                if (!StringUtils.isEmpty(message)) {
                    try {
                        JSONObject json = new JSONObject(message);
                        int code = json.getInt("code");
                        if (code == 0) {
                            JSONObject data = json.getJSONObject("data");
                            String url = data.getString("url");
                            // Maps the selection to an embed name: image stays "image", video
                            // becomes "u-video", audio becomes "u-audio", and any other value
                            // falls back to "image".
                            String type = "image";
                            if (selectType == ViewOnKeyboard.SelectType.IMAGE) {
                                type = "image";
                            } else if (selectType == ViewOnKeyboard.SelectType.VIDEO) {
                                type = "u-video";
                            } else if (selectType == ViewOnKeyboard.SelectType.AUDIO) {
                                type = "u-audio";
                            }
                            // Both arguments go through JSONObject.quote so the type and URL
                            // arrive as valid JavaScript strings.
                            String script = "javascript:insertEmbed(" + JSONObject.quote(type) + "," + JSONObject.quote(url) + ");";
                            evaluateScript(script);
                            dismissCompressDialog();
                        } else {
                            dismissCompressDialog();
                            CustomToast.INSTANCE.show(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        dismissCompressDialog();
                        CustomToast.INSTANCE.show("文件上传失败");
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no upload has created the dialog yet or it is already hidden, so every
     * error path can call it.
     */
    public final void dismissCompressDialog() {
        if (compressDialog != null) {
            if (compressDialog.isShowing()) {
                compressDialog.dismiss();
            }
        }
    }

    /**
     * Parses the text and returns it re-serialized only when it is a JSON array or object, so the
     * result can be spliced straight into a script; e.g. [{"insert":"Hi\n"}] comes back as the
     * same array text, while "abc", a number or null gives null.
     */
    private static String jsonLiteral(String text) {
        if (text == null) {
            return null;
        }
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONArray || value instanceof JSONObject) {
                return value.toString();
            }
        } catch (JSONException e) {
            LogUtils.logError("--delta parse error---" + e.getMessage());
        }
        return null;
    }

    /**
     * The script's result is only logged; before initView sets the web view the call does nothing.
     */
    public final void evaluateScript(String script) {
        if (webView != null) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    LogUtils.logError("----onReceiveValue-----" + s);
                }
            });
        }
    }
}
