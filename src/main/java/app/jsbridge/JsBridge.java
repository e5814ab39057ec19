/*
 * Exposes JavaScript-callable methods that page scripts invoke with a JSON string, turning each
 * call into a native action: reading or writing stored preferences, opening screens, running
 * third-party account binding and sharing, logging in and out over HTTP, and handing page events
 * to optional listener interfaces. Replies travel back through loadWebView, which runs a script
 * string on the UI thread against whichever of the two WebView types host is. Several entry points
 * share the lastClickTime throttle in isNotFastClick, so one accepted action blocks every other
 * throttled action for about a second. Listeners are plain fields filled by their setters; when
 * one is null the matching call does nothing or, in openPage, falls back to starting an activity.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.util.ActivityStack;
import app.util.LogUtils;
import app.util.StringUtils;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.ndklibrary.NdkHelper;
import cn.pelbedex.xczxapp.activity.DialogActivity;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.OcrEntity;
import cn.pelbedex.xczxapp.entity.PageEntity;
import cn.pelbedex.xczxapp.entity.RectModel;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.entity.UpdateEntity;
import cn.pelbedex.xczxapp.entity.User;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.entity.XNote;
import cn.pelbedex.xczxapp.entity.XPan;
import cn.pelbedex.xczxapp.event.ChannelEvent;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.AppUtils;
import cn.pelbedex.xczxapp.utils.Base64Util;
import cn.pelbedex.xczxapp.utils.CacheUtils;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.LaxUtils;
import cn.pelbedex.xczxapp.utils.Md5Util;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.ShareUtils;
import cn.pelbedex.xczxapp.zxing.android.CaptureActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import cn.pelbedex.xczxapp.event.UserChangeEvent;

/**
 * activity is the context for preferences, device lookups, HTTP callbacks and starting screens,
 * and host is the view scripts are sent back into; both come from the constructor and are public
 * fields.
 */
public class JsBridge {
    public Activity activity;
    /**
     * loadWebView only acts when this is a Tencent X5 WebView or an android.webkit.WebView; any
     * other object makes it a no-op, while shareAction still passes it on inside ShareEntiy.
     */
    public Object host;
    /**
     * Millisecond time of the last call that isNotFastClick let through; starting at 0 means the
     * first throttled call always passes.
     */
    public long lastClickTime = 0;
    public LoginCallBack loginCallBack;
    public MsgCallBack msgCallBack;
    public PageCallBack pageCallBack;
    public FileCallBack fileCallBack;
    public ScrollCallBack scrollCallBack;
    public DocCallBack docCallBack;
    public NavigationRightCallBack navigationRightCallBack;

    public JsBridge(Activity activity, Object object) {
        this.activity = activity;
        this.host = object;
    }

    /**
     * Requires a "type" field: "wx" selects WEIXIN, "qq" selects QQ, and any other value leaves
     * thirdMedia null so nothing happens; a missing field throws and is caught below. On success
     * the platform's user info is used to open a binding page.
     */
    @JavascriptInterface
    public void bindThirdAccountNotice(String json) {
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String type = jsonObject.getString("type");
            SHARE_MEDIA thirdMedia = null;
            if ("wx".equals(type)) {
                thirdMedia = SHARE_MEDIA.WEIXIN;
            } else if ("qq".equals(type)) {
                thirdMedia = SHARE_MEDIA.QQ;
            }
            if (thirdMedia != null) {
                // getPlatformInfo reports back asynchronously; only onComplete acts, and the
                // start, error and cancel handlers are empty, so a failed or cancelled
                // authorization sends nothing back to the page.
                UMShareAPI.get(activity).getPlatformInfo(activity, thirdMedia, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        if (map != null) {
                            String openId = map.get("openid");
                            String unionid = map.get("unionid");
                            String name = map.get("name");

                            // These defaults survive only if share_media is neither of the two
                            // requested platforms; each known platform overwrites both the title
                            // and the login type.
                            String typeLabel = "";
                            String loginType = "wx";
                            if (share_media == SHARE_MEDIA.WEIXIN) {
                                typeLabel = "微信绑定";
                                loginType = "wx";
                            } else if (share_media == SHARE_MEDIA.QQ) {
                                typeLabel = "QQ绑定";
                                loginType = "qq";
                            }
                            // The stored user sign from the "user" preference group links the
                            // third-party account to the current user; it is empty when no user
                            // has logged in.
                            String sign = PreferenceStore.getInstance().getString("user", "usersign", "");
                            String pushKey = DeviceUtils.getPushKey(activity);
                            // Only the nickname goes through URLEncoder; the other values are
                            // appended as returned by the platform or preferences.
                            String url = "https://u.portal.example/OcApi/login.php?action=synUnionLogin" + "&key=" + openId + "&unionid=" + unionid + "&type=" + loginType + "&sign=" + sign + "&nickname=" + URLEncoder.encode(name) + "&pushkey=" + pushKey;
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putString("title", typeLabel);
                            bundle.putBoolean("showProgress", true);
                            bundle.putBoolean("showAnimation", false);
                            bundle.putBoolean("authorized", true);
                            // Goes through the throttled startActivity, so the binding page is not
                            // opened if another throttled action was accepted within the last
                            // second.
                            startActivity(WebDetailActivity.class, bundle);
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 防止快速点击
     */
    public final boolean isNotFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD <= 1000) {
            return false;
        }
        lastClickTime = time;
        return true;
    }

    @JavascriptInterface
    public void closePage(String json) {
        // The throttle is consulted before the empty check, so an empty json still updates
        // lastClickTime and blocks other throttled actions for a second.
        if (isNotFastClick()) {
            if (StringUtils.isEmpty(json)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                int step = jsonObject.getInt("step");//按级销毁当前页面获回到哪个页面
                // A missing or non-integer step throws JSONException before this line, and then no
                // page is closed.
                ActivityStack.getInstance().finishTop(step);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null url reloads the page; otherwise evaluate picks evaluateJavascript (true) or loadUrl
     * (false). Each branch posts its work to the UI thread, since methods marked
     * JavascriptInterface run off the main thread while WebView calls belong on it. The two
     * branches are the same logic repeated because the X5 WebView and the platform WebView are
     * separate classes needing separate casts.
     */
    public final void loadWebView(final String url, final boolean evaluate) {
        LogUtils.logError("-------loadWebView---------");
        if (host != null) {
            if (host instanceof WebView) {
                final WebView webView = (WebView) host;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url == null) {
                            webView.reload();
                        } else {
                            if (evaluate) {
                                // The script's return value is discarded; data reaches the page
                                // only through the function the script itself calls.
                                webView.evaluateJavascript(url, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            } else {
                                webView.loadUrl(url);
                            }
                        }
                    }
                });
            } else if (host instanceof android.webkit.WebView) {
                final android.webkit.WebView webView = (android.webkit.WebView) host;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url == null) {
                            webView.reload();
                        } else {
                            if (evaluate) {
                                webView.evaluateJavascript(url, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            } else {
                                webView.loadUrl(url);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies the bundle's entries into the intent as top-level extras, and does nothing when
     * throttled or when activity is null.
     */
    public final void startActivity(Class<?> clx, Bundle bundle) {
        if (isNotFastClick() && activity != null) {
            Intent intent = new Intent(activity, clx);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike startActivity, the whole bundle is stored as one nested extra under name, so the
     * target must read it as a bundle extra by that name; openPage uses "bundle" for
     * TikTok2Activity.
     */
    public final void startActivityWithExtra(Class<?> clx, Bundle bundle, String name) {
        if (isNotFastClick() && activity != null) {
            Intent intent = new Intent(activity, clx);
            if (bundle != null) {
                intent.putExtra(name, bundle);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * The json argument is ignored. Starts from the stored UserInfo, or an empty one, overlays
     * version, phone key, check code and hardware info, serializes it with Gson without HTML
     * escaping, Base64-encodes the text and passes it to Bridge.Value.valueSuccess, so the page
     * receives Base64 rather than raw JSON.
     */
    @JavascriptInterface
    public void getUserInfo(String json) {
        UserInfo userInfo = PreferenceStore.getInstance().getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        String phoneKey = DeviceUtils.getPhoneKey(activity);
        String appVersion = AppUtils.getVersionName(activity);
        String deviceCode = "";
        ConfigureEntity configureEntity = AppConfigManager.getInstance().getConfigure();
        if (configureEntity != null) {
            UpdateEntity updateEntity = configureEntity.getUpdateEntity();
            if (updateEntity != null) {
                deviceCode = updateEntity.getKey();
            }
        }
        // The native check input is the configured update key followed by the phone key when the
        // key is non-empty, else the phone key alone; for key "abc" and phone key "123" the input
        // is "abc123". The native result is then MD5-hashed.
        String originCode = NdkHelper.checkCode(!StringUtils.isEmpty(deviceCode) ? deviceCode + phoneKey : phoneKey);
        String checkCode = Md5Util.md5(originCode);
        String hardwareInfo = DeviceUtils.getHardwareInfo(activity);
        userInfo.setAppVersion(appVersion);
        userInfo.setPhoneKey(phoneKey);
        userInfo.setCheckCode(checkCode);
        userInfo.setHardwareInfo(hardwareInfo);
        String userJson = new GsonBuilder().disableHtmlEscaping().create().toJson(userInfo);
        String json64 = Base64Util.encode(userJson);
        loadWebView(String.format("javascript:Bridge.Value.valueSuccess('%s')", json64), true);
    }

    /**
     * Reads "key" from the "other" preference group that setValue writes to, defaulting to empty.
     * JSONObject.quote wraps the value in double quotes and escapes it, so He said "hi" becomes
     * "He said \"hi\"" and stays one valid script string argument. If the request names a "func",
     * that function is called with it; otherwise Bridge.Requset.valueSucess is.
     */
    @JavascriptInterface
    public void getValue(String json) {
        LogUtils.logError("----------getValue--------" + json);
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String key = jsonObject.getString("key");
            String value = PreferenceStore.getInstance().getString("other", key, "");
            if (value == null) {
                value = "";
            }
            String url;
            String quotedValue = JSONObject.quote(value);
            if (jsonObject.has("func")) {
                url = String.format("javascript:%s(%s)", jsonObject.getString("func"), quotedValue);
            } else {
                url = String.format("javascript:Bridge.Requset.valueSucess(%s)", quotedValue);
            }
            loadWebView(url, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    @JavascriptInterface
    public void loginNotice(String json) {
        // Throttled. Empty json closes two pages at once. Otherwise "sign" and "step" are read and
        // the user is fetched from the login endpoint with that sign; on success the profile is
        // merged, saved, reported and broadcast, and in every response path step pages are closed.
        if (isNotFastClick()) {
            final ActivityStack stack = ActivityStack.getInstance();
            if (StringUtils.isEmpty(json)) {
                stack.finishTop(2);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                final String sign = jsonObject.getString("sign");
                final int step = jsonObject.getInt("step");

                String url = "https://u.portal.example/OcApi/login.php?action=synGetuserApi" + "&sign=" + sign + "&syntoken=1";
                HttpUtils.getInstance().get(url, new LoadCallBack<BaseData<RectModel>>(activity, false) {
                    @Override
                    public void onSuccess(Call call, Response response, BaseData<RectModel> data) {
                        if (data != null) {
                            String code = data.getCode();
                            String msg = data.getMsg();
                            // The server marks success with code "yes"; any other code only shows
                            // the server message as a toast when it is non-empty.
                            if ("yes".equals(code)) {
                                RectModel model = data.getT();
                                if (model != null) {
                                    UserInfo userInfo = model.getUserInfo();
                                    User user = model.getUser();
                                    // Fields are merged only when both userInfo and user are
                                    // present; saving, reporting and the change event below still
                                    // run whenever model itself is non-null.
                                    if (userInfo != null && user != null) {
                                        userInfo.setUserSign(sign);
                                        userInfo.setUserName(user.getUserName());
                                        userInfo.setUserPhone(user.getPhone());
                                        XNote xNote = model.getxNote();
                                        if (xNote != null) {
                                            userInfo.setNoteToken(xNote.getToken());
                                            userInfo.setNoteUserId(xNote.getUserId());
                                            userInfo.setNoteUserName(xNote.getUserName());
                                            XPan xPan = xNote.getxPan();
                                            if (xPan != null) {
                                                userInfo.setxPanToken(xPan.getxPanToken());
                                            }
                                        }
                                    }
                                    CacheUtils.save(null, "sign=" + sign);
                                    // Saving the merged profile is what later getUserInfo calls
                                    // start from, and the "user" group supplies the sign read by
                                    // bindThirdAccountNotice and logoutNotice.
                                    PreferenceStore.getInstance().saveUserInfo(userInfo);
                                    //LAX登录事件
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("Url", "#");
                                    params.put("Event", "login");
                                    LaxUtils.getInstance(JsBridge.this.activity).reportEvent(params);
                                    //登录状态变化
                                    EventBus.getDefault().post(new UserChangeEvent(userInfo));
                                }
                            } else {
                                if (!StringUtils.isEmpty(msg)) {
                                    CustomToast.INSTANCE.show(msg);
                                }
                            }
                        }
                        // Runs for every success response, including a null body and a non-"yes"
                        // code, so the login pages close whatever the server answered; onFailure
                        // closes the same number after its toast.
                        stack.finishTop(step);
                    }

                    @Override
                    public void onFailure(Call call, String msg) {
                        CustomToast.INSTANCE.show("网络异常!");
                        stack.finishTop(step);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // step may not have been parsed when an exception lands here, so the same fixed
                // count of two as the empty-json branch is used.
                stack.finishTop(2);
            }
        }
    }

    @JavascriptInterface
    public void logoutNotice(String json) {
        // Not throttled and ignores json. Posts the stored sign, which may be null, with the push
        // key; both the success and failure handlers clear the cache and preferences and post a
        // null UserChangeEvent, so the local logout happens whether or not the server call
        // succeeds.
        Map<String, Object> params = new HashMap<>();
        String sign = PreferenceStore.getInstance().getString("user", "usersign", null);
        String registrationId = DeviceUtils.getPushKey(activity);
        params.put("sign", sign);
        params.put("key", registrationId);
        HttpUtils.getInstance().post("https://u.portal.example/OcApi/login.php?action=synLogoutApi", params, new LoadCallBack<String>(activity, true) {
            @Override
            public void onSuccess(Call call, Response response, String msg) {
                CacheUtils.clear();
                //清空数据
                PreferenceStore.getInstance().clear();
                //登录状态变化
                EventBus.getDefault().post(new UserChangeEvent(null));
            }

            @Override
            public void onFailure(Call call, String msg) {
                CacheUtils.clear();
                //清空数据
                PreferenceStore.getInstance().clear();
                //登录状态变化
                EventBus.getDefault().post(new UserChangeEvent(null));
            }
        });
    }

    /**
     * Gson maps the page JSON straight onto OcrEntity, which travels as a Parcelable; openType 2
     * tells CaptureActivity to work in the mode openQR's 1 does not select.
     */
    @JavascriptInterface
    public void openOCR(String json) {
        LogUtils.logError("-----openOCR------" + json);
        if (!StringUtils.isEmpty(json)) {
            Gson gson = new Gson();
            OcrEntity entity = gson.fromJson(json, OcrEntity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("openType", 2);
            bundle.putParcelable("ocrEntity", entity);
            startActivity(CaptureActivity.class, bundle);
        }
    }

    /**
     * BaseData carries the page name in its code field and a PageEntity as its payload; a null
     * payload stops here. The title is Base64-decoded when present, and newsType "zt" sets the
     * blank flag. The name then chooses the route: "detail", "login", "news" or "uploadFile"; any
     * other name opens nothing.
     */
    @JavascriptInterface
    public void openPage(String json) {
        LogUtils.logError("--------openPage----------" + json);
        if (!StringUtils.isEmpty(json)) {
            BaseData<PageEntity> baseData = BaseData.fromJsonObject(json, PageEntity.class);
            if (baseData != null) {
                String name = baseData.getCode();
                PageEntity pageEntity = baseData.getT();
                if (pageEntity == null) {
                    return;
                }
                String title = pageEntity.getPageTitle();
                if (!StringUtils.isEmpty(title)) {
                    title = Base64Util.decode(title);
                }
                String url = pageEntity.getPageUrl();
                int showShare = pageEntity.getNoShareFlag();
                boolean blank = false;
                String type = pageEntity.getNewsType();
                if (!StringUtils.isEmpty(type) && "zt".equals(type)) {
                    blank = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", title);
                bundle.putInt("shareFlag", showShare);
                bundle.putString("name", name);
                bundle.putBoolean("blank", blank);
                // pageCallBack, when set, takes over both "detail" and "news" and receives the
                // same bundle that would otherwise start the activity.
                if ("detail".equals(name)) {
                    if (pageCallBack != null) {
                        pageCallBack.onPageOpen(bundle);
                    } else {
                        startActivity(WebDetailActivity.class, bundle);
                    }
                } else if ("login".equals(name)) {
                    // The login screen is opened with no extras; the parsed page fields are not
                    // passed to it.
                    startActivity(LoginActivity.class, null);
                } else if ("news".equals(name)) {
                    ChannelItemEntity entity = new ChannelItemEntity();
                    entity.setSiteId(pageEntity.getSiteId());
                    entity.setChannelId(pageEntity.getCid());
                    entity.setDocumentNewsId(pageEntity.getDocId());
                    // The raw page title is stored here, while the bundle's "title" holds the
                    // decoded one.
                    entity.setDocumentNewsTitle(pageEntity.getPageTitle());
                    bundle.putParcelable("data", entity);
                    // Setting the entity's class loader lets the Parcelable be read back from the
                    // bundle after it is nested as an extra.
                    bundle.setClassLoader(ChannelItemEntity.class.getClassLoader());
                    if (pageCallBack != null) {
                        pageCallBack.onPageOpen(bundle);
                    } else {
                        startActivityWithExtra(TikTok2Activity.class, bundle, "bundle");
                    }
                } else if ("uploadFile".equals(name)) {
                    // File selection is only delegated; with no fileCallBack set the request is
                    // dropped.
                    if (fileCallBack != null) {
                        fileCallBack.select(name, pageEntity);
                    }
                }
            }
        }
    }

    @JavascriptInterface
    public void openQR(String json) {
        LogUtils.logError("-----openQR------" + json);
        Bundle bundle = new Bundle();
        bundle.putInt("openType", 1);
        startActivity(CaptureActivity.class, bundle);
    }

    @JavascriptInterface
    public void reloadPageNotice(String json) {
        // Passing a null url selects the reload branch of loadWebView.
        loadWebView(null, false);
    }

    public void setDocCallBack(DocCallBack docCallBack) {
        this.docCallBack = docCallBack;
    }

    @JavascriptInterface
    public void setDocInfo(String json) {
        LogUtils.logError("-------------setDocInfo--------------" + json);
        if (docCallBack != null) {
            docCallBack.onDocInfo(json);
        }
    }

    public void setFileCallBack(FileCallBack fileCallBack) {
        this.fileCallBack = fileCallBack;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public void setMsgCallBack(MsgCallBack msgCallBack) {
        this.msgCallBack = msgCallBack;
    }

    @JavascriptInterface
    public void setNavigationRight(String json) {
        if (navigationRightCallBack != null) {
            navigationRightCallBack.onNavigationRight(json);
        }
    }

    public void setNavigationRightCallBack(NavigationRightCallBack navigationRightCallBack) {
        this.navigationRightCallBack = navigationRightCallBack;
    }

    public void setPageCallBack(PageCallBack pageCallBack) {
        this.pageCallBack = pageCallBack;
    }

    /**
     * 滑动位置监听
     */
    @JavascriptInterface
    public void setPos(String json) {
        LogUtils.logError("-----setPos------" + json);
        if (!StringUtils.isEmpty(json)) {
            if (scrollCallBack != null) {
                scrollCallBack.onScroll(json);
            }
        }
    }

    public void setScrollCallBack(ScrollCallBack scrollCallBack) {
        this.scrollCallBack = scrollCallBack;
    }

    /**
     * 设置标题
     */
    @JavascriptInterface
    public void setTitle(String json) {
        LogUtils.logError("-------setTitle-------" + json);
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String title = jsonObject.getString("title");
                title = Base64Util.decode(title);
                if (activity != null) {
                    if (activity instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) activity;
                        if (baseActivity != null) {
                            if (baseActivity.titleView != null) {
                                final String text = title;
                                baseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        baseActivity.titleView.setText(text);
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores into the same "other" preference group that getValue reads, overwriting any earlier
     * value for that key; both "key" and "value" must be present, or JSONException is caught and
     * nothing is stored.
     */
    @JavascriptInterface
    public void setValue(String json) {
        LogUtils.logError("----------setValue--------" + json);
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String key = jsonObject.getString("key");
                String value = jsonObject.getString("value");
                PreferenceStore.getInstance().putString("other", key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The four share fields are required and a missing one aborts through the catch; "shareType"
     * is optional and defaults to 0. host is attached to the entity before ShareUtils shows the
     * share panel.
     */
    @JavascriptInterface
    public void shareAction(String json) {
        LogUtils.logError("----------shareAction----------" + json);
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String title = jsonObject.getString("shareTitle");
            String content = jsonObject.getString("shareContent");
            String shareImage = jsonObject.getString("shareImage");
            String url = jsonObject.getString("shareUrl");
            int itemType = 0;
            if (jsonObject.has("shareType")) {
                itemType = jsonObject.getInt("shareType");
            }
            ShareEntiy entity = new ShareEntiy();
            entity.setShareUrl(url);
            entity.setShareTitle(title);
            entity.setShareContent(content);
            entity.setShareImage(shareImage);
            entity.setItemType(itemType);
            entity.setObject(host);
            new ShareUtils(activity, entity).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息提示
     */
    @JavascriptInterface
    public void showMsgNotice(String json) {
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String msg = jsonObject.getString("msg");
                msg = Base64Util.decode(msg);
                if (jsonObject.has("isAlert")) {
                    //是否弹出
                    boolean isAlert = jsonObject.getBoolean("isAlert");
                    if (isAlert) {
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", msg);
                        startActivity(DialogActivity.class, bundle);
                    } else {
                        CustomToast.INSTANCE.show(msg);
                    }
                } else {
                    CustomToast.INSTANCE.show(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void testAppNotice(String json) {
        LogUtils.logError("------------testAppNotice--------------" + json);
        String callback;
        try {
            JSONObject appObject = new JSONObject();
            appObject.put("client", "android");
            appObject.put("version", AppUtils.getVersionName(activity));
            callback = String.format("javascript:Bridge.Notice.noticeCallback('%s')", appObject.toString());
            loadWebView(callback, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void toChannel(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String cName = dataObject.getString("cName");
                int cId = dataObject.getInt("cID");
                cName = Base64Util.decode(cName);
                ChannelEvent channelEvent = new ChannelEvent();
                channelEvent.setChannelName(cName);
                channelEvent.setChannelId(cId);
                EventBus.getDefault().post(channelEvent);
                activity.finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives setDocInfo's json unmodified, empty strings included.
     */
    public interface DocCallBack {

        void onDocInfo(String json);
    }

    /**
     * Called by openPage for the "uploadFile" page with that name and the parsed PageEntity.
     */
    public interface FileCallBack {

        void select(String name, PageEntity entity);
    }

    public interface LoginCallBack {

        void onLogin(String json);
    }

    public interface MsgCallBack {

        void onMsg(String msg);
    }

    /**
     * Receives setNavigationRight's json unmodified.
     */
    public interface NavigationRightCallBack {

        void onNavigationRight(String json);
    }

    /**
     * When set, openPage hands it the bundle for "detail" and "news" pages instead of starting
     * WebDetailActivity or TikTok2Activity.
     */
    public interface PageCallBack {

        void onPageOpen(Bundle bundle);
    }

    /**
     * Receives only non-empty setPos json.
     */
    public interface ScrollCallBack {

        void onScroll(String json);
    }
}
