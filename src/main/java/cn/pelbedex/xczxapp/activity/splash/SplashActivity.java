/*
 * Runs the launch screen: a first-run consent page, an optional welcome tour, a signature check
 * and then a countdown splash with an ad before the home screen. First launches go privacy page,
 * then consent, then checkWelcome, then the tour if still flagged, then enterApp; later launches
 * call syncUserToken and enterApp directly. enterApp shows the cached config's ad at once, starts
 * the countdown and refreshes the config from the network. The countdown finishing, the skip
 * button or the ad link ends the activity. The firstLaunch field stays true for the whole first
 * session, which is what makes enterApp submit consent and initialise the SDKs only then.
 */
package cn.pelbedex.xczxapp.activity.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.main.HomeActivity;
import cn.pelbedex.xczxapp.entity.AdvEntity;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.RectModel;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.entity.XNote;
import cn.pelbedex.xczxapp.entity.XPan;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.AppUtils;
import cn.pelbedex.xczxapp.utils.CacheUtils;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.LaxUtils;
import cn.pelbedex.xczxapp.utils.PermissionUtil2;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.SignatureUtils;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.utils.X5Initializer;
import cn.pelbedex.xczxapp.view.CommonDialog;
import cn.pelbedex.xczxapp.view.CountDownTextView;
import cn.pelbedex.xczxapp.view.CustomHorizontalScrollView;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.IWebView;
import cn.pelbedex.xczxapp.view.StorageDialog;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.commonsdk.UMConfigure;

import app.image.GlideImageLoader;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.HashMap;
import java.util.Map;

import app.sdk.SdkInitializer;
import okhttp3.Call;
import okhttp3.Response;

import app.cache.CacheConfig;

import cn.pelbedex.xczxapp.listener.CommonDialogCallback;
import cn.pelbedex.xczxapp.callback.CountDownCallback;

import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class SplashActivity extends BaseActivity {

    private RelativeLayout splashLayout;
    private ImageView splashAdv;
    private CountDownTextView countView;
    private MyTextView splashToDetail;
    private LinearLayout privacyLayout;
    private MyTextView privacyXctt;
    private IWebView privacyWebview;
    private MyTextView privacyNo;
    private MyTextView privacyYes;

    private FrameLayout welcomeFrame;
    private CustomHorizontalScrollView welcomeScroll;
    private View welcomeScrollView;

    private LinearLayout welcomeTaskLayout;
    private ImageView welcomeTaskIv;
    private ImageView welcomeJump;
    private ImageView welcomeNext;

    /**
     * Storage permissions offered through the dialog callback. checkPermissions asks only for the
     * ones not yet granted.
     */
    private String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private StorageDialog storageDialog;

    /**
     * Holds the still-denied subset last computed by checkPermissions. It is passed to
     * requestPermissions.
     */
    private String[] permissions;
    private ConfigureEntity configureEntity;
    private AdvEntity advEntity;
    private boolean firstLaunch = false;
    private CommonDialog commonDialog;

    /**
     * Cache version from the config read off disk. It stays empty when no cached config exists, so
     * any different version from the server triggers a cache clear.
     */
    private String cacheVer = "";
    /**
     * Image URL already loaded from the cached config, used to skip reloading the same ad after
     * the network refresh.
     */
    private String imageUrl = "";

    private int imageWidth;
    /**
     * Scroll step for the welcome tour: page n (n > 1) scrolls to moveX * (n - 1).
     */
    private int moveX;

    /**
     * Current tour page. It starts at 0 and is advanced only by the "next" button.
     */
    private int welcomeIndex = 0;

    /**
     * Both choices dismiss the dialog first. Apply goes through the permission request, which ends
     * in enterApp; cancel enters the app straight away.
     */
    private StorageDialog.StorageCallBack storageCallBack = new StorageDialog.StorageCallBack() {
        @Override
        public void apply() {
            if (storageDialog != null && storageDialog.isShowing()) {
                storageDialog.dismiss();
            }
            checkPermissions();
        }

        @Override
        public void cancel() {
            if (storageDialog != null && storageDialog.isShowing()) {
                storageDialog.dismiss();
            }
            enterApp();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initImmersionBar() {
        //全屏并隐藏导航栏
        ImmersionBar.with(this).fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已有任务栈时从桌面再次启动则直接关闭
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != privacyWebview) {
            privacyWebview.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 100 is the request code used by checkPermissions. The app is entered whether or not
            // the user granted anything.
            case 100:
                enterApp();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initViews() {
        super.initViews();
        splashLayout = findViewById(R.id.splash_layout);
        splashAdv = findViewById(R.id.splash_adv);
        countView = findViewById(R.id.splash_count);
        countView.setCountCallback(countDownCallback);

        splashToDetail = findViewById(R.id.splash_to_detail);
        privacyLayout = findViewById(R.id.privacy_layout);
        privacyXctt = findViewById(R.id.privacy_xctt);
        privacyWebview = findViewById(R.id.privacy_webview);
        privacyNo = findViewById(R.id.privacy_no);
        privacyYes = findViewById(R.id.privacy_yes);
        privacyXctt.getPaint().setFakeBoldText(true);

        welcomeFrame = findViewById(R.id.layout_welcome_frame);
        welcomeScroll = findViewById(R.id.layout_welcome_scroll);
        welcomeScrollView = findViewById(R.id.layout_welcome_scroll_view);
        welcomeTaskLayout = findViewById(R.id.layout_welcome_task_layout);
        welcomeTaskIv = findViewById(R.id.layout_welcome_task_iv);
        welcomeJump = findViewById(R.id.layout_welcome_jump);
        welcomeNext = findViewById(R.id.layout_welcome_next);

        // Scales the tour image to the screen height while keeping a 2600:1477 width-to-height
        // ratio. For example, a height of 1920 gives 2600 * 1920 / 1477 = 3379 (integer division),
        // so moveX = 844. The multiplication is done first so the ratio is not truncated to 1.
        imageWidth = 2600 * ScreenUtils.screenHeight / 1477;
        moveX = imageWidth / 4;
        LogUtils.logError("---------moveX:" + moveX + "----screenWidth:" + ScreenUtils.screenWidth);
        VideoUtils.setViewSize(welcomeScrollView, imageWidth, ScreenUtils.screenHeight);
        // Consuming every touch blocks manual scrolling, so the tour moves only through
        // startScrollAnimation.
        welcomeScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //禁止手动滑动
                return true;
            }
        });

        // Pushes the countdown button below the status bar, since the bar is hidden and the layout
        // is full screen.
        int alertMargin = DeviceUtils.getStatusBarHeight(this);
        if (alertMargin > 0) {
            VideoUtils.setMargins(countView, 0, alertMargin, ScreenUtils.dp2px(20.0F), 0);
        }

        splashToDetail.setOnClickListener(this);
        countView.setOnClickListener(this);
        privacyNo.setOnClickListener(this);
        privacyYes.setOnClickListener(this);

        welcomeJump.setOnClickListener(this);
        welcomeNext.setOnClickListener(this);

        // The flag is cleared only when the user taps agree, so declining or closing the app shows
        // the policy again next time.
        firstLaunch = PreferenceStore.getInstance().isFirstLaunch();
        if (firstLaunch) {
            showPrivacyPolicy();
        } else {
            syncUserToken();
            enterApp();
        }
    }

    /**
     * The signature check gates everything. On failure only the warning dialog appears, and no
     * countdown starts, so the user can only leave.
     */
    private void enterApp() {
        //签名校验
        if (SignatureUtils.getInstance().checkSignature(this)) {
            // Consent and SDK start-up run only in the session where the user just agreed. Later
            // launches skip this block.
            if (firstLaunch) {
                // 如果用户同意隐私政策之后

                //提交隐私授权结果
                UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
                //初始化SDK
                initSdks();
            }
            String registrationId = PreferenceStore.getInstance().getRegistrationId();
            // The foreground event is reported only when a push registration id has already been
            // stored.
            if (!StringUtils.isEmpty(registrationId)) {
                reportAppEnterForeground();
            }

            countView.setVisibility(View.VISIBLE);
            countView.start();

            // The disk copy is parsed before the request so the ad can show immediately, without
            // waiting on the network.
            String oldConfig = FileUtils.readFileToString(CacheConfig.getInstance().configPath);
            if (!StringUtils.isEmpty(oldConfig)) {
                configureEntity = AppConfigManager.getInstance().parseConfig(oldConfig);
                if (configureEntity != null) {
                    cacheVer = configureEntity.getCacheVer();
                    advEntity = configureEntity.getAdvEntity();
                    if (advEntity != null) {
                        updateAdvView();
                        imageUrl = advEntity.getImage();
                        if (!StringUtils.isEmpty(imageUrl))
                            GlideImageLoader.getInstance().loadImage(splashAdv, imageUrl);
                    }
                }
            }

            Map<String, Object> params = new HashMap<>();
            params.put("ver", AppUtils.getAppVersion(this));
            // The response replaces the cached file for the next launch. A failure is ignored,
            // leaving the cached ad and the running countdown as they are.
            HttpUtils.getInstance().get("https://u.newsapp.example/xctt5.0/config/?act=AND", params, new LoadCallBack<String>(this, false) {
                @Override
                public void onSuccess(Call call, Response response, String result) {
                    if (!StringUtils.isEmpty(result)) {
                        FileUtils.writeStringToFile(CacheConfig.getInstance().configPath, result);
                        configureEntity = AppConfigManager.getInstance().parseConfig(result);
                        if (configureEntity != null) {
                            String newCacheVer = configureEntity.getCacheVer();
                            //缓存清理
                            clearCacheIfVersionChanged(newCacheVer);

                            advEntity = configureEntity.getAdvEntity();
                            if (advEntity != null) {
                                updateAdvView();
                                String url = advEntity.getImage();
                                //启屏广告刷新
                                if (!StringUtils.isEmpty(url) && !url.equals(imageUrl)) {
                                    GlideImageLoader.getInstance().loadImageIfAlive(SplashActivity.this, splashAdv, url);
                                }
                            } else {
                                // The new config has no ad, so the detail link from a cached ad is
                                // hidden to stop it opening a stale target.
                                splashToDetail.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, String exception) {
                }
            });
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * Deleting the cache directory runs on a new thread so file I/O does not block the splash UI.
     */
    private void clearCacheIfVersionChanged(String newCacheVer) {
        if (!cacheVer.equals(newCacheVer)) {
            // 清理缓存
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CacheUtils.clearAllCache(SplashActivity.this, CacheConfig.getInstance().cachePath);
                }
            }).start();
        }
    }

    private void reportAppEnterForeground() {
        Map<String, Object> params = new HashMap<>();
        params.put("Url", "#");
        params.put("Event", "appEnterForeground");
        LaxUtils.getInstance(App.getInstance()).reportEvent(params);
    }

    /**
     * finish comes before the transition override so this activity fades out while the home screen
     * appears.
     */
    private void openHome() {
        startActivity(HomeActivity.class, null);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Called only from enterApp on the first, consented launch, after the policy grant has been
     * submitted.
     */
    private void initSdks() {
        /**
         * FFmpeg 关闭调试
         */
        RxFFmpegInvoke.getInstance().setDebug(false);
        /**
         * 缓存路径
         */
        CacheConfig.getInstance().init();
        SdkInitializer.getInstance().init(this, false);
        /**
         * 极光SDK初始化
         */
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        /**
         * VideoViewConfig
         */
        VideoViewConfig videoViewConfig = VideoViewConfig.newBuilder()
                .setLogEnabled(false)
                .setPlayerFactory(IjkPlayerFactory.create())
                .build();
        VideoViewManager.setConfig(videoViewConfig);

        X5Initializer.getInstance().initX5(this, true);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.splash_count:
                // The countdown is stopped first so its onFinish cannot call openHome a second
                // time.
                countView.stop();
                openHome();
                break;
            case R.id.splash_to_detail:
                // advEntity is non-null here because this link is made visible only by
                // updateAdvView, which reads advEntity's URL.
                countView.stop();
                Bundle bundle = new Bundle();
                bundle.putString("url", advEntity.getUrl());
                bundle.putString("title", advEntity.getTitle());
                bundle.putInt("shareFlag", advEntity.getCanshare());
                bundle.putBoolean("fromAdv", true);
                startActivity(WebDetailActivity.class, bundle);
                finish();
                break;
            case R.id.privacy_no:
                CustomToast.INSTANCE.show("同意《用户协议》和《隐私条款》才能体验");
                // Declining tells the analytics and push SDKs that consent was refused, then
                // closes the app without storing the first-launch flag.
                UMConfigure.submitPolicyGrantResult(getApplicationContext(), false);
                JCollectionAuth.setAuth(getApplicationContext(), false);
                finish();
                break;
            case R.id.privacy_yes:
                privacyLayout.setVisibility(View.GONE);
                splashLayout.setVisibility(View.VISIBLE);
                PreferenceStore.getInstance().setFirstLaunch(false);
                // Leads to the welcome tour or straight to enterApp. firstLaunch is still true in
                // memory, so enterApp will also initialise the SDKs.
                enterAppAfterPrivacy();
                break;
            case R.id.layout_welcome_jump:
                playWelcomeFadeOut();
                break;
            case R.id.layout_welcome_next:
                // The first tap moves from the initial frame (index 0) to task page 1. Tapping
                // past page 4 ends the tour.
                welcomeIndex++;
                showWelcomePage(welcomeIndex);
                break;
        }
    }

    /**
     * Shared end of the tour for both the skip button and the last "next" tap. The frame is hidden
     * and the app entered only once the 500 ms fade completes.
     */
    private void playWelcomeFadeOut() {
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                welcomeFrame.setVisibility(View.GONE);
                enterApp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        welcomeFrame.startAnimation(alphaAnimation);
    }

    private void checkPermissions() {
        // Below Android 6 the permissions were granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = PermissionUtil2.filterDeniedPermissions(this, storagePermissions);
            if (permissions != null && permissions.length > 0) {
                // The result arrives in onRequestPermissionsResult, which then calls enterApp.
                ActivityCompat.requestPermissions(this, permissions, 100);
            } else {
                enterApp();
            }
        } else {
            enterApp();
        }
    }

    private void syncUserToken() {
        // The sign saved at login. Without it there is no session to refresh, so no request is
        // made.
        String userSign = PreferenceStore.getInstance().getValue("user", "usersign", "");
        if (StringUtils.isEmpty(userSign))
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("sign", userSign);
        HttpUtils.getInstance().get("https://u.newsapp.example/OcApi/?action=synUserToken", params, new LoadCallBack<BaseData<RectModel>>(SplashActivity.this, false) {
            @Override
            public void onSuccess(Call call, Response response, BaseData<RectModel> result) {
                if (result != null) {
                    // Only a "yes" code counts as success. Any other code leaves stored data
                    // untouched and reports no login.
                    if ("yes".equals(result.getCode())) {
                        RectModel data = result.getT();
                        if (data != null) {
                            String sign = data.getSign();
                            if (!StringUtils.isEmpty(sign)) {
                                UserInfo userInfo = PreferenceStore.getInstance().getUserInfo();
                                XNote note = data.getxNote();
                                // Stored user info is rewritten only when both it and the note
                                // data exist. The stored data is cleared first, then the updated
                                // object is saved back.
                                if (userInfo != null && note != null) {
                                    userInfo.setUserSign(sign);
                                    userInfo.setNoteToken(note.getToken());
                                    userInfo.setNoteUserId(note.getUserId());
                                    userInfo.setNoteUserName(note.getUserName());
                                    XPan pan = note.getxPan();
                                    if (pan != null) {
                                        userInfo.setxPanToken(pan.getxPanToken());
                                    }
                                    PreferenceStore.getInstance().clearUserData();
                                    PreferenceStore.getInstance().saveUserInfo(userInfo);
                                }
                                // The cookie is updated with the new sign even when the stored
                                // user info could not be updated.
                                CacheUtils.syncCookie(null, "sign=" + sign);
                            }
                        }

                        // The login event is reported 2000 ms later on a Handler, and happens for
                        // every "yes" response, whether or not a new sign came back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> params = new HashMap<>();
                                params.put("Url", "#");
                                params.put("Event", "login");
                                LaxUtils.getInstance(SplashActivity.this).reportEvent(params);
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onFailure(Call call, String exception) {

            }
        });
    }

    private void updateAdvView() {
        // Hidden by default and shown only when the ad has a target URL. This keeps the detail
        // link from opening an empty page.
        splashToDetail.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(advEntity.getUrl())) {
            splashToDetail.setVisibility(View.VISIBLE);
        }
    }

    private void showPrivacyDialog() {
        // Reuses one dialog instance, so repeated signature failures do not stack dialogs.
        if (null == commonDialog)
            commonDialog = new CommonDialog(this, commonDialogCallback);
        commonDialog.showCommonDialog();
        commonDialog.setTitle("提示");
        commonDialog.setContent("请通过正规应用市场下载星辰头条");
        commonDialog.setCommonType(0);
    }

    private void showPrivacyPolicy() {
        privacyLayout.setVisibility(View.VISIBLE);
        splashLayout.setVisibility(View.GONE);
        // The agreement page is shown in the embedded web view, which onDestroy releases.
        privacyWebview.load("https://u.newsapp.example/zhaixing/xieyi/");
    }

    private CountDownCallback countDownCallback = new CountDownCallback() {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // When the countdown runs out, this path goes to the home screen just as the skip
            // button does.
            openHome();
        }
    };

    private CommonDialogCallback commonDialogCallback = new CommonDialogCallback() {
        @Override
        public void onClick(View v, int which) {
            // Every button dismisses the dialog, but only the OK button closes the activity.
            commonDialog.disCommonDialog();
            switch (v.getId()) {
                case R.id.dialog_common_ok:
                    finish();
                    break;
            }
        }
    };

    private void checkWelcome() {
        // The flag is cleared as soon as the tour is shown, so it appears at most once even if the
        // user leaves mid-tour.
        boolean show = PreferenceStore.getInstance().shouldShowWelcome();
        if (show) {
            welcomeFrame.setVisibility(View.VISIBLE);
            PreferenceStore.getInstance().setShowWelcome(false);
        } else {
            enterApp();
        }
    }

    /**
     * Back presses are swallowed without calling super, so the splash cannot be left during the
     * privacy page, the tour or the countdown.
     */
    @Override
    public void onBackPressed() {

    }

    private void showWelcomePage(int welcomeIndex) {
        // Pages 1 to 4 exist. A fifth "next" ends the tour the same way as the skip button.
        if (welcomeIndex > 4) {
            playWelcomeFadeOut();
            return;
        }
        welcomeTaskLayout.setVisibility(View.VISIBLE);
        // -1 marks "no image" for any index outside 1 to 4, leaving the current image in place.
        int resId = -1;
        switch (welcomeIndex) {
            case 1:
                resId = R.mipmap.ic_task1;
                break;
            case 2:
                resId = R.mipmap.ic_task2;
                break;
            case 3:
                resId = R.mipmap.ic_task3;
                break;
            case 4:
                resId = R.mipmap.ic_task4;
                break;
        }
        if (resId != -1) {
            welcomeTaskIv.setImageResource(resId);
        }
        // Page 1 fades the task panel in over the unscrolled image. Later pages scroll by whole
        // steps, for example page 3 to 2 * moveX.
        if (welcomeIndex > 1) {
            welcomeScroll.startScrollAnimation(moveX * (welcomeIndex - 1), welcomeTaskLayout);
        } else {
            Animation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            welcomeTaskLayout.startAnimation(alphaAnimation);
        }
    }

    private void enterAppAfterPrivacy() {
        checkWelcome();
    }

}
