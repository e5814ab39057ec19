/*
 * Shows the signed-in user's profile screen: nickname and round avatar from stored user info, a
 * menu list fetched from the server, and actions to change the avatar and to log out. Request URLs
 * come from configBean in onCreate. Each network call goes through the inherited request helper
 * with a numeric tag (7 logout, 23 avatar upload, 52 menu), and every reply lands in the one
 * httpListener, which branches on that tag. The avatar path runs from the SelectDialog to the
 * image picker, back through onActivityResult to an upload, then to the listener, which stores the
 * new image URLs and reloads the view. Menu taps open a web page for a result, and that result can
 * close this screen.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.CenterBean;
import cn.pelbedex.xczxapp.bean.LoginState;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.GlideCircleTransform;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyRecyclerView;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.view.SelectDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 个人中心
 */
public class CenterActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // 标题头部
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvLogout;

    private MyRecyclerView recyclerView;

    private MyCenterAdapter adapter;
    private String avatar = "";
    private String userName = "";
    private String nickName = "";
    private String userId = "";
    private String url_logout = "";
    private UserInfo userInfo = null;
    /**
     * Local path of the image picked for upload, taken from the first selected item in
     * onActivityResult.
     */
    private String avatarFile = "";
    /**
     * Session token from the stored user info, re-read from preferences on every click, and
     * appended to the logout, menu and upload requests.
     */
    private String sign = "";
    /**
     * Rows shown by the adapter and indexed directly by onItemClick; the menu reply replaces this
     * list wholesale.
     */
    private List<CenterBean> mList = null;
    private String getUserInfo_url = "";
    /**
     * Device identifier sent as the key parameter when logging out.
     */
    private String imei = "";
    private String innermenusUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        initImagePicker();

        // If configBean is null the three URLs stay empty; if a getter in a chain throws, that URL
        // and the ones after it stay empty. An empty menu URL makes getInnermenus do nothing.
        if (configBean != null) {
            try {
                url_logout = configBean.getUcenterBean().getSynLogoutApiBean().getValue();
                getUserInfo_url = configBean.getUcenterBean().getSynGetuserApiBean().getValue();
                innermenusUrl = configBean.getInnermenusBean().getUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        imei = Utils.getImei(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads name and avatar each time the screen comes back to the front, so values stored
        // while another screen was on top are shown.
        setUserInfo();
    }

    /**
     * 默认数据
     */
    private void defaultData() {
        // The links are built from userId and sign, so this only yields usable rows after
        // setUserInfo has filled those fields.
        mList = new ArrayList<>();
        CenterBean bean1 = new CenterBean();
        bean1.setTitle("我的邀请码");
        bean1.setOther(userId);
        bean1.setUrl("http://u.citynews.example/xctt/myInvited.php?userId=" + userId);
        bean1.setIconId(R.mipmap.icon_center_invited);
        mList.add(bean1);

        CenterBean bean2 = new CenterBean();
        bean2.setTitle("个人资料");
        bean2.setUrl("http://u.citynews.example/xctt/modify.php?sign=" + sign);
        bean2.setIconId(R.mipmap.icon_center_my);
        mList.add(bean2);

        CenterBean bean3 = new CenterBean();
        bean3.setTitle("修改密码");
        bean3.setUrl("http://u.citynews.example/xctt/modifyPsw.php?action=xg&sign=" + sign);
        bean3.setIconId(R.mipmap.icon_center_pwd);
        mList.add(bean3);

        CenterBean bean4 = new CenterBean();
        bean4.setTitle("绑定账号");
        bean4.setUrl("http://u.citynews.example/xctt/bindAccount.php?sign=" + sign);
        bean4.setIconId(R.mipmap.icon_bind);
        mList.add(bean4);
    }

    /**
     * 获取 "个人中心及每个角色下栏目内容接口"
     */
    private void getInnermenus() {
        // Parameters are appended with & rather than ?, so the configured URL must already contain
        // a query string.
        if (innermenusUrl == null || TextUtils.isEmpty(innermenusUrl)) {
            return;
        }

        String url = innermenusUrl + "&sign=" + sign + "&userid=" + userId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        // Tag 52 sends the reply to the menu branch of httpListener.
        request(52, request, httpListener, false, true);
    }


    /**
     * 初始化个人信息
     */
    private void setUserInfo() {
        userInfo = UserUtils.getUserInfo(this);
        // When no user info is stored, the fields keep their previous values and the views are
        // left unchanged.
        if (userInfo != null) {
            userId = userInfo.getUserId();
            avatar = userInfo.getAvatarmedium();
            userName = userInfo.getUserName();
            nickName = userInfo.getNickName();
            sign = userInfo.getSign();

            tvName.setText(nickName);
            // The signature keyed on the current time gives every load a new cache key, so Glide
            // fetches the avatar again instead of reusing a cached image from before an upload.
            Glide.with(this).load(avatar).transform(new GlideCircleTransform(this)).transition(DrawableTransitionOptions.withCrossFade()).signature(new ObjectKey(String.valueOf(System
                    .currentTimeMillis())))
                    .placeholder(R.mipmap.icon_avatar_normal)
                    .error(R.mipmap.icon_avatar_normal).into(ivAvatar);
        }
    }

    private void initView() {
        initToolBar("个人资料", "");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setVisibility(View.INVISIBLE);

        ivAvatar = (ImageView) findViewById(R.id.activity_center_avatar);
        tvName = (TextView) findViewById(R.id.activity_center_name);
        tvLogout = (TextView) findViewById(R.id.activity_center_logout);

        ivAvatar.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        recyclerView = (MyRecyclerView) findViewById(R.id.activity_center_recyclerview);
        // Must run after the views are looked up, because it writes to tvName and ivAvatar, and
        // before getInnermenus, whose URL needs sign and userId.
        setUserInfo();

        // The adapter starts with whatever mList holds now; the menu reply later hands it a new
        // list through notifyData.
        adapter = new MyCenterAdapter(this, mList);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        getInnermenus();
    }

    /**
     * 初始化图片选择器
     */
    private void initImagePicker() {
        // The picker is a shared singleton, so these settings have to be in place before
        // ImageGridActivity is started from uploadAvatar.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setMultiMode(false);  //是否多选
        imagePicker.setCrop(false);        //是否允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * 上传照片
     */
    private void uploadAvatar() {
        List<String> names = new ArrayList<>();
        names.add("相机");
        names.add("图片");
       showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the picker with the TAKE extra to go straight to the camera,
                // and position 1 opens the gallery grid. Both use request code 100, which
                // onActivityResult checks.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(CenterActivity.this, ImageGridActivity.class);
                        intent.putExtra("TAKE", true); // 是否是直接打开相机
                        startActivityForResult(intent, 100);
                        break;
                    case 1:
                        Intent intent1 = new Intent(CenterActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent1, 100);
                        break;
                }
            }
        }, names);
    }

    /**
     * 自定义更换头像弹窗
     * @param listener
     * @param list
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
       SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, list);
        // The dialog is shown only while the activity is not finishing, but it is returned either
        // way.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 退出登录
     */
    private void logout() {
        // url_logout must already carry a query string. The IMEI goes in as key, and tag 7 routes
        // the reply to the logout branch.
        String url = url_logout + "&sign=" + sign + "&key=" + imei;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(7, request, httpListener, false, true);
    }

    /**
     * 删除授权
     */
    private void delAuth() {
        // WeChat authorization is removed only if one exists; authListener merely logs the
        // outcome.
        boolean isauth = UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.WEIXIN);
        if (isauth) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, authListener);
        }
    }

    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            boolean succeed = response.isSucceed();
            JSONObject object;
            try {
                // Replies where isSucceed is false are dropped. A missing code or msg field, or a
                // body that is not JSON, throws JSONException, which is only printed.
                if (succeed) {
                    object = new JSONObject(result);
                    String state = object.getString("code");
                    // On code "yes": toast, drop WeChat auth, clear saved user data, cookies and
                    // WebView databases, post LoginState(1) on EventBus, then close. Any other
                    // code does nothing, and msg is not shown.
                    if (what == 7) {
                        String msg = object.getString("msg");
                        if ("yes".equals(state)) {
                            MyToast.show(CenterActivity.this, msg);
                            delAuth();
                            PreferenceStore.getInstance().clearUserData();
                            // On older Android versions CookieSyncManager has to be set up before
                            // CookieManager is used.
                            CookieSyncManager.createInstance(CenterActivity.this);
                            CookieManager.getInstance().removeAllCookie();
                            CenterActivity.this.deleteDatabase("webview.db");
                            CenterActivity.this.deleteDatabase("webviewCache.db");
                            EventBus.getDefault().post(new LoginState(1));
                            finish();
                        }
                    } else if (what == 23) {
                        String msg = object.getString("msg");
                        if ("yes".equals(state)) {
                            MyToast.show(CenterActivity.this, msg);
                            // getJSONObject throws when a key is absent, so a reply without rect
                            // or images ends in the catch block after the toast has shown.
                            JSONObject rectObj = object.getJSONObject("rect");
                            if (rectObj != null) {
                                JSONObject imagesObj = rectObj.getJSONObject("images");
                                if (imagesObj != null) {
                                    String avatarPath = imagesObj.getString("big");
                                    String avatarMedium = imagesObj.getString("medium");
                                    String avatarSmall = imagesObj.getString("small");
                                    // All three sizes are saved under the user preferences, and
                                    // only the medium one is loaded into the view, the same size
                                    // setUserInfo shows.
                                    PreferenceStore.getInstance().putString(PreferenceStore.PrefKeys.PREF_USER, PreferenceStore.PrefKeys.KEY_AVATAR, avatarPath);
                                    PreferenceStore.getInstance().putString(PreferenceStore.PrefKeys.PREF_USER, PreferenceStore.PrefKeys.KEY_AVATAR_MEDIUM, avatarMedium);
                                    PreferenceStore.getInstance().putString(PreferenceStore.PrefKeys.PREF_USER, PreferenceStore.PrefKeys.KEY_AVATAR_SMALL, avatarSmall);
                                    avatar = avatarMedium;
                                    Glide.with(CenterActivity.this).load(avatar).transform(new GlideCircleTransform(CenterActivity
                                            .this)).transition(DrawableTransitionOptions.withCrossFade()).placeholder(R
                                            .mipmap.icon_avatar_normal).signature(new ObjectKey(String.valueOf(System
                                            .currentTimeMillis())))
                                            .error(R.mipmap.icon_avatar_normal).into(ivAvatar);

                                }
                            }
                        }
                    } else if (what == 52) {
                        if ("yes".equals(state)) {
                            // The list is rebuilt from MENUS, keeping only entries whose turn is
                            // 1. For example, turns 1, 0, 1 give two rows, taken from the first
                            // and third entries.
                            mList = new ArrayList<>();
                            JSONArray array = object.getJSONArray("MENUS");
                            for (int i = 0; i < array.length(); i++) {
                                CenterBean item = new CenterBean();
                                JSONObject obj = array.getJSONObject(i);
                                int turn = Integer.valueOf(obj.getString("turn"));
                                if (turn == 1) {
                                    item.setTitle(obj.getString("name"));
                                    item.setOther(obj.getString("leadtitle"));
                                    item.setIcon(obj.getString("image"));
                                    item.setUrl(obj.getString("url"));
                                    mList.add(item);
                                }
                            }

                            // The adapter gets the same list object as mList, which keeps
                            // onItemClick positions in step with the rows shown.
                            if (adapter != null) {
                                adapter.notifyData(mList);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Failed requests are only logged; no message reaches the user.
            Logcat.I("==============");
        }
    };

    @Override
    public void onClick(View view) {
        // Reads sign again from preferences before handling any click, so logout and upload use
        // the latest stored value, or an empty string if none is stored.
        sign = PreferenceStore.getInstance().getString(PreferenceStore.PrefKeys.PREF_USER, PreferenceStore.PrefKeys.KEY_USER_SIGN, "");
        switch (view.getId()) {
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.activity_center_avatar:
                uploadAvatar();
                break;
            case R.id.activity_center_logout:
                logout();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to UMShareAPI first so its authorization flows receive their results, whatever
        // the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004) {
            // Result code 1004 with request code 100 marks a reply from the picker started in
            // uploadAvatar; only the first selected image is used.
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                Logcat.I("==========");
                if (images != null && images.size() > 0) {
                    avatarFile = images.get(0).path;
                    if (!TextUtils.isEmpty(avatarFile)) {
                        // Multipart POST with uid, sign and the image as a file part; tag 23 sends
                        // the reply to the avatar branch of httpListener.
                        Request<String> request = NoHttp.createStringRequest(
                                "https://u.citynews.example/OcApi/login.php?action=editheadimg",
                                RequestMethod.POST);
                        request.add("uid", userId);
                        request.add("sign", sign);
                        BasicBinary binary = new FileBinary(new File(avatarFile));
                        request.add("file", binary);

                        request(23, request, httpListener, false, true);
                    }

                }
            }
        } else if (requestCode == 30012 && resultCode == RESULT_OK) {
            if (data != null) {
                data.getIntExtra("step", -1);
                boolean toLogin = data.getBooleanExtra("toLogin", false);
                if (toLogin) {
                    setResult(30010);
                }
            }
            finish();
        }
    }

    /**
     * Used only by delAuth, and each callback does at most a log line.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Logcat.I("退出登录，删除授权成功！");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Logcat.I("退出登录，删除授权失败！");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mList directly, so this relies on the adapter showing the same list in
        // the same order.
        if (mList != null && mList.size() > 0) {
            CenterBean item = mList.get(position);
            String url = item.getUrl();
            Intent intent = new Intent(CenterActivity.this, WebPageActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("navTitle", item.getTitle());
            intent.putExtra("swipeBackEnable", false);
            // Request 30012 lets onActivityResult close this screen when the page returns.
            startActivityForResult(intent, 30012);
        }

    }
}
