/*
 * Runs the app's main screen: five bottom tabs, a left drawer and a sector-shaped publish menu.
 * Each tab's fragment is created on its first selection and is only shown or hidden after that,
 * inside one FragmentTransaction per switch. onCreate reads the config held in configBean and then
 * fetches the remote config again; a parsed result is written to storage and can trigger cache
 * cleanup, a version check and a watermark download. An accepted update is downloaded through the
 * NoHttp queue and installed only when the APK's package name and signatures match the running
 * app. CURRENT_TAB is the shared state that the title bar, guide image, publish menu, back key and
 * progress bar all read.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.publish.ImagePublishActivity;
import cn.pelbedex.xczxapp.activity.publish.NewsPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.WzPublishActivity;
import cn.pelbedex.xczxapp.activity.user.CenterActivity;
import cn.pelbedex.xczxapp.activity.user.CenterAdapter;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.web.ImageWebpageFragment;
import cn.pelbedex.xczxapp.activity.web.NewWebpageFragment;
import cn.pelbedex.xczxapp.activity.web.TabFoundFragment;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.ActivityBean;
import cn.pelbedex.xczxapp.bean.ConfigBean;
import cn.pelbedex.xczxapp.bean.RemotemenusBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.bean.WatermarkBean;
import cn.pelbedex.xczxapp.db.DBHelper;
import com.binioter.guideview.Guide;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.version.VersionUtils;
import cn.pelbedex.xczxapp.utils.CircleMenuUtil;
import cn.pelbedex.xczxapp.utils.DataCleanManager;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.IconUtils;
import cn.pelbedex.xczxapp.utils.JSON;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.DownDialog;
import cn.pelbedex.xczxapp.widget.GlideCircleTransform;
import cn.pelbedex.xczxapp.widget.MyGridView;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的上左右结构主界面
 */
public class NewMainActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Tab positions, in the order setTabs adds tabs from Titles (0 news, 1 image, 2 quan, 3 wz, 4
     * found); getTab, setNavTitle, onClick and updateProgress all switch on these values, so they
     * must stay aligned with Titles and mImgs.
     */
    public static final int TAB_FOUND = 4;
    public static final int TAB_IMAGE = 1;
    public static final int TAB_NEWS = 0;
    public static final int TAB_QUAN = 2;
    public static final int TAB_WZ = 3;
    private LinearLayout activityLayout;
    private CenterAdapter adapter;
    private LinearLayout addLayout;
    /**
     * Fade-out animation loaded in onCreate and played by updateProgress when a page reaches 100
     * percent.
     */
    private Animation progressDisAnim;
    /*头像-活动-退出-清除缓存*/
    private LinearLayout cacheLayout;
    /**
     * Confirmation dialog built by cleanCache; dismissDialog sets it back to null, so a second
     * dismiss does nothing.
     */
    private Dialog cleanDialog;
    /*标题栏分割线*/
    private View divider;
    /*下载时候的dialog*/
    private DownDialog downDialog;

    /**
     * Stays in LOCK_MODE_LOCKED_CLOSED except while open, so an edge swipe cannot open it; the
     * toolbar menu button opens it through openDrawer.
     */
    private DrawerLayout drawerLayout;


    /**
     * Tab fragments stay null until getTab first selects their tab; after that the same instance
     * is shown and hidden, so it keeps its state between switches.
     */
    private TabFoundFragment foundFragment;
    /*左边的应用集合*/
    private MyGridView gridView;

    private NewWebpageFragment homeFragment;
    private NewWebpageFragment imageFragment;
    /*特性图标引导*/
    private ImageView ivGuideHome;
    /**
     * ivHead shows the avatar or login icon and opens the user center or login screen; ivMenu
     * toggles the drawer; ivRanking opens the ranking web page.
     */
    private ImageView ivHead, ivMenu, ivRanking;
    /**
     * The single APK download request; download() checks its state to decide whether to cancel a
     * running transfer or start a new one, and onDestroy cancels it.
     */
    private DownloadRequest mDownloadRequest;
    private LayoutInflater mInflater;
    private NewWebpageFragment wzFragment;
    private FragmentManager manager;
    private TabLayoutFragment newsFragment;
    /**
     * Built once in onCreate and reused for every progress update; showNoticeDialog and the
     * download listener both post it under notification id 3, so they update the same entry.
     */
    private NotificationCompat.Builder notificationCompatBuilder;
    private NotificationManager notificationManager;
    /*tablayout*/
    private TabLayout tabLayout;
    /*圆形菜单三个按钮*/
    private TextView tv1, tv2, tv3, tvName, tvCache, tvVersion, tvTitle, tvCircleMenu;
    private FrameLayout circlemenuLayout;
    private LinearLayout searchLayout, uploadLayout;
    private QuanFragment quanFragment = null;
    private ImageWebpageFragment imageWebpageFragment;
    /**
     * Default tab icon selectors indexed by tab position, used by setTabs when IconUtils has no
     * configured icons; it needs at least as many entries as Titles.
     */
    private int[] mImgs = new int[]{R.drawable.tab_news_selector, R.drawable.tab_image_selector,
            R.drawable.tab_quan_selector, R.drawable.tab_wz_selector, R.drawable.tab_found_selector};
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms
     * finishes the activity.
     */
    private long mExitTime = 0;
    /**
     * Tab labels in TAB constant order; setNavTitle also uses them as toolbar titles for positions
     * above 0.
     */
    private String[] Titles = {"星闻", "视听", "圈圈", "民声", "发现"};
    private ImageView ivLogo;
    /*左边的开关*/
    private ImageView toggleButton;
    private ProgressBar progressBar = null;
    /**
     * The three sector buttons, in the order tv1, tv2, tv3, that CircleMenuUtil closes when the
     * tab changes.
     */
    private List<View> imageViews;
    /**
     * Sector menu radius set in onCreate to a quarter of the screen width minus 10 dp in pixels;
     * on a 1080 px wide screen that is 270 px minus the pixel size of 10 dp.
     */
    private int radius = 0;
    private Guide guide;
    private String url_home = "http://app.news.example//html/shouye/110029/index.html";
    /**
     * Position of the visible tab; onTabSelected and goTabLayout set it, and back-key handling,
     * the publish menu, the guide and updateProgress read it.
     */
    private int CURRENT_TAB = TAB_NEWS;
    /**
     * Refreshed by setUserInfo in onCreate and on every onResume; each publish entry point opens
     * LoginActivity instead when it is false.
     */
    private boolean isLogin = false;
    /**
     * Default start addresses; getConfigData replaces HOME_URL, IMAGE_URL and WZ_URL with config
     * values whenever configBean is present.
     */
    private String HOME_URL = "http://app.news.example//html/shouye/110029/index.html";
    private String IMAGE_URL = "http://www.photo.example//xctt/index.php?userId=";
    private String head_url = "";
    private LinearLayout leftProgress = null;
    /**
     * Read only when getTab first creates wzFragment, so a later config change does not reach a wz
     * fragment that already exists.
     */
    private String WZ_URL = "http://app.news.example/html/wenzheng/110032/index.html";
    private String userName = "";
    private String nickName = "";
    private UserInfo userInfo = null;
    /**
     * Sign taken from the stored user info and appended to the activity list request; setUserInfo
     * clears it when logged out.
     */
    private String sign = "";
    private String cacheSize = "0M";
    /**
     * True only after the user taps the update entry, so checkNewVersion shows the already-latest
     * toast only for manual checks; config loads and onDestroy reset it to false.
     */
    private boolean isClickUpdate = false;
    private Dialog noticeDialog = null;
    /**
     * checkNewVersion overwrites this with the APK address from the config before the notice
     * dialog can start a download.
     */
    private String down_url = "http://203.0.113.10/imtt.dd.qq.com/16891/433949400FC6E29FDE9E209099BFE5BC.apk?mkey=58f595f422f8d62b&f=9555&c=0&fsname=com.tencent.mobileqq_6.7.1_500.apk&csr=1bbd&p=.apk";
    /**
     * Current push switch state, loaded from preferences in initLeftView and flipped by the toggle
     * before JPush confirms the change.
     */
    private boolean pushFlag = true;//推送是否开启的标记
    /**
     * Message codes handled by mHandler.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private static final int NO_UPLOAD = 3;
    /**
     * Holds exactly one JPush tag, "white" when push is on and "black" when off; the same instance
     * is passed as the message object, so it is cleared and refilled rather than replaced.
     */
    private Set<String> tagSet = new LinkedHashSet<>();
    /**
     * Exists only while a user-initiated push toggle is pending; mTagsCallback treats a non-null
     * dialog as the sign that a failure came from the user and must be rolled back.
     */
    private ProgressDialog progressDialog = null;
    private Dialog errorDialog = null;
    /**
     * When the activity list request, or the last rescheduling of the hide timer, started; used to
     * keep the drawer's loading indicator visible for about one second at least.
     */
    private long activityDialogStart = 0;
    /**
     * Main-thread handler that runs runnable to hide the drawer's loading indicator after a delay.
     */
    private Handler handler = new Handler();
    private DBHelper dbHelper = null;

    /**
     * Read once in onCreate from the first-run flag stored under "sp_first_home_key".
     */
    private boolean isFirstHome = true;

    /**
     * Posted with a 3000 ms timeout when the activity list request starts, and reposted with 1000
     * ms on an early response; dismissActivityDialog removes it before hiding.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            dismissActivityDialog();
        }
    };


    /**
     * Receives the result of the background cache-clean thread so the cache size TextView is
     * updated on the main thread: what 1 re-reads and shows the size, -1 shows a failure toast,
     * and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler cleanHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    cacheSize = getCacheSize();
                    tvCache.setText(cacheSize);
                    break;
                case -1:
                    MyToast.show(NewMainActivity.this, "清除缓存失败！");
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Listener for the NoHttp download queue: it updates the progress notification, turns errors
     * into a toast and installs the finished APK only after the signature check.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStart(int what, boolean isResume, long beforeLength, Headers headers, long allCount) {
            int downProgress = SharedPreferencesTools.getDownProgress(NewMainActivity.this);
            if (allCount != 0) {
                int progress = (int) (beforeLength * 100 / allCount);
            }
        }

        @Override
        public void onProgress(int what, int progress, long fileCount, long speed) {
            // Saves the percentage to preferences and reposts notification 3 with the bar at
            // progress out of 100.
            SharedPreferencesTools.setDownProgress(NewMainActivity.this, progress);
            notificationCompatBuilder.setProgress(100, progress, false);
            notificationManager.notify(3, notificationCompatBuilder.build());
            notificationCompatBuilder.setContentText("下载" + progress + "%");
        }

        @Override
        public void onDownloadError(int what, Exception e) {
            // download_error is a format string with one placeholder, filled with the string for
            // the first matching cause; any exception type not listed falls through to
            // download_error_un.
            String msg = getString(R.string.download_error);
            String exception;
            if (e instanceof ServerError) {
                exception = getString(R.string.download_error_server);
            } else if (e instanceof NetworkError) {
                exception = getString(R.string.download_error_network);
            } else if (e instanceof StorageReadWriteError) {
                exception = getString(R.string.download_error_storage);
            } else if (e instanceof StorageSpaceNotEnoughError) {
                exception = getString(R.string.download_error_space);
            } else if (e instanceof TimeoutError) {
                exception = getString(R.string.download_error_timeout);
            } else if (e instanceof UnKnownHostError) {
                exception = getString(R.string.download_error_un_know_host);
            } else if (e instanceof URLError) {
                exception = getString(R.string.download_error_url);
            } else {
                exception = getString(R.string.download_error_un);
            }
            msg = String.format(Locale.getDefault(), msg, exception);
            MyToast.show(NewMainActivity.this, msg);
        }

        @Override
        public void onFinish(int what, String filePath) {
            // Only an archive that passes isSignedLikeThisApp is handed to the installer; any
            // other file is deleted so it does not remain at the download path, and a generic
            // download error toast is shown.
            if (isSignedLikeThisApp(filePath)) {
                VersionUtils.installApk(NewMainActivity.this, filePath, 0);
            } else {
                if (filePath != null) {
                    new File(filePath).delete();
                }
                String msg = String.format(Locale.getDefault(), getString(R.string.download_error),
                        getString(R.string.download_error_un));
                MyToast.show(NewMainActivity.this, msg);
            }
        }

        @Override
        public void onCancel(int what) {
            // Cancels the stored request when the queue reports a cancel.
            if (mDownloadRequest != null) {
                mDownloadRequest.cancel();
            }
        }
    };
    private String msg = "";

    /**
     * 下载的安装包须与当前应用包名一致且签名相同
     */
    private boolean isSignedLikeThisApp(String filePath) {
        // Returns true only when all of these hold: the archive parses, it carries signatures, its
        // package name equals this app's, the installed app has signatures, and both signature
        // sets are equal. A null path, a failed parse or any thrown exception gives false.
        if (filePath == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores order and duplicates: installed {A, B} matches archive {B,
            // A}, but {A} does not match {A, B}.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order is required: getConfigData sets the URLs before any fragment is made; initView
        // adds the tabs before getTab selects one; initLeftView binds ivHead and tvName before
        // setUserInfo uses them; and initCircleMenu binds the menu views before setNavTitle sets
        // their labels.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        isFirstHome = SharedPreferencesTools.isFirst(this, "sp_first_home_key");
        progressDisAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        // The download notification is prepared once here with a fixed title and text; onProgress
        // later changes the bar and the text.
        notificationCompatBuilder = new NotificationCompat.Builder(this);
        notificationCompatBuilder.setSmallIcon(R.mipmap.icon_logo);
        notificationCompatBuilder.setContentTitle("下载");
        notificationCompatBuilder.setContentText("正在下载");
        // Used to post notification 3 for download progress.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        dbHelper = new DBHelper(this);
        mInflater = LayoutInflater.from(this);
        manager = getSupportFragmentManager();
        // A quarter of the screen width minus 10 dp, used as the sector menu radius.
        radius = Utils.getScreenWidth(this) / 4 - Utils.dip2px(this, 10);
        createCacheDir();
        getConfigData();
        initView();
        initLeftView();
        setUserInfo();
        initCircleMenu();
        // With no config, only the retry dialog appears and no tab fragment is attached until
        // reGetConfig succeeds.
        if (configBean == null) {//配置文件异常
            showErrorMsg();
        } else {
            // Uses the existing config right away and refreshes it from the network in the
            // background; the first tab is attached without waiting for the response.
            getConfig();
            getTab(R.id.new_main_container, CURRENT_TAB);
            isShowGuide(CURRENT_TAB);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads login state on each return to the foreground, covering returns from
        // LoginActivity and CenterActivity.
        reSetUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished APK download so it does not keep running after the screen is gone.
        super.onDestroy();
        isClickUpdate = false;
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
        }
    }

    private void getConfigData() {
        // Reads the three URLs in order; a null link in any getter chain throws, which is caught,
        // so earlier assignments stay. For example, if getGovBean() returns null, HOME_URL and
        // IMAGE_URL are updated and WZ_URL keeps its previous value.
        if (configBean != null) {
            try {
                HOME_URL = configBean.getHomeBean().getHomeBean().getValue();
                IMAGE_URL = configBean.getImageBean().getHomeBean().getValue();
                WZ_URL = configBean.getGovBean().getGovHome().getValue();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 在有缓存下，如果有更新的配置文件，请求一下最新的配置文件，有更新就应用
     */
    private void getConfig() {
        // Refetches the remote config (request what 1). A response that parses is written to
        // storage, set as the global ApiConfig config and compared with the old cacheVer; then the
        // URLs, the silent version check and the watermark download are rerun. A failed request is
        // ignored, so the existing config stays in use.
        Request<String> request = NoHttp.createStringRequest("http://u.news.example/config/?act=AND", RequestMethod.GET);

        request(1, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // Runs on every successful callback, before the body is parsed, so the guide state
                // is refreshed even when parsing fails.
                isShowGuide(CURRENT_TAB);
                if (response.isSucceed()) {
                    String result = response.get();
                    Logcat.I("===NewMainActivity 有缓存且重新获取配置文件成功" + result);
                    ConfigBean tempConfigBean = JSON.parseObject(result);
                    if (tempConfigBean != null) {
                        FileUtil.writeConfig(NewMainActivity.this, result);
                        ApiConfig.setConfigBean(tempConfigBean);
                        // The old version must be read before configBean is replaced further down,
                        // otherwise the comparison would always see equal values.
                        String oldCacheVer = configBean.getCacheVer();
                        String newCacheVer = tempConfigBean.getCacheVer();
                        if (!newCacheVer.equals(oldCacheVer)) {//清缓存
                            Logcat.I("====NewMainActivity==清除缓存=======");
                            // Deletes the XCZX directory contents on a background thread so file
                            // I/O stays off the main thread; nothing waits for it to finish.
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    DataCleanManager.cleanApplicationData(NewMainActivity.this, Utils.getSDPath() + "/XCZX");
                                }

                            });

                            thread.start();
                        }
                        configBean = tempConfigBean;
                        getConfigData();
                        // Cleared so that this automatic check stays silent when the app is
                        // already up to date.
                        isClickUpdate = false;
                        checkNewVersion();
                        // Fetches the watermark image named in the new config.
                        downloadMark();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, false, false);
    }

    /**
     * Retry path used by the no-config dialog: on success it stores and applies the config, runs
     * the silent version check and attaches the current tab for the first time; on failure it
     * shows the retry dialog again, so the loop lasts until success or the user cancels.
     */
    private void reGetConfig() {
        Request<String> request = NoHttp.createStringRequest("http://u.news.example/config/?act=AND", RequestMethod.GET);
        request(1, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.isSucceed()) {

                    String result = response.get();
                    Logcat.I("===NewMainActivity 无缓存，点击网络错误框重新加载后，获取配置文件成功：" + result);
                    ConfigBean tempConfigBean = JSON.parseObject(result);
                    if (tempConfigBean != null) {
                        FileUtil.writeConfig(NewMainActivity.this, result);
                        ApiConfig.setConfigBean(tempConfigBean);
                        configBean = tempConfigBean;
                        String oldCacheVer = configBean.getCacheVer();
                        String newCacheVer = tempConfigBean.getCacheVer();
                        if (!newCacheVer.equals(oldCacheVer)) {//清缓存
                            Logcat.I("======清除缓存=======");
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    DataCleanManager.cleanApplicationData(NewMainActivity.this, Utils.getSDPath() + "/XCZX");
                                }

                            });
                            thread.start();
                        }
                        configBean = tempConfigBean;
                        getConfigData();
                        isClickUpdate = false;
                        checkNewVersion();
                        isShowGuide(CURRENT_TAB);
                        // The only place besides onCreate that attaches a tab when the activity
                        // started without a config.
                        getTab(R.id.new_main_container, CURRENT_TAB);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                showErrorMsg();
            }
        }, false, false);
    }


    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        ivGuideHome = (ImageView) findViewById(R.id.iv_guide_home);
        drawerLayout = (DrawerLayout) findViewById(R.id.new_main_drawer_layout);
        ivMenu = (ImageView) findViewById(R.id.main_toolbar_left);
        ivRanking = (ImageView) findViewById(R.id.main_toolbar_right);
        tvTitle = (TextView) findViewById(R.id.main_toolbar_center_title);
        ivLogo = (ImageView) findViewById(R.id.main_toolbar_center_logo);
        ivMenu.setOnClickListener(this);
        ivRanking.setOnClickListener(this);
        /**
         * tablayout相关
         */
        tabLayout = (TabLayout) findViewById(R.id.new_main_tablayout);
        // A zero indicator height hides the underline; the selected state comes from the selector
        // drawables in each custom tab view.
        tabLayout.setSelectedTabIndicatorHeight(0);
        divider = (View) findViewById(R.id.new_main_divider);
        // Locked closed so a swipe cannot open the drawer; the listener below unlocks it while
        // open so it can be swiped shut.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Refreshes the cache size each time the drawer opens, so the figure reflects
                // cleanups done in the meantime.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                //更新数据
                cacheSize = getCacheSize();
                tvCache.setText(cacheSize);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // setTabs selects the first added tab by itself; the listener is attached afterwards, so
        // that selection does not call getTab, and onCreate attaches the news fragment explicitly.
        CURRENT_TAB = TAB_NEWS;
        setTabs();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position equals the matching TAB constant, because tabs are added in
                // Titles order.
                CURRENT_TAB = tab.getPosition();
                getTab(R.id.new_main_container, CURRENT_TAB);
                isShowGuide(CURRENT_TAB);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void isShowGuide(int position) {
        // Always hides the guide first; only the news tab shows it again, and only while the
        // "sp_first_news_key" first-run flag is still true.
        ivGuideHome.setVisibility(View.GONE);
        if (position == TAB_WZ) {
        } else if (position == TAB_NEWS) {
            boolean isFirstNews = SharedPreferencesTools.isFirst(this, "sp_first_news_key");
            if (isFirstNews) {
                ivGuideHome.setVisibility(View.VISIBLE);
                ivGuideHome.setImageResource(R.drawable.icon_guide_news);
            } else {
                ivGuideHome.setVisibility(View.GONE);
            }
        }
        // A new listener is set on each call, so a tap clears the first-run key of the tab that
        // was current when the guide appeared.
        ivGuideHome.setOnClickListener(new GuideOnClickListener(position));

    }

    private void initLeftView() {
        // Binds the drawer views, sets the push toggle from the stored flag, and sends the
        // matching tag to JPush at startup so the server-side tag follows the stored preference.
        leftProgress = (LinearLayout) findViewById(R.id.drawerlayout_left_progress_layout);
        searchLayout = (LinearLayout) findViewById(R.id.drawerlayout_left_search);
        ivHead = (ImageView) findViewById(R.id.drawerlayout_left_head);
        tvName = (TextView) findViewById(R.id.drawerlayout_left_name);
        gridView = (MyGridView) findViewById(R.id.drawerlayout_left_gridview);
        activityLayout = (LinearLayout) findViewById(R.id.drawerlayout_left_activity_layout);

        toggleButton = (ImageView) findViewById(R.id.drawerlayout_left_tb);
        cacheLayout = (LinearLayout) findViewById(R.id.drawerlayout_left_cache);
        tvCache = (TextView) findViewById(R.id.drawerlayout_left_cache_size);
        uploadLayout = (LinearLayout) findViewById(R.id.drawerlayout_left_upload);
        tvVersion = (TextView) findViewById(R.id.drawerlayout_left_version);
        adapter = new CenterAdapter(this);
        gridView.setAdapter(adapter);
        tvVersion.setText(Utils.getVersion(this));
        pushFlag = SharedPreferencesTools.getPushOn(this);
        // Clearing keeps exactly one tag in the set before the current state is added.
        if (tagSet != null) {
            tagSet.clear();
        }
        if (pushFlag) {
            toggleButton.setImageResource(R.mipmap.toggle_btn_checked);
            tagSet.add("white");
        } else {
            toggleButton.setImageResource(R.mipmap.toggle_btn_unchecked);
            tagSet.add("black");
        }
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                // The flag and icon flip at once; mTagsCallback later either saves the new value
                // or reverts it if JPush reports an error.
                if (pushFlag) {
                    pushFlag = false;
                    tagSet.clear();
                    tagSet.add("black");
                    toggleButton.setImageResource(R.mipmap.toggle_btn_unchecked);
                    msg = "关闭";
                } else {
                    pushFlag = true;
                    tagSet.clear();
                    tagSet.add("white");
                    toggleButton.setImageResource(R.mipmap.toggle_btn_checked);
                    msg = "打开";
                }
                // The dialog's message is fixed when it is created; because mTagsCallback nulls it
                // after each result, every tap creates one with the right on or off wording.
                if (null == progressDialog) {
                    progressDialog = ProgressDialog.show(NewMainActivity.this, "", "正在" + msg + ",请稍候...", true, false);
                }
                progressDialog.show();
                // Passes the shared tagSet as the message object; mHandler hands it to
                // JPushInterface.setTags.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
            }
        });
        // Startup sync sent without a progressDialog, so if it fails mTagsCallback does not roll
        // back the flag.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
        searchLayout.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);

    }


    private void setUserInfo() {
        // When logged in, copies sign, avatar URL and names from the stored user info; if that
        // info is null, the values from the last call remain. When logged out, it clears sign and
        // shows the login icon.
        isLogin = SharedPreferencesTools.isLogin(this);
        if (isLogin) {//已经登录
            userInfo = SharedPreferencesTools.getXczxUserValue(this);
            if (userInfo != null) {
                sign = userInfo.getSign();
                head_url = userInfo.getAvatarmedium();
                userName = userInfo.getUserName();
                nickName = userInfo.getNickName();
            }
            // The time-based ObjectKey gives a new Glide cache key on every call, so the avatar is
            // fetched again on each onResume instead of served from cache.
            Glide.with(this).load(head_url).transform(new GlideCircleTransform(this)).transition(DrawableTransitionOptions.withCrossFade()).
                    signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).
                    placeholder(R.mipmap.icon_avatar_normal).error(R.mipmap.icon_avatar_normal).into(ivHead);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(nickName);
        } else {
            // An empty sign goes into the activity list request while logged out.
            sign = "";
            tvName.setVisibility(View.GONE);
            Glide.with(this).load(R.mipmap.icon_login).transform(new GlideCircleTransform(this)).
                    transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_login).error(R.mipmap.icon_login).into(ivHead);
        }
    }

    /**
     * 在MainActivity从回到前台时，登录状态也会改变
     */
    private void reSetUserInfo() {
        Logcat.I("=====登录状态发生改变=====");
        setUserInfo();

    }

    private void dismissActivityDialog() {
        // Removing the pending runnable first stops an old timer from hiding an indicator that a
        // newer request has shown.
        handler.removeCallbacks(runnable);
        if (leftProgress != null) {
            leftProgress.setVisibility(View.GONE);
        }
    }


    private void addActivityLayout() {

        // Runs only when the remote menu config has turn equal to 1 and a non-empty URL. It shows
        // the loading indicator, arms a 3 s timeout and requests the list as what 50. On a
        // response it keeps the indicator for at least about one second, then rebuilds
        // activityLayout from the entries.
        if (configBean == null) {
            return;
        }
        RemotemenusBean remotemenusBean = configBean.getRemotemenusBean();
        if (remotemenusBean == null) {
            return;
        }
        int turn = remotemenusBean.getTurn();
        String url = remotemenusBean.getUrl();
        if (turn == 1 && url != null && !TextUtils.isEmpty(url)) {
            if (leftProgress != null) {
                leftProgress.setVisibility(View.VISIBLE);
            }
            activityDialogStart = System.currentTimeMillis();
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 3000);
            Logcat.I("-------左侧栏活动列表接口------" + url);
            // The sign is appended with "&", so the result is a valid query only if the configured
            // URL already contains "?".
            url = url + "&sign=" + sign;
            Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
            request(50, request, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {

                    // Keeps the indicator from flashing: a response at 400 ms hides it about 1000
                    // ms later, while a response at 1500 ms hides it at once.
                    if (System.currentTimeMillis() - activityDialogStart < 1000) {
                        activityDialogStart = System.currentTimeMillis();
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 1000);
                    } else {
                        dismissActivityDialog();
                    }
                    if (response.isSucceed()) {
                        String result = response.get();
                        Logcat.I("------获取活动数据成功------\n" + result);
                        if (result != null && !TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                String code = object.getString("code");
                                // Entries are built only when the body's "code" equals "yes" and
                                // the callback belongs to request 50.
                                if ("yes".equals(code) && what == 50) {
                                    JSONArray array = object.getJSONArray("MENUS");
                                    // Old entries are removed before adding, so opening the drawer
                                    // again does not duplicate rows.
                                    activityLayout.removeAllViews();
                                    activityLayout.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < array.length(); i++) {
                                        ActivityBean bean = new ActivityBean();
                                        JSONObject obj = array.getJSONObject(i);
                                        int turn = Integer.valueOf(obj.getString("turn"));
                                        // Only entries whose turn string is "1" become rows; a
                                        // missing field throws JSONException, which stops the loop
                                        // and keeps the rows already added.
                                        if (turn == 1) {
                                            bean.setName(obj.getString("name"));
                                            bean.setLeadtitle(obj.getString("leadtitle"));
                                            bean.setPicUrl(obj.getString("image"));
                                            bean.setUrl(obj.getString("url"));
                                            bean.setTurn(turn);
                                            activityLayout.addView(getActivityItem(bean));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {

                }
            }, false, false);
        }
    }

    private View getActivityItem(ActivityBean bean) {
        // Inflates one activity row, fills name and lead title, loads the picture with a default
        // icon as placeholder and error image, and opens the entry's URL on tap.
        View view = mInflater.inflate(R.layout.left_activity_layout, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.left_activity_layout);
        ImageView iv = (ImageView) view.findViewById(R.id.left_activity_layout_iv);
        TextView tv = (TextView) view.findViewById(R.id.left_activity_layout_name);
        TextView tvLead = (TextView) view.findViewById(R.id.left_activity_layout_leadtitle);
        if (bean != null) {
            tv.setText(bean.getName());
            tvLead.setText(bean.getLeadtitle());
        }
        Glide.with(this).load(bean.getPicUrl()).transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(iv);
        layout.setOnClickListener(new ActivityItemClick(bean));
        return view;
    }

    private void initCircleMenu() {
        // Binds the publish menu; the three buttons are collected in imageViews for
        // CircleMenuUtil, and the initial label is replaced by setNavTitle when a tab is attached.
        circlemenuLayout = (FrameLayout) findViewById(R.id.circlemenu_layout);
        addLayout = (LinearLayout) findViewById(R.id.circlemenu_add);
        tv1 = (TextView) findViewById(R.id.circlemenu_1);
        tv2 = (TextView) findViewById(R.id.circlemenu_2);
        tv3 = (TextView) findViewById(R.id.circlemenu_3);
        tvCircleMenu = (TextView) findViewById(R.id.circlemenu_text);
        tvCircleMenu.setText("爆料");
        imageViews = new ArrayList<>();
        imageViews.add(tv1);
        imageViews.add(tv2);
        imageViews.add(tv3);
        addLayout.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
    }

    /**
     * 切换到tab对应的界面
     *
     * @param container
     * @param position
     */
    private void getTab(int container, int position) {
        // Hides every created fragment, then adds or shows the requested one and commits it all in
        // one transaction. For example, the first switch from 0 to 3 hides newsFragment and adds
        // wzFragment built from WZ_URL; switching back hides both and shows newsFragment again.
        FragmentTransaction ft = manager.beginTransaction();
        hiddeAll(ft);
        setNavTitle(position);
        // The page progress bar is reset on every switch; updateProgress shows it again for tabs
        // that report progress.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        switch (position) {
            case TAB_NEWS:
                if (newsFragment == null) {
                    newsFragment = TabLayoutFragment.newInstance();
                    ft.add(container, newsFragment);
                } else {
                    ft.show(newsFragment);
                }
                break;
            case TAB_IMAGE:
                if (imageWebpageFragment == null) {
                    imageWebpageFragment = ImageWebpageFragment.newInstance();
                    ft.add(container, imageWebpageFragment);
                } else {
                    ft.show(imageWebpageFragment);
                }
                break;
            case TAB_QUAN:
                if (quanFragment == null) {
                    quanFragment = QuanFragment.newInstance(true, true);
                    ft.add(container, quanFragment);
                } else {
                    ft.show(quanFragment);
                }
                break;
            case TAB_WZ:
                if (wzFragment == null) {
                    wzFragment = NewWebpageFragment.newInstance(WZ_URL, true, true);
                    ft.add(container, wzFragment);
                } else {
                    ft.show(wzFragment);
                }
                break;
            case TAB_FOUND:
                if (foundFragment == null) {
                    foundFragment = TabFoundFragment.newInstance();
                    ft.add(container, foundFragment);
                } else {
                    ft.show(foundFragment);
                }
                break;
        }
        ft.commit();
    }

    /**
     * 根据tab的位置切换标题栏和右下角圆形菜单的文字，并收起已展开的圆形菜单
     *
     * @param positon
     */
    private void setNavTitle(int positon) {
        // Starts from defaults (app title, publish menu and divider visible, ranking icon
        // invisible), then applies per-tab changes: news shows the logo, hides the divider and
        // uses the publish label; image and wz set their own labels; quan and found hide the
        // publish menu. Finally it closes an open sector menu.
        String title = "星辰头条";
        String circlemenuStr = "投稿";
        // Position 0 keeps the fixed app title instead of Titles[0]; callers pass only tab
        // positions 0 to 4, which are within Titles.
        if (positon > 0) {
            title = Titles[positon];
        }
        if (circlemenuLayout != null) {
            circlemenuLayout.setVisibility(View.VISIBLE);
        }
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
        if (ivRanking != null) {
            ivRanking.setVisibility(View.INVISIBLE);
        }
        if (positon == TAB_NEWS) {
            circlemenuStr = "发布";
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            if (ivLogo != null) {
                ivLogo.setVisibility(View.VISIBLE);
            }
            if (tvTitle != null) {
                tvTitle.setVisibility(View.GONE);
            }
        } else if (positon == TAB_IMAGE) {
            circlemenuStr = "拍照";
            if (ivLogo != null) {
                ivLogo.setVisibility(View.GONE);
            }
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        } else if (positon == TAB_QUAN) {
            if (circlemenuLayout != null) {
                circlemenuLayout.setVisibility(View.GONE);
            }
            if (ivLogo != null) {
                ivLogo.setVisibility(View.GONE);
            }
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        } else if (positon == TAB_WZ) {
            circlemenuStr = "爆料";
            if (ivRanking != null) {
            }
            if (ivLogo != null) {
                ivLogo.setVisibility(View.GONE);
            }
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        } else if (positon == TAB_FOUND) {
            if (circlemenuLayout != null) {
                circlemenuLayout.setVisibility(View.GONE);
            }
            if (ivLogo != null) {
                ivLogo.setVisibility(View.GONE);
            }
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        }
        if (addLayout != null) {
            // addLayout's tag holds the sector menu's open flag; a null tag counts as closed, so
            // no close animation runs.
            Boolean isShowing = (Boolean) addLayout.getTag();
            if (isShowing != null && isShowing) {
                addLayout.setTag(false);
                CircleMenuUtil.closeSectorMenu(imageViews, radius);
            }
        }
        // The label changes only while the text is visible.
        if (tvCircleMenu != null && tvCircleMenu.getVisibility() == View.VISIBLE) {
            tvCircleMenu.setText(circlemenuStr);
        }
    }

    /**
     * 设置底部tab，配置了图标时使用配置的图标、颜色和logo
     */
    private void setTabs() {
        // When IconUtils has configured icons, it uses its tab drawables, text colors, background
        // color and logo; otherwise it uses mImgs. Then it builds one custom tab view per Titles
        // entry. The configured drawables array must have an entry for each of the five tabs.
        StateListDrawable drawables[] = null;
        if (IconUtils.getUseIcon()) {
            drawables = IconUtils.getIconTabDrawables(this);
            // Color.parseColor throws IllegalArgumentException for a malformed color string, and
            // it is not caught here.
            tabLayout.setBackgroundColor(Color.parseColor(IconUtils.getTabLayoutBg()));
            Bitmap bitmap = IconUtils.getNavLogoBitmap(this);
            if (bitmap != null) {
                ivLogo.setImageBitmap(bitmap);
            }
        }
        for (int i = 0; i < Titles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View tabView = mInflater.inflate(R.layout.custom_tablayout_view, null);
            tab.setCustomView(tabView);
            TextView textView = (TextView) tabView.findViewById(R.id.custom_tablayout_tv);
            textView.setText(Titles[i]);
            ImageView imageView = (ImageView) tabView.findViewById(R.id.custom_tablayout_iv);
            if (IconUtils.getUseIcon()) {
                imageView.setImageDrawable(drawables[i]);
                textView.setTextColor(IconUtils.getIconTabColorSelector());
            } else {
                imageView.setImageResource(mImgs[i]);
            }
            tabLayout.addTab(tab);
        }
    }

    /**
     * 替换tab时候全部隐藏
     *
     * @param ft
     */
    private void hiddeAll(FragmentTransaction ft) {
        // Fragments that were never created are skipped, so a transaction only touches fragments
        // already added.
        if (homeFragment != null)
            ft.hide(homeFragment);
        if (newsFragment != null)
            ft.hide(newsFragment);
        if (imageWebpageFragment != null)
            ft.hide(imageWebpageFragment);
        if (quanFragment != null)
            ft.hide(quanFragment);
        if (wzFragment != null)
            ft.hide(wzFragment);
        if (foundFragment != null)
            ft.hide(foundFragment);
    }


    private void goTabLayout(int position) {
        // select() fires onTabSelected, which attaches the fragment and refreshes the guide;
        // setNavTitle therefore runs here and again in getTab.
        CURRENT_TAB = position;
        setNavTitle(position);
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * 返回键：先关闭侧拉，再回到首个tab，最后两次点击退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in every branch and handled in order: close the open drawer, then go
        // back to the news tab, then ask for a second press. A press at time t shows the toast;
        // another before t+2000 ms resets IconUtils and finishes, while one at t+2500 ms shows the
        // toast again.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerVisible(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (CURRENT_TAB != TAB_NEWS) {
                goTabLayout(0);
            } else if ((System.currentTimeMillis() - mExitTime) > 2000) {
                MyToast.show(NewMainActivity.this, getString(R.string.exit_app));
                mExitTime = System.currentTimeMillis();
            } else {
                IconUtils.setUseIcon(false);
                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the drawer starts the activity list request; closing it through the button
            // cancels the loading indicator and its timer.
            case R.id.main_toolbar_left:
                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                    dismissActivityDialog();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                    addActivityLayout();
                }
                break;
            case R.id.main_toolbar_right:
                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("url", "http://app.news.example/html/wenzheng/110032/rank.html");
                intent.putExtra("navTitle", "排行榜");
                startActivity(intent);
                break;
            case R.id.circlemenu_add:
                // Opens the publish screen of the current tab, or LoginActivity when not logged
                // in; the quan and found tabs start nothing, and setNavTitle hides the menu on
                // those tabs.
                if (CURRENT_TAB == TAB_NEWS) {
                    if (isLogin) {
                        Intent intentNews = new Intent(this, NewsPublishActivity.class);
                        startActivity(intentNews);
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }
                } else if (CURRENT_TAB == TAB_IMAGE) {
                    if (isLogin) {
                        Intent intentImage = new Intent(this, ImagePublishActivity.class);
                        startActivity(intentImage);
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }
                } else if (CURRENT_TAB == TAB_WZ) {
                    if (isLogin) {
                        Intent intentWZ = new Intent(this, WzPublishActivity.class);
                        startActivity(intentWZ);
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }
                } else if (CURRENT_TAB == TAB_FOUND) {

                }
                break;

            // Each sector button opens a fixed publish screen (1 news, 2 wz, 3 image), with the
            // same login check.
            case R.id.circlemenu_1:
                if (isLogin) {
                    Intent intentNews = new Intent(this, NewsPublishActivity.class);
                    startActivity(intentNews);
                } else {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentLogin);
                }
                break;
            case R.id.circlemenu_2:
                if (isLogin) {
                    Intent intentWZ = new Intent(this, WzPublishActivity.class);
                    startActivity(intentWZ);
                } else {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentLogin);
                }
                break;
            case R.id.circlemenu_3:
                if (isLogin) {
                    Intent intentImage = new Intent(this, ImagePublishActivity.class);
                    startActivity(intentImage);
                } else {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentLogin);
                }
                break;
            case R.id.drawerlayout_left_head: //点击我的设置
                // CenterActivity is started with request code 30003, which onActivityResult
                // checks; the drawer closes 300 ms later.
                if (isLogin) {
                    Intent centerIntent = new Intent(this, CenterActivity.class);
                    startActivityForResult(centerIntent, 30003);
                } else {
                    Intent centerIntent = new Intent(this, LoginActivity.class);
                    startActivity(centerIntent);
                }
                closeDrawerLayout();
                break;
            case R.id.drawerlayout_left_search: //点击搜索
                Intent intentSearch = new Intent(this, WebPageActivity.class);
                intentSearch.putExtra("url", "http://app.news.example/html/shouye/110029/search.html");
                intentSearch.putExtra("navTitle", "搜索");
                startActivity(intentSearch);
                closeDrawerLayout();
                break;
            case R.id.drawerlayout_left_upload:
                // Marks the check as manual so the already-latest toast is shown.
                isClickUpdate = true;
                checkNewVersion();
                break;
            case R.id.drawerlayout_left_cache:
                cleanCache();
                break;
            default:
                break;
        }
    }

    private String getCacheSize() {
        return DataCleanManager.getCacheSize(this);
    }

    private void cleanCache() {
        // Asks for confirmation first. On confirm, a background thread clears the XCZX directory,
        // posts message 1 so cleanHandler refreshes the size on the main thread, and then deletes
        // history through dbHelper with argument 100. The dialog closes at once without waiting
        // for the thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定删除？");
        builder.setMessage("您确定删除所有的缓存吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataCleanManager.cleanApplicationData(NewMainActivity.this, Utils.getSDPath() + "/XCZX");
                        // The size refresh is sent before the history deletion, so the shown
                        // figure does not wait for the database step.
                        cleanHandler.sendEmptyMessage(1);
                        if (dbHelper != null) {
                            dbHelper.delectHistory(100);

                        }
                    }

                });
                thread.start();
                dismissDialog();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dismissDialog();
            }
        });

        builder.create();
        cleanDialog = builder.show();
        cleanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Dismisses on back and returns false, so the dialog's own back handling still
                // runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                }
                return false;
            }
        });
    }

    private void dismissDialog() {
        // Nulling the reference keeps a later isShowing check from touching a dismissed dialog.
        if (cleanDialog != null && cleanDialog.isShowing()) {
            cleanDialog.dismiss();
            cleanDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from CenterActivity with result code 30010 opens LoginActivity; other
        // results are ignored.
        if (requestCode == 30003) {
            if (resultCode == 30010) {
                Intent centerIntent = new Intent(this, LoginActivity.class);
                startActivity(centerIntent);
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            //获得权限后开始下载
            case 4:
                // Request code 4 starts the download only when the first requested permission was
                // granted; an empty result array, as from a cancelled request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDown();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    private void startDown() {
        // Shows the download dialog, then starts or cancels the download through download().
        downDialog = new DownDialog(this);
        if (downDialog != null) {
            downDialog.show();
            download();
        }
    }

    private void download() {
        // Works as a toggle: a started, unfinished request is cancelled; a missing or finished one
        // is replaced by a new request to XCZX/xczxapp.apk on the SD path, queued as what 2. A
        // request that exists but has not started is left alone.
        if (mDownloadRequest != null && mDownloadRequest.isStarted() && !mDownloadRequest.isFinished()) {
            mDownloadRequest.cancel();
        } else if (mDownloadRequest == null || mDownloadRequest.isFinished()) {
            mDownloadRequest = NoHttp.createDownloadRequest(down_url, Utils.getSDPath() + "/XCZX", "xczxapp.apk", true, true);
            NoHttp.getDownloadQueueInstance().add(2, mDownloadRequest, downloadListener);
        }
    }

    /**
     * 下载水印图片，水印
     */
    private void downloadMark() {
        // Fetches the config's watermark image with Glide at original size inside an AsyncTask,
        // because future.get() blocks until the file is ready. The cached file is then copied to
        // FileUtil.getMarkPath. Interruptions and failures are only logged, and the returned file
        // is not used afterwards.
        if (configBean != null) {
            final WatermarkBean watermarkBean = configBean.getWatermarkBean();
            if (watermarkBean != null) {
                final String url = watermarkBean.getUrl();
                new AsyncTask<Void, Integer, File>() {
                    @Override
                    protected File doInBackground(Void... params) {
                        File file = null;
                        String markPath = FileUtil.getMarkPath(NewMainActivity.this);
                        Logcat.I("---水印图片地址----" + markPath);
                        FutureTarget<File> future = Glide.with(NewMainActivity.this)
                                .load(url)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        if (future != null) {
                            try {
                                file = future.get();
                                if (file != null && file.exists()) {
                                    FileUtil.copy(file.getPath(), markPath);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                        return file;
                    }
                }.execute();
            }
        }
    }

    private void checkNewVersion() {
        // Copies the explanation and APK address from the config before comparing, then shows the
        // notice dialog when Utils.compareVersion(server, local) returns 1. Otherwise it toasts
        // only for a manual check. Any exception, such as a missing version entry, is logged and
        // ends the check quietly.
        if (configBean != null) {
            try {
                String localVersion = Utils.getVersion(this);
                String serverVersion = configBean.getVersionBean().getVersion();
                msg = configBean.getVersionBean().getExplain();
                down_url = configBean.getVersionBean().getApkUrl();


                int flag = Utils.compareVersion(serverVersion, localVersion);

                if (flag == 1) {
                    showNoticeDialog();
                } else {
                    if (isClickUpdate) {
                        MyToast.show(this, "当前已是最新版本！");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showNoticeDialog() {
        // The download button posts notification 3, sets the bar to 0 and calls download()
        // directly, with no DownDialog and no permission request; the other button and the back
        // key just dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("检测到新版本！");
        builder.setMessage(msg);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissNoticeDialog();
                notificationManager.notify(3, notificationCompatBuilder.build());
                notificationCompatBuilder.setProgress(100, 0, false);
                download();
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dismissNoticeDialog();
            }
        });
        builder.create();
        noticeDialog = builder.show();
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissNoticeDialog();
                }
                return false;
            }
        });
    }

    /**
     * Nulls the reference after dismissing, so a repeated call is a no-op.
     */
    private void dismissNoticeDialog() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
    }

    public void closeDrawerLayout() {
        // Closes the drawer after 300 ms on a new main-thread Handler; visibility is checked again
        // when the runnable runs, so nothing happens if the drawer is already closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
        }, 300);
    }

    /**
     * Shown when no config is available: "confirm" retries through reGetConfig and "cancel"
     * finishes the activity. Touches outside and the back key are blocked, so the user must pick
     * one of the two buttons.
     */
    private void showErrorMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("网络异常");
        builder.setMessage("是否重试?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reGetConfig();
                dissmissDialog();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dissmissDialog();
                finish();
            }
        });
        builder.create();
        errorDialog = builder.show();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes back, so the dialog cannot be dismissed without a
                    // button.
                    return true;
                }
                return false;
            }
        });
    }

    private void dissmissDialog() {
        // Nulls the reference after dismissing, so a second call does nothing.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * 供子fragment加载进度调用
     *
     * @return
     */
    public int getCurrentFragmentIndex() {
        // Lets child fragments learn which tab is visible.
        return CURRENT_TAB;
    }


    /**
     * @param progress 网页加载进度
     */
    public void updateProgress(int progress) {
        // On the news, found and quan tabs the bar stays hidden whatever the progress. On other
        // tabs, a value below 100 shows the bar at that value and 100 fades it out and hides it;
        // for example 40 on the wz tab shows the bar at 40.
        if (progressBar != null) {
            if (CURRENT_TAB == TAB_NEWS || CURRENT_TAB == TAB_FOUND || CURRENT_TAB == TAB_QUAN) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.startAnimation(progressDisAnim);
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * 创建一个缓存文件夹
     */
    private void createCacheDir() {
        try {
            // Creates XCZX under the SD path when that path is non-empty; mkdir creates only this
            // last directory, so the SD root must already exist, and any exception is logged.
            String sdPath = Utils.getSDPath();
            if (sdPath != null && !TextUtils.isEmpty(sdPath)) {
                File dir = new File(sdPath + "/XCZX");
                if (!dir.exists()) {
                    dir.mkdir();
                    Logcat.I("创建XCZX缓存目录成功");
                } else {
                    Logcat.I("XCZX缓存目录已存在，无需创建");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.I("创建XCZX缓存目录失败");
        }

    }


    /**
     * Keeps the bean for one activity row; a tap closes the drawer and opens its URL in
     * WebPageActivity with the name as title and shareFlag 0.
     */
    private class ActivityItemClick implements View.OnClickListener {
        private ActivityBean item;

        private ActivityItemClick(ActivityBean bean) {
            item = bean;
        }

        @Override
        public void onClick(View v) {
            closeDrawerLayout();
            Intent intent = new Intent(NewMainActivity.this, WebPageActivity.class);
            intent.putExtra("title", item.getName());
            intent.putExtra("url", item.getUrl());
            intent.putExtra("shareFlag", 0);
            startActivity(intent);
        }
    }


    private class GuideOnClickListener implements View.OnClickListener {
        private int position = 0;

        private GuideOnClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Acts only while the guide is visible: it clears the first-run key for its own tab
            // (wz or news), so isShowGuide will not show it again, then hides the image; other
            // positions only hide it.
            if (ivGuideHome != null && ivGuideHome.getVisibility() == View.VISIBLE) {
                if (position == TAB_WZ) {
                    SharedPreferencesTools.setIsFirst(NewMainActivity.this, "sp_first_wz_key", false);

                } else if (position == TAB_NEWS) {
                    SharedPreferencesTools.setIsFirst(NewMainActivity.this, "sp_first_news_key", false);

                }
                ivGuideHome.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Logs the JPush alias result, where 0 means success and any other value is an error code.
     */
    private TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set alias success";
                    Logcat.I(logs);
                    break;
                default:
                    logs = "Set alias error" + code;
                    Logcat.I(logs);
            }
        }
    };

    /**
     * On code 0 it saves pushFlag and closes the pending dialog. On any other code it rolls back
     * only a user-initiated change (progressDialog was present). For example, with push on, a tap
     * sets the flag to false; a failure then sets it back to true, restores the checked icon and
     * saves true.
     */
    private TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag success";
                    Logcat.I(logs);
                    //存到本地
                    SharedPreferencesTools.setPushOn(NewMainActivity.this, pushFlag);
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;

                default:
                    logs = "Set tag-" + code;
                    Logcat.I(logs);
                    // Must be read before the dialog is nulled below, since the dialog's presence
                    // is the only sign that the request came from the toggle.
                    boolean byUser = null != progressDialog;
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!byUser) {
                        break;
                    }
                    if (pushFlag) {
                        pushFlag = false;
                        toggleButton.setImageResource(R.mipmap.toggle_btn_unchecked);
                    } else {
                        pushFlag = true;
                        toggleButton.setImageResource(R.mipmap.toggle_btn_checked);
                    }
                    SharedPreferencesTools.setPushOn(NewMainActivity.this, pushFlag);
                    break;
            }
        }
    };
    /**
     * Forwards tag and alias requests to JPush on the main thread, using the message object as the
     * payload: for MSG_SET_TAGS it is the shared tagSet, and the result arrives in mTagsCallback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Set<String> tags = (Set<String>) msg.obj;
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    //调用JPush API设置Alias
                    Logcat.I("Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    //调用JPush API设置Tag
                    Logcat.I("Set tags in handler.");
                    JPushInterface.setTags(getApplicationContext(), tags, mTagsCallback);
                    break;

                default:
                    Logcat.I("Unhandled msg - " + msg.what);
            }
        }
    };

}
