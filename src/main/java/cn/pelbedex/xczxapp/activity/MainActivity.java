/*
 * Runs the app's home screen: a bottom tab bar that swaps five fragments, each created the first
 * time it is shown, a toolbar whose look follows the chosen tab, and a side drawer with the user's
 * header, a shortcut grid, a settings list and a push switch. Startup goes from initData through
 * the permission check to loadConfig, which reads the configuration held by the application
 * object. With a configuration it builds the views, shows the first tab, the guide, the update
 * check and the cache clear. Without one it opens a retry dialog whose OK fetches the
 * configuration from the server and then does the same steps. The push switch reaches the push SDK
 * through messageHandler, and the tag callback reverts a click the SDK rejects; login changes
 * arrive over EventBus and refresh the drawer header.
 */
package cn.pelbedex.xczxapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.view.LoadWebView;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.activity.adapter.HomeGridAdapter;
import cn.pelbedex.xczxapp.activity.adapter.HomeListAdapter;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.home.DTFragment;
import cn.pelbedex.xczxapp.activity.home.FoundFragment;
import cn.pelbedex.xczxapp.activity.home.QuanFragment;
import cn.pelbedex.xczxapp.activity.home.STFragment;
import cn.pelbedex.xczxapp.activity.home.XWFragment;
import cn.pelbedex.xczxapp.activity.user.AddMSActivity;
import cn.pelbedex.xczxapp.activity.user.AddSTActivity;
import cn.pelbedex.xczxapp.activity.user.AddXWActivity;
import cn.pelbedex.xczxapp.activity.user.CenterActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.BaseMenuList;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.HomeGridBean;
import cn.pelbedex.xczxapp.bean.HomeTab;
import cn.pelbedex.xczxapp.bean.IconBean;
import cn.pelbedex.xczxapp.bean.LoginState;
import cn.pelbedex.xczxapp.bean.MenusBean;
import cn.pelbedex.xczxapp.bean.RemotemenusBean;
import cn.pelbedex.xczxapp.bean.UpdateBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.listener.ImageToggleListener;
import cn.pelbedex.xczxapp.listener.OnUpdateFailListener;
import cn.pelbedex.xczxapp.event.CircleEvent;
import cn.pelbedex.xczxapp.event.UserChangeEvent;
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpRequest;
import cn.pelbedex.xczxapp.nohttp.HttpResponse;
import cn.pelbedex.xczxapp.update.DownloadService;
import cn.pelbedex.xczxapp.update.UpdateDialog;
import cn.pelbedex.xczxapp.utils.CacheCleaner;
import cn.pelbedex.xczxapp.utils.ColorConfig;
import cn.pelbedex.xczxapp.utils.ConfigParser;
import cn.pelbedex.xczxapp.utils.JSON;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.utils.FileUtils;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.TipDialog;
import app.util.LogUtils;
import app.util.StringUtils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.androidkun.xtablayout.XTabLayout;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Tab indexes. Each is both a position in tabs, which initTabData fills in this order, and a
     * tab position in tabLayout; switchTab, updateToolbar and the FAB click branch on them.
     */
    public static final int TAB_XW = 0;
    public static final int TAB_ST = 1;
    public static final int TAB_QZ = 2;
    public static final int TAB_DT = 3;
    public static final int TAB_FX = 4;

    private FragmentManager fragmentManager;

    private List<HomeTab> tabs;

    private ColorStateList tabTextColor;

    private TipDialog tipDialog;
    private ImageView avatarView;
    private TextView nameView;
    private TextView integralView;
    private LinearLayout searchLayout;
    private LinearLayout searchView;
    private ImageView scanButton;
    private RecyclerView gridRecycler;
    private RecyclerView listRecycler;
    private TextView userAgreementView;
    private TextView privacyView;
    private List<HomeGridBean> gridItems;
    private HomeGridAdapter gridAdapter;
    private List<MenusBean> menus;
    private HomeListAdapter listAdapter;
    private RemotemenusBean remoteMenus;
    private UpdateBean updateBean;
    /**
     * Used only for the loading timeout (hideLoadingTask). closeLeftLayout posts on its own new
     * Handler instead.
     */
    private Handler handler = new Handler();
    private FrameLayout loadingView;
    /**
     * Cache version from the configuration. clearCacheIfUpgraded compares it with the stored one.
     */
    private int clearVersion;
    /**
     * Tab titles from the configuration. They replace the built-in names only when the list holds
     * exactly as many entries as tabs.
     */
    private List<String> navList;
    private DrawerLayout drawerLayout;
    private View toolbarDivider;
    private ImageView leftToolbarButton;
    private ImageView rightToolbarButton;
    private ImageView logoView;
    private TextView titleView;
    /**
     * Stays null until loadConfig or requestConfig finds a configuration; loadConfig branches on
     * it.
     */
    private ConfigureBean configure = null;
    private IconBean iconBean = null;
    private String iconName;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0, the first such press
     * is always more than 2000 ms after it.
     */
    private long lastBackTime = 0;
    /**
     * Index of the shown tab (one of the TAB_ constants). It is set by the tab listener,
     * updateToolbar and goTabLayout, and read by the FAB click and back handling.
     */
    private int currentTab = 0;
    private LinearLayout fabButton;
    private TextView fabNameView;
    private XTabLayout tabLayout;
    private LayoutInflater inflater;
    private XWFragment xwFragment = null;
    private STFragment stFragment = null;
    private QuanFragment quanFragment = null;
    private DTFragment dtFragment = null;
    private FoundFragment foundFragment = null;
    /**
     * Copied from ColorConfig.iconLoaded in setupViews. addTabItem tries themed icons and colours
     * only when it is true.
     */
    private boolean customTheme = false;
    private StateListDrawable[] tabIcons = null;
    private ImageView guideView;
    private boolean isLogin = false;
    private UserInfo userInfo = null;
    private String sign;
    private String nickName;
    private String avatarUrl;
    private String integral;
    private ImageView toggleView;
    /**
     * In-memory push switch state. It is written to preferences only from tagCallback, after the
     * push SDK answers.
     */
    private boolean toggleOn = true;
    /**
     * Holds exactly one tag: white while push is on, black while off. The same set object travels
     * in every 1002 message, so the handler sends whatever the set holds when it runs.
     */
    private Set<String> tagSet = new LinkedHashSet<>();
    /**
     * Non-null only between a switch click and the tag callback that follows it. tagCallback uses
     * this to tell a click from the first sync.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Handed to listAdapter through setViewCallback and given the switch image. It restores the
     * saved state, wires the click and sends the current tag once.
     */
    private ImageToggleListener toggleListener = new ImageToggleListener() {

        @Override
        public void onToggleViewCreated(ImageView view) {
            toggleView = view;
            // 从sp中恢复推送开关状态
            toggleOn = UserUtils.isPushOn(MainActivity.this);
            if (tagSet != null) {
                tagSet.clear();
            }
            if (toggleOn) {
                toggleView.setImageResource(R.mipmap.toggle_btn_checked);
                tagSet.add("white");
            } else {
                toggleView.setImageResource(R.mipmap.toggle_btn_unchecked);
                tagSet.add("black");
            }
            // Flips the switch at once: state, tag and icon change before the SDK answers, and
            // tagCallback reverts them if the tags are rejected.
            toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String t = "打开";
                    if (toggleOn) {
                        toggleOn = false;
                        tagSet.clear();
                        tagSet.add("black");
                        toggleView.setImageResource(R.mipmap.toggle_btn_unchecked);
                        t = "关闭";
                    } else {
                        toggleOn = true;
                        tagSet.clear();
                        tagSet.add("white");
                        toggleView.setImageResource(R.mipmap.toggle_btn_checked);
                        t = "打开";
                    }
                    // A dialog is created only when none is pending, so a second click before the
                    // callback reuses the same one. tagCallback clears the field again.
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(MainActivity.this, "", "正在" + t + ",请稍候...", true, false);
                    }
                    progressDialog.show();
                    // 1002: 设置标签
                    messageHandler.sendMessage(messageHandler.obtainMessage(1002, tagSet));
                }
            });

            // First sync of the restored tag. No progress dialog exists here, so tagCallback
            // treats its result as not coming from a click.
            messageHandler.sendMessage(messageHandler.obtainMessage(1002, tagSet));
        }
    };
    /**
     * Only logs the outcome; code 0 is success and any other code is logged with its value.
     */
    private TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    // 别名设置成功
                    LogUtils.info("Set alias success");
                    break;
                default:
                    LogUtils.info("Set alias error" + code);
                    break;
            }
        }
    };

    /**
     * On code 0 it stores toggleOn, so the saved switch state changes only after the push SDK
     * accepts the tags. The progress dialog is closed on both success and failure.
     */
    private TagAliasCallback tagCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    // 标签设置成功
                    LogUtils.info("Set tag success");
                    UserUtils.setPushOn(MainActivity.this, toggleOn);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                default: {
                    LogUtils.info("Set tag-" + code);
                    // This must be read before the dialog is cleared just below, or every failure
                    // would look like the first sync.
                    boolean fromClick = progressDialog != null;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Any nonzero result inverts toggleOn and the icon, then stores the inverted
                    // value. After a click, this puts the switch back to its state before the
                    // click. The sync sent when the view is created has no click to undo, so its
                    // failure leaves the switch and the stored value as they are.
                    if (!fromClick) {
                        break;
                    }
                    if (toggleOn) {
                        toggleOn = false;
                        toggleView.setImageResource(R.mipmap.toggle_btn_unchecked);
                    } else {
                        toggleOn = true;
                        toggleView.setImageResource(R.mipmap.toggle_btn_checked);
                    }
                    UserUtils.setPushOn(MainActivity.this, toggleOn);
                }
            }
        }

    };

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. Message
     * 1001 carries an alias string for JPushInterface.setAliasAndTags, and 1002 carries the tag
     * set for setTags; their results reach aliasCallback and tagCallback.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Set<String> tags = (Set<String>) msg.obj;
            switch (msg.what) {
                // 设置别名
                case 1001:
                    LogUtils.debug("Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            aliasCallback);
                    break;

                // 设置标签
                case 1002:
                    LogUtils.debug("Set tags in handler.");
                    JPushInterface.setTags(getApplicationContext(),
                            tags,
                            tagCallback);
                    break;

                default:
                    LogUtils.debug("Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * The order of the five tabs must match TAB_XW to TAB_FX, because those constants index this
     * list, tabIcons and the tab layout. It also builds the eight shortcut grid items, which fill
     * two rows of the four-column grid, and then the settings menu.
     */
    private void initTabData() {
        tabs = new ArrayList<>();

        HomeTab tab1 = new HomeTab();
        tab1.setTabName("星闻");
        tab1.setTabIcon(R.drawable.tab_news_selector);
        tab1.setIconName("icon_news");
        tabs.add(tab1);

        HomeTab tab2 = new HomeTab();
        tab2.setTabName("视频");
        tab2.setTabIcon(R.drawable.tab_image_selector);
        tab2.setIconName("icon_video");
        tabs.add(tab2);

        HomeTab tab3 = new HomeTab();
        tab3.setTabName("随拍");
        tab3.setTabIcon(R.drawable.tab_quan_selector);
        tab3.setIconName("icon_quan");
        tabs.add(tab3);

        HomeTab tab4 = new HomeTab();
        tab4.setTabName("航拍");
        tab4.setTabIcon(R.drawable.tab_hp_selector);
        tab4.setIconName("icon_dt");
        tabs.add(tab4);

        HomeTab tab5 = new HomeTab();
        tab5.setTabName("发现");
        tab5.setTabIcon(R.drawable.tab_found_selector);
        tab5.setIconName("icon_found");
        tabs.add(tab5);

        gridItems = new ArrayList<>();
        HomeGridBean read = new HomeGridBean();
        read.setTitle("看过");
        read.setIconId(R.mipmap.icon_read);
        gridItems.add(read);

        HomeGridBean fb = new HomeGridBean();
        fb.setTitle("发表");
        fb.setIconId(R.mipmap.icon_fb);
        gridItems.add(fb);

        HomeGridBean pl = new HomeGridBean();
        pl.setTitle("评论");
        pl.setIconId(R.mipmap.icon_pl);
        gridItems.add(pl);

        HomeGridBean dz = new HomeGridBean();
        dz.setTitle("点赞");
        dz.setIconId(R.mipmap.icon_dz);
        gridItems.add(dz);

        HomeGridBean gallery = new HomeGridBean();
        gallery.setTitle("图库");
        gallery.setIconId(R.mipmap.icon_tk);
        gridItems.add(gallery);

        HomeGridBean scan = new HomeGridBean();
        scan.setTitle("AI");
        scan.setIconId(R.mipmap.icon_scan_txt);
        gridItems.add(scan);

        HomeGridBean video = new HomeGridBean();
        video.setTitle("视频");
        video.setIconId(R.mipmap.icon_sp);
        gridItems.add(video);

        HomeGridBean circle = new HomeGridBean();
        circle.setTitle("圈圈");
        circle.setIconId(R.mipmap.icon_q);
        gridItems.add(circle);

        initMenuData();
    }

    /**
     * Keeps the same list object and refills it, because listAdapter was built with this list and
     * loadRemoteMenus hands it back through updateMenus. After the call it holds only the three
     * local entries, typed 1 (push settings), 2 (clear cache) and 3 (version update).
     */
    private void initMenuData() {
        if (menus == null) {
            menus = new ArrayList<>();
        } else {
            menus.clear();
        }
        MenusBean gr = new MenusBean();
        gr.setIconId(R.mipmap.icon_ts);
        gr.setName("推送设置");
        gr.setType(1);
        menus.add(gr);

        MenusBean notice = new MenusBean();
        notice.setIconId(R.mipmap.icon_ql);
        notice.setName("清理缓存");
        notice.setType(2);
        menus.add(notice);

        MenusBean mzf = new MenusBean();
        mzf.setIconId(R.mipmap.icon_version);
        mzf.setName("版本更新");
        mzf.setType(3);
        menus.add(mzf);
    }

    /**
     * Code 19 is read by dialogListener: OK runs requestConfig, Cancel finishes the activity.
     */
    private void showNetworkError() {
        showTipDialog("网络异常", "是否重试?", 19);
    }

    /**
     * Does nothing until loadConfig has created tipDialog, or while the activity is finishing. An
     * empty title becomes 提示 ("notice"), while an empty message keeps the previous text. The OK
     * and Cancel labels are reset on every call, so a caller that wants other labels must set them
     * afterwards, as updateFailListener does.
     */
    private void showTipDialog(CharSequence title, CharSequence msg, int code) {
        if (tipDialog != null && !isFinishing()) {
            tipDialog.showTip();
            tipDialog.setCode(code);
            if (!TextUtils.isEmpty(title)) {
                tipDialog.setTitle(title);
            } else {
                tipDialog.setTitle("提示");
            }
            if (!TextUtils.isEmpty(msg)) {
                tipDialog.setMessage(msg);
            }
            tipDialog.setOkText("确定");
            tipDialog.setCancelText("取消");
        }
    }

    /**
     * Refreshes the drawer header from the stored login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CircleEvent event) {
        refreshUserInfo();
    }

    /** A login (LoginActivity, a page's bridge) or a logout there. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserChangeEvent event) {
        refreshUserInfo();
    }

    /** The user centre's logout. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState event) {
        refreshUserInfo();
    }

    /**
     * Registration comes after super.onCreate and is undone in onDestroy, so the three event
     * handlers run only between the two.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Resetting ColorConfig.iconLoaded means a later setupViews reads false unless ColorConfig
     * sets it again. A running DownloadService is stopped along with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ColorConfig.iconLoaded = false;
        CustomToast.INSTANCE.cancel();
        EventBus.getDefault().unregister(this);
        if (DownloadService.isRunning() && DownloadService.instance != null) {
            DownloadService.instance.stop();
        }
    }

    /**
     * Starts startup. checkPermissions leads to loadConfig, either directly or through
     * onRequestPermissionsResult.
     */
    @Override
    protected void initData() {
        checkPermissions();
    }

    /**
     * tipDialog is created before the configuration check, so the network error dialog can be
     * shown when no configuration exists.
     */
    private void loadConfig() {
        configure = MyApplication.get().getConfigure();
        tipDialog = new TipDialog(this, dialogListener);
        if (configure != null) {
            remoteMenus = configure.getRemotemenusBean();
            updateBean = configure.getUpdateBean();
            clearVersion = configure.getClearVer();
            navList = configure.getNavList();
            setupViews();
            // setupViews must run first. It assigns fragmentManager, the toolbar and tab views, and
            // guideView, which switchTab and showHomeGuide use.
            switchTab(R.id.main_container, currentTab);
            showHomeGuide();
            checkVersion(false);
            clearCacheIfUpgraded();
        } else {
            showNetworkError();
        }
    }

    /**
     * Finds the toolbar, drawer and tab views, builds the drawer contents through initNavigation,
     * applies the theme and adds one tab per entry in tabs. It reads configure and navList, so
     * those must be assigned before the call, as loadConfig and requestConfig do.
     */
    private void setupViews() {
        fragmentManager = getSupportFragmentManager();
        // 侧边栏
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawerlayout);
        leftToolbarButton = (ImageView) findViewById(R.id.main_toolbar_left);
        rightToolbarButton = (ImageView) findViewById(R.id.main_toolbar_right);
        logoView = (ImageView) findViewById(R.id.main_toolbar_center_logo);
        titleView = (TextView) findViewById(R.id.main_toolbar_center_title);
        leftToolbarButton.setOnClickListener(this);
        rightToolbarButton.setOnClickListener(this);
        toolbarDivider = findViewById(R.id.main_toolbar_divider);
        // activity_main also holds the bottom bar of activity/main/MainActivity, which this screen has no use for.
        findViewById(R.id.main_bottom_navigation).setVisibility(View.GONE);

        initNavigation();
        // While locked closed, the drawer cannot be swiped open, so only the left toolbar button
        // opens it. Opening unlocks it so it can be swiped shut, and closing locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // Rebinds the menu rows every time the drawer opens.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        tabLayout = (XTabLayout) findViewById(R.id.main_tablayout);

        fabButton = (LinearLayout) findViewById(R.id.main_fab);
        fabNameView = (TextView) findViewById(R.id.main_fab_name);
        fabButton.setOnClickListener(this);

        inflater = LayoutInflater.from(this);

        customTheme = ColorConfig.iconLoaded;
        if (configure != null) {
            iconBean = configure.getIconBean();
            if (iconBean != null) {
                iconName = iconBean.getIconName();
            }
        }
        // Both are built once here and reused by addTabItem for every tab.
        tabIcons = ColorConfig.createTabDrawables(tabs);
        tabTextColor = ColorConfig.createTabTextColor();
        // With a custom theme, the toolbar logo is replaced by the bitmap at ScreenSize.bgImage
        // when it loads, and the tab bar takes the themed colour unless that colour is -1.
        if (customTheme) {
            Bitmap bitmap = ColorConfig.loadBitmap(ScreenSize.bgImage);
            if (bitmap != null) {
                logoView.setImageBitmap(bitmap);
            }
            // 底部导航栏背景色
            int bgColor = ColorConfig.getTabBackgroundColor();
            if (bgColor != -1) {
                tabLayout.setBackgroundColor(bgColor);
            }
        }
        // Resets to the first tab, which the callers of setupViews then show with switchTab.
        currentTab = TAB_XW;
        // 初始化加载tab
        int count = tabs.size();
        for (int i = 0; i < count; i++) {
            // Example: a navList of five names renames tabs 0 to 4 in order, while a list of four
            // names (or none) keeps the built-in names.
            if (navList != null && navList.size() > 0 && navList.size() == tabs.size()) {
                tabs.get(i).setTabName(navList.get(i));
            }
            addTabItem(i);
        }

        // tabLayout点击监听
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                currentTab = tab.getPosition();
                switchTab(R.id.main_container, currentTab);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });

        // Assigned last, so showHomeGuide must run after setupViews.
        guideView = (ImageView) findViewById(R.id.main_guide_iv);

    }

    /**
     * Below API 23, permissions are granted at install and the configuration loads at once. From
     * API 23 on, if any of the four permissions is missing, all four are requested with code 400,
     * and onRequestPermissionsResult then loads the configuration whatever the user chose.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                    .READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                    .PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 400);
            } else {
                loadConfig();
            }
        } else {
            loadConfig();
        }

    }

    /**
     * Shows the guide overlay while the home_guide flag is set. Tapping the overlay clears the
     * flag in onViewClick, so it is shown only until it is tapped.
     */
    private void showHomeGuide() {
        if (UserUtils.isFlagSet(this, "home_guide")) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(this);
        }
    }

    /**
     * Example: a stored version of 3 and a configured clearVersion of 4 store 4, clear the user
     * and config caches and delete the cache folder. The next launch compares 4 with 4 and skips.
     * The new version is stored before clearing, so each new value triggers the clear once.
     */
    private void clearCacheIfUpgraded() {
        int oldVer = UserUtils.getCacheVersion(this);
        LogUtils.info("-----清理缓存------oldVer=" + oldVer + "---newVer=" + clearVersion);
        if (clearVersion > oldVer) {
            UserUtils.setCacheVersion(this, clearVersion);
            UserUtils.clearUserCache(this);
            UserUtils.clearConfigCache(this);
            // Files are deleted on a separate thread, while the two preference clears above run on
            // the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CacheCleaner.clearCache(MainActivity.this, AppConfig.getInstance().cachePath);
                }
            }).start();
        }
    }

    /**
     * initTabData must run first, because the two adapters below are built with gridItems and
     * menus. refreshUserInfo runs only after the avatar, name and points views are found, since it
     * writes to them.
     */
    private void initNavigation() {
        initTabData();
        avatarView = (ImageView) findViewById(R.id.layout_navigation_avatar);
        nameView = (TextView) findViewById(R.id.layout_navigation_name);
        avatarView.setOnClickListener(this);
        integralView = (TextView) findViewById(R.id.layout_navigation_integral);
        refreshUserInfo();
        loadingView = (FrameLayout) findViewById(R.id.layout_navigation_loading);
        searchLayout = (LinearLayout) findViewById(R.id.main_search_layout);
        searchView = (LinearLayout) findViewById(R.id.main_search_view);
        scanButton = (ImageView) findViewById(R.id.main_scan_code);
        searchView.setOnClickListener(this);
        scanButton.setOnClickListener(this);

        gridRecycler = (RecyclerView) findViewById(R.id.layout_navigation_list1);
        // Four columns, so the eight shortcut items form two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridRecycler.setLayoutManager(gridLayoutManager);
        gridRecycler.setHasFixedSize(true);
        gridRecycler.setNestedScrollingEnabled(false);
        gridAdapter = new HomeGridAdapter(this, gridItems);
        gridRecycler.setAdapter(gridAdapter);

        listRecycler = (RecyclerView) findViewById(R.id.layout_navigation_list2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        listRecycler.setLayoutManager(linearLayoutManager);
        listRecycler.setHasFixedSize(true);
        listRecycler.setNestedScrollingEnabled(false);
        listAdapter = new HomeListAdapter(this, menus);
        // The switch callback is attached before the adapter is set on the list, so it is in place
        // when the rows are first bound.
        listAdapter.setViewCallback(toggleListener);
        listRecycler.setAdapter(listAdapter);

        userAgreementView = (TextView) findViewById(R.id.layout_navigation_yhxy);
        privacyView = (TextView) findViewById(R.id.layout_navigation_ystk);
        userAgreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
    }

    /**
     * The close is posted 300 ms later, so it happens after the rest of the click handler (usually
     * a startActivity) has run. It closes only if the drawer is still visible then.
     */
    public void closeLeftLayout() {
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
     * Reads the login state and the stored user. It caches sign, which loadRemoteMenus sends with
     * the menu request. When logged out, it blanks the fields, hides the name and points, and
     * passes an empty URL to the avatar loader. When logged in, it leaves the points view
     * unchanged; loadRemoteMenus fills it.
     */
    private void refreshUserInfo() {
        isLogin = UserUtils.isLogin(this);
        userInfo = UserUtils.getUserInfo(this);
        LogUtils.info("----setUserInfo----isLogin-" + isLogin);
        if (isLogin) {
            sign = userInfo.getSign();
            nickName = userInfo.getNickName();
            avatarUrl = userInfo.getAvatarMedium();
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(nickName);
            // A timestamp is appended so each refresh loads a distinct URL. For example, a.jpg
            // becomes a.jpg?timestamp=…, and a.jpg?s=1 becomes a.jpg?s=1&timestamp=….
            if (avatarUrl.indexOf("?") > -1) {
                avatarUrl += "&timestamp=" + (System.currentTimeMillis());
            } else {
                avatarUrl += "?timestamp=" + (System.currentTimeMillis());
            }

        } else {
            sign = "";
            nickName = "";
            avatarUrl = "";
            nameView.setVisibility(View.GONE);
            integralView.setVisibility(View.GONE);
        }
        ImageLoader.load(this, avatarUrl, avatarView);
    }

    /**
     * Toolbar shows the tab title with a divider instead of the logo.
     */
    private void showTitleMode() {
        logoView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        toolbarDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Toolbar shows the logo with no title or divider; only the first tab uses this.
     */
    private void showLogoMode() {
        logoView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        toolbarDivider.setVisibility(View.GONE);
    }

    /**
     * index must be 0 to 4, because tabs.get(index) throws otherwise. Both the FAB and the right
     * (search) button are hidden first, and only TAB_XW shows them again. The other tabs still set
     * a FAB label, and the title text is set even while the logo hides it.
     */
    private void updateToolbar(int index) {
        currentTab = index;
        if (currentTab != TAB_ST && stFragment != null) {
            stFragment.notifyPageSwitch();
        }
        fabButton.setVisibility(View.GONE);
        rightToolbarButton.setVisibility(View.INVISIBLE);
        String fabName = "投稿";

        switch (index) {
            case TAB_XW:
                fabName = "投稿";
                fabButton.setVisibility(View.VISIBLE);
                rightToolbarButton.setVisibility(View.VISIBLE);
                showLogoMode();
                break;
            case TAB_ST:
                fabName = "拍照";
                showTitleMode();
                break;
            case TAB_QZ:
            case TAB_FX:
                fabName = "";
                showTitleMode();
                break;
            case TAB_DT:
                fabName = "爆料";
                showTitleMode();
                break;
            default:
                break;
        }
        titleView.setText(tabs.get(index).getTabName());
        fabNameView.setText(fabName);
    }

    // 请求app配置接口
    private void requestConfig() {
        // GET request to the configuration endpoint, sending this app's version name as ver.
        HttpRequest request = new HttpRequest("https://u.portal.example/config/?act=AND", RequestMethod.GET);
        String ver = StringUtils.getVersionName(this);
        request.add("ver", ver);

        request(request, true, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // Every failure branch below deletes the saved configuration and reopens the
                // code-19 dialog, so the user can retry until a request succeeds or they cancel.
                if (response.isSuccess()) {
                    String result = response.getResult();
                    if (!TextUtils.isEmpty(result)) {
                        ConfigParser parser = new ConfigParser(result);
                        configure = parser.parse();
                        if (configure != null) {
                            remoteMenus = configure.getRemotemenusBean();
                            updateBean = configure.getUpdateBean();
                            clearVersion = configure.getClearVer();
                            iconBean = configure.getIconBean();
                            navList = configure.getNavList();
                            if (iconBean != null) {
                                iconName = iconBean.getIconName();
                            }

                            // The parsed configuration is kept in three places: the application
                            // object (read by loadConfig), ApiConfig as parsed JSON, and the saved
                            // configuration file.
                            MyApplication.get().setConfigure(configure);
                            ApiConfig.setConfigBean(JSON.parseObject(result));
                            FileUtils.saveConfig(result);

                            // Code 19 is raised only where configuration failed to load, so this
                            // is where views are first built on the retry path. Order matters:
                            // setupViews sets fragmentManager and guideView, which switchTab and
                            // showHomeGuide use.
                            setupViews();
                            currentTab = TAB_XW;
                            switchTab(R.id.main_container, currentTab);
                            showHomeGuide();
                            checkVersion(false);
                            clearCacheIfUpgraded();

                        } else {
                            FileUtils.clearConfig();
                            showNetworkError();
                        }
                    } else {
                        FileUtils.clearConfig();
                        showNetworkError();
                    }
                } else {
                    LogUtils.info("------请求配置错误：-------" + response.getErrorMessage());
                    FileUtils.clearConfig();
                    showNetworkError();
                }
            }
        });
    }

    /**
     * Any pending timeout is cleared first, so opening the drawer again restarts the 2000 ms
     * window. The spinner hides when that timer fires or the drawer is closed; the menu response
     * does not hide it.
     */
    private void showLoading() {
        hideLoading();
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(hideLoadingTask, 2000);
    }

    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /**
     * Cancels the pending timeout before hiding, so a stale timer cannot fire later.
     */
    private void hideLoading() {
        if (hideLoadingTask != null) {
            handler.removeCallbacks(hideLoadingTask);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all tip dialogs. The dialog is dismissed first, then the pressed button and the
     * dialog's code pick the action. Code 19 means the configuration failed to load, and 28 means
     * the update failed; Cancel on either finishes the activity.
     */
    private DialogClickListener dialogListener = new DialogClickListener() {

        @Override
        public void onDialogClick(View view, int code) {
            tipDialog.dismissTip();
            // 19: 网络异常, 28: 更新失败
            switch (view.getId()) {
                case R.id.dialog_tip_cancel:
                    switch (code) {
                        case 19:
                        case 28:
                            MainActivity.this.finish();
                            break;
                    }
                    break;

                case R.id.dialog_tip_ok:
                    switch (code) {
                        case 19:
                            requestConfig();
                            break;

                        case 28:
                            // Any running download is stopped before a new update dialog starts
                            // another one.
                            if (DownloadService.isRunning() && DownloadService.instance != null) {
                                DownloadService.instance.stop();
                            }
                            UpdateDialog updateDialog =
                                    new UpdateDialog(
                                            MainActivity.this,
                                            updateBean.toEntity(),
                                            updateFailListener);
                            updateDialog.show();
                            updateDialog.startDownloadService();
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Runs when an update download fails and offers a retry under code 28. The labels are changed
     * after showTipDialog, because that call resets them to 确定 and 取消.
     */
    private OnUpdateFailListener updateFailListener = new OnUpdateFailListener() {
        @Override
        public void onUpdateFail(String url) {
            showTipDialog("提示",
                    "app更新失败，是否重试？",
                    28);
            if (tipDialog != null) {
                tipDialog.setOkText("下载");
                tipDialog.setCancelText("下次再说");
            }
        }
    };

    /**
     * One click handler for every view wired to this activity. The Bundle is created once per
     * click and only filled by the branches that open pages.
     */
    @Override
    protected void onViewClick(View v) {
        Intent intent = null;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.layout_navigation_ystk:
                intent = new Intent(this, WebPageActivity.class);
                bundle.putString("url", "https://u.portal.example/app/xieyi/ys.html");
                bundle.putString("title", "隐私条款");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.layout_navigation_yhxy:
                intent = new Intent(this, WebPageActivity.class);
                bundle.putString("url", "https://u.portal.example/app/xieyi/yh.html");
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.main_search_view:
            case R.id.main_toolbar_right:
                closeLeftLayout();
                intent = new Intent(this, WebPageActivity.class);
                bundle.putString("url", "https://app.portal.example/html/shouye/110029/search.html");
                bundle.putString("title", "搜索");
                bundle.putString("navTitle", "搜索");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            // The left toolbar button toggles the drawer. Opening it loads the remote menus and
            // shows the spinner, and closing it hides the spinner.
            case R.id.main_toolbar_left:
                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                    hideLoading();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                    loadRemoteMenus();
                }
                break;

            case R.id.main_scan_code:
                closeLeftLayout();
                // Opens the QR scanner with sound, vibration, full-screen scan and the bottom bar
                // turned off. The result comes back to onActivityResult under request code 111.
                intent = new Intent(this, CaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(false);
                config.setShake(false);
                config.setFullScreenScan(false);
                config.setShowbottomLayout(false);
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, 111);
                break;

            // Clearing home_guide stops showHomeGuide from showing the overlay again.
            case R.id.main_guide_iv:
                UserUtils.setFlag(this, "home_guide", false);
                guideView.setVisibility(View.GONE);
                break;

            // The avatar opens the user centre when logged in and the login screen otherwise.
            case R.id.layout_navigation_avatar:
                closeLeftLayout();
                if (isLogin) {
                    intent = new Intent(this, CenterActivity.class);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                }
                startActivity(intent);
                break;

            // Logged-out users are sent to login. Logged in, only TAB_XW, TAB_ST and TAB_DT have a
            // posting screen; on TAB_QZ and TAB_FX the intent stays null and nothing opens.
            case R.id.main_fab:
                LogUtils.info("---fab click----" + currentTab);
                if (isLogin) {
                    switch (currentTab) {
                        case TAB_XW:
                            intent = new Intent(this, AddXWActivity.class);
                            break;

                        case TAB_ST:
                            intent = new Intent(this, AddSTActivity.class);
                            break;

                        case TAB_QZ:
                            break;

                        case TAB_DT:
                            intent = new Intent(this, AddMSActivity.class);
                            break;

                        case TAB_FX:
                            break;

                        default:
                            break;
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * The spinner is shown even when remote menus are off; the request is sent only when the
     * configuration's remote menu turn equals 1. The user's sign is added only when logged in.
     */
    private void loadRemoteMenus() {
        showLoading();
        if (remoteMenus != null && remoteMenus.getTurn() == 1) {
            String requestUrl = remoteMenus.getUrl();
            HttpRequest request = new HttpRequest(requestUrl, RequestMethod.GET);
            if (isLogin) request.add("sign", sign);
            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSuccess()) {
                        String result = response.getResult();
                        LogUtils.info("---loading succeed----" + result);
                        if (!TextUtils.isEmpty(result)) {
                            BaseMenuList menuList = BaseMenuList.fromJson(result, MenusBean.class);
                            if (menuList != null) {
                                // The points text is shown when the response has a non-empty value
                                // and hidden otherwise.
                                integral = menuList.getIntegral();
                                if (!TextUtils.isEmpty(integral)) {
                                    integralView.setVisibility(View.VISIBLE);
                                    integralView.setText(integral);
                                } else {
                                    integralView.setVisibility(View.GONE);
                                }
                                String code = menuList.getCode();
                                // Only code "yes" rebuilds the list. Example: remote entries A
                                // (turn 1), B (turn 0) and C (turn 1) give A, C, then the three
                                // local entries. With no remote entries, updateMenus still runs
                                // and leaves only the three local ones.
                                if ("yes".equals(code)) {
                                    initMenuData();
                                    List<MenusBean> remotes = menuList.getData();
                                    if (remotes != null && remotes.size() > 0 && listAdapter != null) {
                                        List<MenusBean> turnMenus = new ArrayList<>();
                                        for (int i = 0; i < remotes.size(); i++) {
                                            if (remotes.get(i).getTurn() == 1) {
                                                turnMenus.add(remotes.get(i));
                                            }
                                        }
                                        if (turnMenus.size() > 0) {
                                            menus.addAll(0, turnMenus);
                                        }
                                    }
                                    listAdapter.updateMenus(menus);
                                }
                            }
                        }
                    } else {
                        LogUtils.info("----loading error-----" + response.getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * Builds one transaction: hides every created fragment, updates the toolbar, tells the
     * swipe-aware tabs that lost focus, then adds or shows the target and commits. fragmentManager
     * comes from setupViews, which must therefore run first.
     */
    private void switchTab(int container, int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        updateToolbar(index);
        // Each created fragment among ST, DT and FX is told about the switch when it is not the
        // target.
        if (index != TAB_ST && stFragment != null) {
            stFragment.notifyPageSwitch();
        }
        if (index != TAB_DT && dtFragment != null) {
            dtFragment.notifyPageSwitch();
        }
        if (index != TAB_FX && foundFragment != null) {
            foundFragment.notifyPageSwitch();
        }
        // A fragment is created and added the first time its tab is shown and only shown
        // afterwards. Fragments are hidden, never removed, so each keeps its state between
        // switches.
        switch (index) {
            case TAB_XW:
                if (xwFragment == null) {
                    xwFragment = XWFragment.newInstance();
                    transaction.add(container, xwFragment);
                } else {
                    transaction.show(xwFragment);
                }
                break;

            case TAB_ST:
                if (stFragment == null) {
                    stFragment = STFragment.newInstance();
                    transaction.add(container, stFragment);
                } else {
                    transaction.show(stFragment);
                }
                break;

            case TAB_QZ:
                if (quanFragment == null) {
                    quanFragment = QuanFragment.newInstance();
                    transaction.add(container, quanFragment);
                } else {
                    transaction.show(quanFragment);
                }
                break;

            case TAB_DT:
                if (dtFragment == null) {
                    dtFragment = DTFragment.newInstance();
                    transaction.add(container, dtFragment);
                } else {
                    transaction.show(dtFragment);
                }
                break;

            case TAB_FX:
                if (foundFragment == null) {
                    foundFragment = FoundFragment.newInstance();
                    transaction.add(container, foundFragment);
                } else {
                    transaction.show(foundFragment);
                }
                break;

            default:
                break;
        }
        // Allows committing after the state is saved instead of throwing, at the cost of this
        // change possibly being lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏Fragment页面。
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Hides every fragment created so far; the ones not yet created are null and skipped.
        if (xwFragment != null) {
            transaction.hide(xwFragment);
        }
        if (stFragment != null) {
            transaction.hide(stFragment);
        }
        if (quanFragment != null) {
            transaction.hide(quanFragment);
        }
        if (dtFragment != null) {
            transaction.hide(dtFragment);
        }
        if (foundFragment != null) {
            transaction.hide(foundFragment);
        }
    }

    /**
     * Inflates one custom tab view for tabs[index] without a parent and appends it to tabLayout.
     * With a custom theme, it uses the themed icon at tabIcons[index] and themed text colours when
     * they exist, and otherwise the built-in icon and selector. Any exception while theming falls
     * back to those defaults.
     */
    @SuppressLint("ResourceType")
    private void addTabItem(int index) {
        View tabView = inflater.inflate(R.layout.tab_item, null);
        XTabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(tabView);

        if (tabView != null) {
            ImageView icon = (ImageView) tabView.findViewById(R.id.tab_item_icon);
            TextView name = (TextView) tabView.findViewById(R.id.tab_item_name);
            HomeTab homeTab = tabs.get(index);
            name.setText(homeTab.getTabName());
            if (customTheme) {
                try {
                    if (tabIcons != null) {
                        StateListDrawable drawable = tabIcons[index];
                        if (drawable != null) {
                            icon.setImageDrawable(drawable);
                        } else {
                            icon.setImageResource(homeTab.getTabIcon());
                        }
                    } else {
                        icon.setImageResource(homeTab.getTabIcon());
                    }
                    // tabTextColor only decides the branch; each tab gets a fresh
                    // createTabTextColor() result.
                    if (tabTextColor != null) {
                        name.setTextColor(ColorConfig.createTabTextColor());
                    } else {
                        name.setTextColor(ContextCompat.getColorStateList(this, R.drawable.tabhost_txt_selector));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    icon.setImageResource(homeTab.getTabIcon());
                    name.setTextColor(ContextCompat.getColorStateList(this, R.drawable.tabhost_txt_selector));
                }
            } else {
                icon.setImageResource(homeTab.getTabIcon());
                name.setTextColor(ContextCompat.getColorStateList(this, R.drawable.tabhost_txt_selector));
            }
        }
        tabLayout.addTab(tab);
    }

    /**
     * Public way to move to a tab. The toolbar is updated at once, and selecting the tab in
     * tabLayout lets the tab listener swap the fragment. Indexes with no tab skip the selection.
     */
    public void goTabLayout(int index) {
        currentTab = index;
        updateToolbar(index);
        XTabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Order of handling: close the drawer, else return to the first tab, else require two presses
     * to exit. Example: a press at 10000 ms shows the toast; a second press at 11500 ms (1500 ms
     * later) finishes the activity, while one at 12500 ms (2500 ms later) shows the toast again
     * and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (currentTab != TAB_XW) {
            currentTab = TAB_XW;
            goTabLayout(currentTab);
        } else if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            CustomToast.INSTANCE.show("再按一次退出" + getString(R.string.app_name));
        } else {
            finish();
        }
    }

    // 检查更新
    public void checkVersion(boolean isReStart) {
        // Without update info nothing happens. The update dialog opens only when compareVersion of
        // the server version against the installed one returns 1. Any other result counts as up to
        // date, and a toast says so only when isReStart is true.
        if (updateBean != null) {
            String currentVer = StringUtils.getVersionName(this);
            int status = StringUtils.compareVersion(updateBean.getClientver(), currentVer);
            if (status == 1) {
                LogUtils.info("--------检测到新版本！----------");
                UpdateDialog updateDialog =
                        new UpdateDialog(
                                this,
                                updateBean.toEntity(),
                                updateFailListener);
                updateDialog.show();
            } else {
                LogUtils.info("--------当前已是最新版本！----------");
                if (isReStart) {
                    CustomToast.INSTANCE.show("当前已是最新版本！");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File chooser results from web pages are passed on to LoadWebView.
        if (requestCode == LoadWebView.FILECHOOSER) {
            LoadWebView.onFileChosen(resultCode, data);
        }
        // The drawer's scanner: a scanned link opens as G3's scanner opens it, other text is shown.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            String content = data.getStringExtra("codedContent");
            // isNetworkUrl accepts http and https links; those open in WebDetailActivity, and any
            // other scanned text is shown as a toast.
            if (URLUtil.isNetworkUrl(content)) {
                startActivity(new Intent(this, WebDetailActivity.class).putExtra("url", content));
            } else {
                CustomToast.INSTANCE.show(content);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Loads the configuration for any result of request 400, so a denied permission does not
        // stop startup.
        if (requestCode == 400) {
            loadConfig();
        }
    }
}
