/*
 * Shows the account page: user header, a grid of configurable menu entries, push-notification
 * switch, cache size, version and legal links. Views are bound once in onViewInflated, while user
 * data, version text and cache size are filled in onLazyLoad and refreshed through
 * refreshUserState whenever login state changes. Login state changes arrive from outside as a
 * UserChangeEvent on the main thread, or from inside when logout clears the stored session. The
 * fields loggedIn, userSign, xPanToken and noteToken are read by the click handlers, so
 * refreshUserState must run before any click that needs them. Cache clearing runs on a worker
 * thread and reports back through handler to redraw the size.
 */
package cn.pelbedex.xczxapp.fragment;

import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.main.HomeActivity;
import cn.pelbedex.xczxapp.activity.main.Main6Activity;
import cn.pelbedex.xczxapp.activity.note.NoteListActivity;
import cn.pelbedex.xczxapp.activity.user.HistoryActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.user.MsgActivity;
import cn.pelbedex.xczxapp.activity.user.MyCommentActivity;
import cn.pelbedex.xczxapp.activity.user.MyLikeActivity;
import cn.pelbedex.xczxapp.adapter.MyAdapter;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.MyEntity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.AppUtils;
import cn.pelbedex.xczxapp.utils.CacheUtils;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.ImageUtils;
import cn.pelbedex.xczxapp.utils.PictureHelper;
import cn.pelbedex.xczxapp.view.CommonDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.MaskableImageView;
import cn.pelbedex.xczxapp.zxing.android.CaptureActivity;
import cn.jpush.android.api.JPushInterface;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import app.util.ColorUtils;
import app.util.DrawableUtils;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.CacheConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.pelbedex.xczxapp.event.CheckUpdateEvent;
import cn.pelbedex.xczxapp.event.UserChangeEvent;

import app.image.GlideImageLoader;

import cn.pelbedex.xczxapp.listener.CommonDialogCallback;
import cn.pelbedex.xczxapp.listener.MediaSelectCallback;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;

/**
 * Account fragment; it is registered on the default EventBus from onCreate to onDestroy, so it
 * receives UserChangeEvent even while its views are not shown.
 */
public class MyFragment extends BaseImmersionFragment2 {
    /**
     * Set only when the hosting activity is a HomeActivity, otherwise it stays null.
     */
    public HomeActivity homeActivity;
    public LinearLayout userLayout, nickLayout, yhLayout, privacyLayout, historyLayout,
            commentLayout, likeLayout,scanLayout,msgLayout,bottomLayout,logoffLayout ;
    public RelativeLayout versionLayout, cacheLayout, icpLayout;
    public MyTextView nicknameText, dyTextView, versionText, cacheText, logoutButton;
    public MaskableImageView avatarView;
    public Switch pushSwitch;
    public RecyclerView recyclerView;

    /**
     * Copied from PreferenceStore in refreshUserState; every login-gated click branch reads this
     * copy, not the store itself.
     */
    public boolean loggedIn;
    public UserInfo userInfo;
    /**
     * userSign, xPanToken and noteToken become empty strings when no user is present; userId and
     * avatarUrl keep their last values in that case.
     */
    public String userSign,xPanToken,noteToken,userId,cacheSize,versionName,deviceKey,avatarUrl;

    /**
     * Created lazily on the first cache-clear request and reused after that.
     */
    public CommonDialog commonDialog;
    /**
     * Runs off the main thread, so it touches no views and only posts message 0 to handler, which
     * redraws the size on handler's thread.
     */
    public Runnable cacheClearRunnable = new Runnable() {
        @Override
        public void run() {
            CacheUtils.clearAllCache(getActivity(), CacheConfig.getInstance().cachePath);
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * Message 0 is the only code it handles; it means the cache clear has finished and the size
     * label needs recomputing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshCacheSize();
            }
        }
    };

    /**
     * Remote configuration; its menu list, when present and non-empty, replaces the built-in menu.
     */
    public ConfigureEntity configureEntity;
    /**
     * Backs menuAdapter and is indexed directly by itemClickListener, so adapter position and list
     * index must stay in step.
     */
    public List<MyEntity> menuList;
    public MyAdapter menuAdapter;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.fragment_my_toolbar)
                .statusBarColor(android.R.color.transparent)
                .navigationBarColor(android.R.color.white)
                .init();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        userLayout = view.findViewById(R.id.fragment_my_user_layout);
        avatarView = view.findViewById(R.id.fragment_my_avatar);
        nickLayout = view.findViewById(R.id.fragment_my_nick_layout);
        nicknameText = view.findViewById(R.id.fragment_my_nickname);
        yhLayout = view.findViewById(R.id.fragment_my_yh);
        privacyLayout = view.findViewById(R.id.fragment_my_ys);
        dyTextView = view.findViewById(R.id.fragment_my_dy);
        historyLayout = view.findViewById(R.id.fragment_my_history);
        commentLayout = view.findViewById(R.id.fragment_my_comment);
        likeLayout = view.findViewById(R.id.fragment_my_like);
        scanLayout = view.findViewById(R.id.fragment_my_scan);
        msgLayout = view.findViewById(R.id.fragment_my_msg);
        versionLayout = view.findViewById(R.id.fragment_my_version_layout);
        cacheLayout = view.findViewById(R.id.fragment_my_cache_layout);
        versionText = view.findViewById(R.id.fragment_my_version);
        cacheText = view.findViewById(R.id.fragment_my_cache);
        pushSwitch = view.findViewById(R.id.fragment_my_push_switch);
        icpLayout = view.findViewById(R.id.fragment_my_icp_layout);
        bottomLayout = view.findViewById(R.id.fragment_my_bottom);
        logoutButton = view.findViewById(R.id.fragment_my_logout_btn);
        logoffLayout = view.findViewById(R.id.fragment_my_logoff);
        recyclerView = view.findViewById(R.id.fragment_my_recycler);

        // Configured menu first; initMenuList fills in the defaults when the config is missing,
        // has no list or has an empty list.
        configureEntity = AppConfigManager.getInstance().getConfigEntity();
        if (configureEntity != null){
            menuList = configureEntity.getMyMenuList();
        }
        if (menuList == null || menuList.isEmpty()){
            initMenuList();
        }

        // Logout button background is a pressed-state selector built from the main color with a 10
        // dp radius.
        int color = ColorUtils.getColor(getActivity(), R.color.main);
        StateListDrawable sld = DrawableUtils.createSelectorWithColor(StringUtils.dp2px(getActivity(), 10), color);
        logoutButton.setBackground(sld);
        // Two-column grid; nested scrolling is turned off so the grid scrolls with its parent
        // rather than on its own.
        GridLayoutManager manager2 = new GridLayoutManager(getActivity(), 2);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager2);
        // The adapter is created with the same list instance the click listener reads, so both see
        // the same entries in the same order.
        menuAdapter = new MyAdapter(getActivity(), menuList, itemClickListener);
        recyclerView.setAdapter(menuAdapter);

        userLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        yhLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        dyTextView.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        icpLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        logoffLayout.setOnClickListener(this);

        // Registration id of this device, sent later as "key" in the logout request.
        deviceKey = DeviceUtils.getRegistrationId(getActivity());
        // The switch shows the inverse of the SDK's stopped state, and the tags are re-sent on
        // every inflate so the server side matches the current state.
        boolean pushStopped = JPushInterface.isPushStopped(getActivity()); // 极光推送消息接收
        pushSwitch.setChecked(!pushStopped);
        updatePushTags(pushStopped);//更新极光标签
        // Toggling stops or resumes push, then swaps the tag set: checked means not stopped, so
        // updatePushTags receives !isChecked.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 设置是否开启推送消息
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JPushInterface.resumePush(getActivity());
                }else{
                    JPushInterface.stopPush(getActivity());
                }

                updatePushTags(!isChecked);//更新极光标签
            }
        });
    }

    /**
     * Built-in fallback menu of four web entries; the first three have verification 1, so they
     * need login and get the user's sign added, the last one opens without login.
     */
    public final void initMenuList(){
        menuList = new ArrayList<>();
        MyEntity entity2 = new MyEntity();
        entity2.setResId(R.mipmap.ic_tg);
        entity2.setTitle("我要投稿");
        entity2.setUrl("https://cms.example/ugc/mobile/contribute.html");
        entity2.setVerification(1);
        menuList.add(entity2);
        MyEntity entity3 = new MyEntity();
        entity3.setResId(R.mipmap.ic_qz);
        entity3.setTitle("我要求助");
        entity3.setUrl("https://cms.example/ugc/mobile/complaint.html");
        entity3.setVerification(1);
        menuList.add(entity3);
        MyEntity entity4 = new MyEntity();
        entity4.setResId(R.mipmap.ic_bd);
        entity4.setTitle("账号绑定");
        entity4.setUrl("https://user.example/xctt/bindAccount.php");
        entity4.setVerification(1);
        menuList.add(entity4);
        MyEntity entity5 = new MyEntity();
        entity5.setResId(R.mipmap.ic_fk);
        entity5.setTitle("我要反馈");
        entity5.setUrl("https://app.example/report.html");
        entity5.setVerification(0);
        menuList.add(entity5);
    }

    /**
     * Opens the gallery for a single image; only the first selected item is used, and its path is
     * handed to uploadAvatar.
     */
    public final void pickAvatar() {
        PictureHelper.getInstance().openGalleryWithCallback(getActivity(), SelectMimeType.ofImage(),
                false, true, new MediaSelectCallback() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // Cancel or an empty selection does nothing.
                if (result == null || result.isEmpty()) return;
                LocalMedia media = result.get(0);
                String imagePath = media.getRealPath();
                // The compressed file is preferred when the picker produced one, otherwise the
                // original path is kept.
                if (media.isCompressed())
                    imagePath = media.getCompressPath();
                // A content URI is turned into a file path, because uploadAvatar builds a File
                // from the string and checks that it exists.
                if (imagePath.startsWith("content://")){
                    imagePath = ImageUtils.getPathFromUri(getActivity(), Uri.parse(imagePath));
                }
                uploadAvatar(imagePath);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Marks the device with either the black pair or the white pair of tags, never both, so the
     * server can tell which devices turned push off.
     */
    public final void updatePushTags(boolean isStop){
        try{
            Set<String> tagSet = new LinkedHashSet<>();
            if (isStop) {
                tagSet.add("blacklist");
                tagSet.add("black");//黑名单
            }else{
                tagSet.add("whitelist");
                tagSet.add("white");//白名单
            }
            // Sequence number 1 is passed on every call; any exception from the SDK is caught and
            // printed so the switch keeps working.
            JPushInterface.setTags(getActivity(), 1, tagSet);//设置标签用于标识用户
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Syncs the cached user fields and the header views from userInfo; the bottom area holding
     * logout and account removal shows only when userInfo is present.
     */
    public final void refreshUserState() {
        PreferenceStore phelper = PreferenceStore.getInstance();
        // loggedIn comes from the preference flag and is set separately from userInfo, so the two
        // are read independently by the click handlers.
        loggedIn = phelper.isLoggedIn();
        if (userInfo != null) {
            userSign = userInfo.getUserSign();
            xPanToken = userInfo.getxPanToken();
            noteToken = userInfo.getNoteToken();
            userId = userInfo.getUserId();
            avatarUrl = userInfo.getAvatarMedium();
            nicknameText.setText(userInfo.getNickName());
            GlideImageLoader.getInstance().loadCircleImageWithPlaceholder(avatarView, avatarUrl,
                    R.mipmap.ic_avatar_normal);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            userSign = "";
            xPanToken = "";
            noteToken = "";
            nicknameText.setText("登录/注册");
            GlideImageLoader.getInstance().loadCircleImageWithPlaceholder(avatarView,
                    R.mipmap.ic_avatar_normal, R.mipmap.ic_avatar_normal);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Local sign-out: drops web cookies and stored user data, then redraws the header in its
     * logged-out form.
     */
    public final void clearSession() {
        CacheUtils.clearWebCookies();
        PreferenceStore.getInstance().clearUserData();
        userInfo = null;
        refreshUserState();
    }

    /**
     * Runs when the page first becomes visible; it loads the stored user before refreshUserState
     * so the header and tokens start from saved data.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        PreferenceStore phelper = PreferenceStore.getInstance();
        userInfo = phelper.getUserInfo();
        versionName = AppUtils.getVersionName(getActivity());
        versionText.setText(versionName);
        refreshUserState();
        refreshCacheSize();
    }

    /**
     * One switch for all views registered in onViewInflated; entries that need login send the user
     * to LoginActivity when loggedIn is false.
     */
    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);
        Bundle args;
        switch (view.getId()) {
            case R.id.fragment_my_user_layout:
                // Profile edit page gets userSign appended to its query; sharing flag is set and
                // the page is kept out of history.
                if (loggedIn) {
                    args = new Bundle();
                    args.putString("title", "修改资料");
                    args.putString("url", "https://user.example/xctt/modify.php?sign=" + userSign);
                    args.putInt("shareFlag", 1);
                    args.putBoolean("saveHistory", false);
                    navigateTo(WebDetailActivity.class, args);
                } else {
                    navigateTo(LoginActivity.class, null);
                }
                break;
            case R.id.fragment_my_avatar: //修改头像
                if (loggedIn) {
                    pickAvatar();
                } else {
                    navigateTo(LoginActivity.class, null);
                }
                break;
            case R.id.fragment_my_yh: //用户协议
                args = new Bundle();
                args.putString("title", "用户协议");
                args.putString("url", "https://user.example/zhaixing/xieyi/yh.html");
                args.putBoolean("blank", true);
                args.putInt("shareFlag", 1);
                args.putBoolean("saveHistory", false);
                navigateTo(WebDetailActivity.class, args);
                break;
            case R.id.fragment_my_ys: //隐私条款
                args = new Bundle();
                args.putString("title", "隐私条款");
                args.putString("url", "https://user.example/zhaixing/xieyi/ys.html");
                args.putBoolean("blank", true);
                args.putInt("shareFlag", 1);
                args.putBoolean("saveHistory", false);
                navigateTo(WebDetailActivity.class, args);
                break;
            case R.id.fragment_my_dy:
                navigateTo(Main6Activity.class, null);
                break;
            case R.id.fragment_my_history: //浏览历史
                navigateTo(HistoryActivity.class, null);
                break;
            case R.id.fragment_my_logoff: //申请注销账号
                args = new Bundle();
                args.putString("title", "申请注销账号");
                args.putString("url", "https://user.example/zhaixing/xieyi/sqzx.html");
                args.putInt("shareFlag", 1);
                args.putBoolean("screenshots", true);
                navigateTo(WebDetailActivity.class, args);
                break;
            case R.id.fragment_my_comment: //我的评论
                if (loggedIn) {
                    args = new Bundle();
                    args.putString("sign", userSign);
                    navigateTo(MyCommentActivity.class, args);
                } else {
                    navigateTo(LoginActivity.class, null);
                }
                break;
            case R.id.fragment_my_like: //我的点赞
                if (loggedIn) {
                    args = new Bundle();
                    args.putString("sign", userSign);
                    navigateTo(MyLikeActivity.class, args);
                } else {
                    navigateTo(LoginActivity.class, null);
                }
                break;
            case R.id.fragment_my_msg: //消息中心
                if (loggedIn) {
                    args = new Bundle();
                    args.putString("sign", userSign);
                    navigateTo(MsgActivity.class, args);
                } else {
                    navigateTo(LoginActivity.class, null);
                }
                break;
            case R.id.fragment_my_scan: //二维码扫描
                navigateTo(CaptureActivity.class, null);
                break;
            case R.id.fragment_my_version_layout: //版本更新
                // Posts a CheckUpdateEvent with true; whichever subscriber handles it performs the
                // update check.
                EventBus.getDefault().post(new CheckUpdateEvent(true));
                break;
            case R.id.fragment_my_icp_layout: //网站备案
                args = new Bundle();
                args.putString("title", "ICP/IP地址/域名信息备案管理系统");
                args.putInt("shareFlag", 1);
                args.putBoolean("showProgress", true);
                args.putString("url", "http://beian.miit.gov.cn");
                navigateTo(WebDetailActivity.class, args);
                break;
            case R.id.fragment_my_logout_btn:
                logout();
                break;
            case R.id.fragment_my_cache_layout:
                showClearCacheDialog(); //清除缓存
                break;
        }
    }

    /**
     * Sends sign and device key to the server; the local session is cleared whether the call
     * succeeds or fails, so the user can always sign out.
     */
    public final void logout() {
        Map<String, Object> params = new HashMap<>();
        params.put("sign", userSign);
        params.put("key", deviceKey);
        HttpUtils.getInstance().post("https://user.example/OcApi/login.php?action=synLogoutApi",
                params, new LoadCallBack<String>(getActivity(), true) {
                    @Override
                    public void onSuccess(Call call, Response response, String result) {
                        // On success the change is also broadcast with a null user, which returns
                        // here through onMessageEvent and refreshes the header a second time.
                        clearSession();
                        EventBus.getDefault().post(new UserChangeEvent(null));
                    }

                    @Override
                    public void onFailure(Call call, String errorMsg) {
                        // On failure no event is posted, so only this page redraws as logged out.
                        clearSession();
                    }
                });
    }

    /**
     * Recomputes the size text from the cache directory; called on first load and after each clear
     * finishes.
     */
    public void refreshCacheSize() {
        try {
            cacheSize = CacheUtils.getCacheSizeText(getActivity());
            // The null check covers a call arriving before the views are bound.
            if (cacheText != null)
                cacheText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the confirmation dialog first, then fills in title, content and type 1 on the same
     * reused instance.
     */
    public final void showClearCacheDialog() {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(getActivity(), commonDialogListener);
        }
        commonDialog.showCommonDialog();
        commonDialog.setTitle("确定删除？");
        commonDialog.setContent("您确定删除所有的缓存吗?");
        commonDialog.setCommonType(1);
    }

    /**
     * Any button closes the dialog, and only the OK button starts a clear on a new thread.
     */
    public CommonDialogCallback commonDialogListener = new CommonDialogCallback() {
        @Override
        public void onClick(View view, int type) {
            commonDialog.disCommonDialog();
            if (view.getId() == R.id.dialog_common_ok) {
                if (cacheClearRunnable != null) {
                    handler.removeCallbacks(cacheClearRunnable);
                }
                new Thread(cacheClearRunnable).start();
            }
        }
    };
    /**
     * Registration is guarded by isRegistered, so a repeated onCreate does not register the
     * fragment twice.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity ac = getActivity();
        if (ac instanceof HomeActivity) {
            homeActivity = (HomeActivity) ac;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters on destroy so the bus holds no reference to a dead fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Handles grid taps by list position; "NOTE" entries open the note list or login, and all
     * other entries open a web page.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // Guards against taps arriving before a list exists.
            if (menuList == null || menuList.isEmpty()) return;
            MyEntity entity = menuList.get(position);
            String itemType = entity.getType();
            String title = entity.getTitle();
            String url = entity.getUrl();
            int verification = entity.getVerification();
            if ("NOTE".equals(itemType)){//随手记
                if (loggedIn){
                    navigateTo(NoteListActivity.class,null);
                }else{
                    navigateTo(LoginActivity.class, null);
                }
            }else{
                Bundle bundle = new Bundle();
                // For verified entries the URL's sign parameter decides which token goes in; for
                // example "…?sign={X_TOKEN}" becomes "…?sign=" followed by xPanToken.
                if (verification == 1) { //是否需要验证，0不需要，1需要
                    Uri uri = Uri.parse(url);
                    String sign = uri.getQueryParameter("sign");
                    // Any other non-empty sign value is replaced by userSign, because token starts
                    // as userSign.
                    if (!StringUtils.isEmpty(sign)) {
                        String token = userSign;
                        if (sign.equals("{U_TOKEN}")) {
                            token = userSign;
                        } else if (sign.equals("{X_TOKEN}")) {
                            token = xPanToken;
                        } else if (sign.equals("{N_TOKEN}")) {
                            token = noteToken;
                        }
                        // String replace swaps every occurrence of the placeholder text in the
                        // whole URL, not only the one in the query.
                        url = url.replace(sign, token);
                    } else { //无token键值对，默认添加U_TOKEN
                        Uri.Builder builder = uri.buildUpon();
                        builder.appendQueryParameter("sign", userSign);
                        url = builder.toString();
                    }
                    bundle.putInt("shareFlag", 1);
                    bundle.putBoolean("saveHistory", false);
                }
                // The token is added before the login check, so a logged-out user sees the login
                // screen and the prepared bundle is thrown away.
                if (verification == 1 && !loggedIn) {//网页是否需要验证
                    navigateTo(LoginActivity.class, null);
                } else {
                    bundle.putString("title", title);
                    bundle.putString("url", url);
                    navigateTo(WebDetailActivity.class, bundle);
                }
            }
        }
    };

    /**
     * Uploads the chosen image as multipart field "file" along with uid and sign; a path that does
     * not exist makes the method return without a request or a message.
     */
    public final void uploadAvatar(String path) {
        File file = new File(path);
        if (file.exists()) {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", userId);
            params.put("sign", userSign);
            HttpUtils.getInstance().file("https://user.example/OcApi/login.php?action=editheadimg",
                    params, file, "file", new LoadCallBack<String>(getActivity(), true) {
                        @Override
                        public void onSuccess(Call call, Response response, String result) {
                            // An empty body ends silently; only a JSON body whose "code" equals
                            // "yes" counts as success.
                            if (StringUtils.isEmpty(result))
                                return;
                            try {
                                JSONObject object = new JSONObject(result);
                                String code = object.getString("code");
                                if ("yes".equals(code)) {
                                    // The avatar address is rebuilt with a fresh "t" value, for
                                    // example "a.jpg?s=m&t=5" becomes "a.jpg?s=m&t=<now>", so the
                                    // new picture loads from a URL that differs from the cached
                                    // one.
                                    Uri oldUri = Uri.parse(avatarUrl);
                                    Uri.Builder builder = oldUri.buildUpon().clearQuery();
                                    // Every query parameter except "t" is copied back in its
                                    // original order, and repeated values are kept.
                                    for (String name : oldUri.getQueryParameterNames()) {
                                        if ("t".equals(name)) continue;
                                        for (String value : oldUri.getQueryParameters(name)) {
                                            builder.appendQueryParameter(name, value);
                                        }
                                    }
                                    // Exactly one "t" remains after this, holding the current time
                                    // in milliseconds.
                                    builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis()));
                                    avatarUrl = builder.toString();
                                    PreferenceStore.getInstance().putValue("user", "avatarmedium", avatarUrl);
                                    // The new URL is saved under "user"/"avatarmedium" first, then
                                    // the image disk cache is cleared before the header is
                                    // reloaded.
                                    CacheUtils.clearGlideDiskCache(getActivity());
                                    GlideImageLoader.getInstance().loadCircleImageWithPlaceholder(avatarView, avatarUrl, R.mipmap.ic_avatar_normal);
                                    CustomToast.INSTANCE.show("头像修改成功!");
                                } else {
                                    CustomToast.INSTANCE.show("头像修改失败!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CustomToast.INSTANCE.show("头像修改失败!");
                            }
                        }

                        @Override
                        public void onFailure(Call call, String errorMsg) {
                            CustomToast.INSTANCE.show("头像修改失败!");
                        }
                    });
        }
    }
    /**
     * Login and logout events from anywhere in the app arrive here on the main thread, because
     * refreshUserState updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserChangeEvent event) {
        // A null event is ignored, while an event carrying a null user means logged out and
        // redraws the header in that state.
        if (event == null) return;
        userInfo = event.userInfo;
        refreshUserState();
    }
}
