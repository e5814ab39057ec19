/*
 * Hosts the app's four-tab home screen and keeps its config, icon theme and update prompts in
 * step. initViews builds the four default tabs, then loadConfig takes the tab list, update info,
 * icon info and gray flag from the local config cache, or from the server if the cache has no
 * tabs. setupTabs merges any server titles and types into the defaults, builds the tab views and
 * shows the first fragment. It then runs a silent update check and may gray the tab bar. Fragments
 * are created lazily on first selection and then only shown or hidden, with currentTab always
 * naming the visible one.
 */
package cn.pelbedex.xczxapp.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.GrayEntity;
import cn.pelbedex.xczxapp.entity.HomeTabEntity;
import cn.pelbedex.xczxapp.entity.IconEntity;
import cn.pelbedex.xczxapp.entity.UpdateEntity;
import cn.pelbedex.xczxapp.event.CheckUpdateEvent;
import cn.pelbedex.xczxapp.fragment.MyFragment;
import cn.pelbedex.xczxapp.fragment.StarNewsFragment;
import cn.pelbedex.xczxapp.fragment.ToolBarFragment;
import cn.pelbedex.xczxapp.fragment.XYunFragment;
import cn.pelbedex.xczxapp.update.DownloadService;
import cn.pelbedex.xczxapp.update.UpdateDialog;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.AppUtils;
import cn.pelbedex.xczxapp.utils.CacheUtils;
import cn.pelbedex.xczxapp.utils.GrayscaleHelper;
import cn.pelbedex.xczxapp.utils.LaxUtils;
import cn.pelbedex.xczxapp.utils.LocationHelper;
import cn.pelbedex.xczxapp.utils.PermissionUtil2;
import cn.pelbedex.xczxapp.utils.TabDrawableFactory;
import cn.pelbedex.xczxapp.view.CommonDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.StorageDialog;

import com.google.android.material.tabs.TabLayout;
import com.umeng.socialize.UMShareAPI;

import cn.pelbedex.xczxapp.version.VersionUtils;

import cn.pelbedex.xczxapp.callback.DownloadCallback;

import app.util.FileUtils;
import app.util.LogUtils;
import app.util.StringUtils;
import app.util.ZipUtils;

import app.cache.CacheConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import xyz.doikki.videoplayer.player.VideoViewManager;

import cn.pelbedex.xczxapp.listener.CommonDialogCallback;
import cn.pelbedex.xczxapp.listener.OnUpdateFailListener;

/**
 * 主页控制器，管理底部Tab切换、应用更新检查、权限请求及全局配置信息加载。
 */
public class HomeActivity extends BaseActivity {

    /** Tab 索引：星闻 */
    public static final int TAB_STAR_NEWS = 0;
    /** Tab 索引：视听 */
    public static final int TAB_VIDEO = 1;
    /** Tab 索引：影像 */
    public static final int TAB_IMAGE = 2;
    /** Tab 索引：星星（我的） */
    public static final int TAB_MY = 3;
    /** 两次返回键退出间隔，毫秒 */
    public static final int BACK_PRESS_INTERVAL_MS = 2000;

    /**
     * Index of the fragment now visible. showFragment reads it as the outgoing fragment, so it
     * must still hold the old index while a switch runs.
     */
    public int currentTab = TAB_STAR_NEWS;

    public LayoutInflater inflater;

    public FrameLayout container;

    public TabLayout tabLayout;

    /**
     * Default tab entries built by initTabs. Their order matches the TAB_ constants, and setupTabs
     * may overwrite titles and types in place by index.
     */
    public List<HomeTabEntity> tabEntities;

    /**
     * One slot per tab, allocated in setupTabs. A slot stays null until that tab is first shown,
     * so showFragment can only run after setupTabs has sized this array.
     */
    public Fragment[] fragments;

    /**
     * Time of the last back press that showed the exit toast. Zero means none yet.
     */
    public long lastBackPressTime = 0;

    public ConfigureEntity configureEntity;
    public UpdateEntity updateEntity;
    public IconEntity iconEntity;

    public CommonDialog commonDialog;

    /**
     * Per-tab icons built from the downloaded theme, indexed like tabEntities. When null, the
     * drawable ids from the tab entries are used instead.
     */
    public StateListDrawable[] tabIconDrawables;
    public ColorStateList tabTextColor;

    public String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public StorageDialog storageDialog;

    /**
     * Only the storage permissions not yet granted, as found by requestPermissionsIfNeeded. The
     * storage dialog's retry asks for exactly these.
     */
    public String[] permissions;

    /** 灰度开关：1-开启灰度显示 */
    public int grayEnable;

    /** Android 版本大于等于 23的时候，用户的权限申请 */
    public final void requestPermissionsIfNeeded() {
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above, any permission still denied is requested with request code 100.
            // When none is denied, config loading starts at once. Below 23 it always starts at
            // once.
            permissions = PermissionUtil2.filterDeniedPermissions(this, storagePermissions);
            if (permissions != null && permissions.length > 0) {
                ActivityCompat.requestPermissions(
                        this,
                        permissions,
                        100);
            }else {
                loadConfig();
            }
        }else {
            loadConfig();
        }
    }

    /**
     * The local config wins. Only when it yields no tab list, whether from a missing cache or an
     * empty list, is the server asked. Either way setupTabs runs exactly once: directly here, or
     * from the request's success or failure callback.
     */
    public final void loadConfig(){
        //先从本地读取app配置信息,读到了就不再去请求了
        ConfigureEntity configureEntity = AppConfigManager.getInstance().getConfigEntity();
        this.configureEntity = configureEntity;
        List<HomeTabEntity> cloudConfigure = null;
        if(configureEntity!=null){//有本地缓存，且读取到了
            cloudConfigure = this.configureEntity.getTabList();
            updateEntity = this.configureEntity.getUpdateEntity();
            iconEntity = this.configureEntity.getIconEntity();
            GrayEntity grayEntity = this.configureEntity.getGrayEntity();
            if(grayEntity!=null){
                grayEnable = grayEntity.getEnable();
            }
            // 加载并应用自定义主题资源
            loadCachedTheme();
        }
        if (cloudConfigure!=null && !cloudConfigure.isEmpty()){//不为空就要设置了
            setupTabs(cloudConfigure);
        }else {
            requestConfig();//没有本地Tab配置去读取云端配置数据
        }
    }

    /**
     * Callbacks for the storage dialog. apply closes it and asks again for the denied permissions
     * with the same request code 100. cancel only closes it.
     */
    public StorageDialog.StorageCallBack storageCallBack = new StorageDialog.StorageCallBack() {
        @Override
        public void apply() {
            if(getStorageDialog() != null && getStorageDialog().isShowing()){
                getStorageDialog().dismiss();
            }
            ActivityCompat.requestPermissions(
                    HomeActivity.this,
                    getStoragePermissions(),
                    100);
        }

        @Override
        public void cancel() {
            if(getStorageDialog() != null && getStorageDialog().isShowing()){
                getStorageDialog().dismiss();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // 不调用 super，不保存实例状态
    }

    @Override
    public void initViews() {
        super.initViews();
        // MyFragment's "版本更新" row posts a CheckUpdateEvent; registered once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        inflater = LayoutInflater.from(this);
        container = findViewById(R.id.activity_home_container);
        tabLayout = findViewById(R.id.activity_home_tablayout);

        currentTab = TAB_STAR_NEWS;
        // Each selection calls showFragment before it updates currentTab. showFragment therefore
        // still sees the previous tab as the one to hide. Swapping these two lines would make
        // "from" equal "to", so the old fragment would stay visible.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                showFragment(R.id.activity_home_container, index);
                currentTab = index;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // initTabs must run before loadConfig, because setupTabs reads tabEntities for its size
        // and its entries.
        initTabs();
        loadConfig();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //umeng
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The video manager may consume the press for playback tagged "list", for example to leave
        // full screen. If it does, the exit logic is skipped.
        boolean isVideoIntercept = VideoViewManager.instance().onBackPress("list");
        if (isVideoIntercept) {
            return;
        }
        // Needs two presses within 2000 ms. For example, the first press at time T exceeds the
        // interval since the stored 0, so it shows the toast and stores T. A press at T+1500 gives
        // 1500, which is not over 2000, so the activity reports the event and finishes. A press at
        // T+2500 would only show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > BACK_PRESS_INTERVAL_MS) {
            lastBackPressTime = System.currentTimeMillis();
            CustomToast.INSTANCE.show("再按一次退出"+getString(R.string.app_name));

        } else {
            //离开主页打点
            Map<String, Object> map = new HashMap<>();
            map.put("Url", "#");
            map.put("Event", "appEnterBackground");
            LaxUtils.getInstance(HomeActivity.this).reportEvent(map);

            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 停止Service
        if (DownloadService.isRunning() && DownloadService.instance != null) {
            DownloadService.instance.stopDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckUpdateEvent event) {
        // The event's flag is passed straight through. When it is true, the user sees a toast for
        // "already updating" or "already latest". When false, only an available update shows
        // anything.
        checkUpdateOrNotify(event.isShowToast());
    }

    public void checkUpdateOrNotify(boolean isAutoCheck) {
        // While the download service runs, no second update dialog is opened. With the flag set,
        // the user gets an "updating" toast instead.
        if(DownloadService.isRunning() && DownloadService.instance != null){
            if(isAutoCheck) {
                CustomToast.INSTANCE.show("正在更新中...");
            }
        }else {
            showUpdateDialog(isAutoCheck);
        }
    }

    /**
     * Only logs the coordinates and the resolved address parts. No location data is stored on the
     * activity.
     */
    public final void startLocation() {
        LocationHelper.getInstance(this).startLocationUpdates(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(double lat, double lon) {
                LogUtils.logError("------onGetLocation---------lat="+lat+"----lng="+lon);
            }

            @Override
            public void onAddress(Address address) {
                String address_str = "------onGetAddress--------\n" +
                        "countryName=" + address.getCountryName() + "\n" +
                        "adminArea=" + address.getAdminArea() + "\n" +
                        "locality=" + address.getLocality() + "\n" +
                        "subLocality=" + address.getSubLocality() + "\n" +
                        "featureName=" + address.getFeatureName();
                LogUtils.logError(address_str);
            }
        });
    }

    /**
     * Builds the four default tabs in TAB_ index order. Each has a title and a selector drawable,
     * and the image tab also carries a page address. These defaults stay as they are whenever the
     * server config is missing or has a different tab count.
     */
    public final void initTabs() {
        tabEntities = new ArrayList<>();
        HomeTabEntity tab0 = new HomeTabEntity();
        tab0.setTitle("星闻");
        tab0.setDrawableId(R.drawable.selector_xwen);
        tabEntities.add(tab0);

        HomeTabEntity tab1 = new HomeTabEntity();
        tab1.setTitle("视听");
        tab1.setDrawableId(R.drawable.selector_zbo);
        tabEntities.add(tab1);

        HomeTabEntity tab2 = new HomeTabEntity();
        tab2.setTitle("影像");
        tab2.setApi("https://app.newsapp.example/html/image/110031/list.html");
        tab2.setDrawableId(R.drawable.selector_yxiang);
        tabEntities.add(tab2);

        HomeTabEntity tab3 = new HomeTabEntity();
        tab3.setTitle("星星");
        tab3.setDrawableId(R.drawable.selector_xxing);
        tabEntities.add(tab3);
    }

    @SuppressLint("ResourceType")
    public final void addTabItem(int position) {

        // Inflates with no parent, because TabLayout takes the view as the tab's custom view and
        // sizes it itself. position must be a valid index into tabEntities and, when set, into
        // tabIconDrawables.
        View view = inflater.inflate(R.layout.home_tablayout_item, null);
        if (view == null) {
            return;
        }
        HomeTabEntity tabEntity = tabEntities.get(position);

        ImageView iv = view.findViewById(R.id.home_tablayout_item_icon);
        MyTextView tv = view.findViewById(R.id.home_tablayout_item_title);
        // 优先使用缓存的 StateListDrawable
        if (tabIconDrawables != null && tabIconDrawables[position] != null) {
            iv.setImageDrawable(tabIconDrawables[position]);
        } else {
            iv.setImageResource(tabEntity.getDrawableId());
        }

        // 设置 TextView 颜色
        if (tabTextColor != null) {
            tv.setTextColor(tabTextColor);
        } else {
            tv.setTextColor(ContextCompat.getColorStateList(this, R.drawable.selector_tab_color));
        }
        tv.setText(tabEntity.getTitle());

        TabLayout.Tab tabItem = tabLayout.newTab();
        tabItem.setCustomView(view);
        // Tabs are added in index order, so a tab's TabLayout position equals its index in
        // tabEntities and fragments.
        tabLayout.addTab(tabItem);
    }

    public final void showFragment(int containerViewId, int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // On a tab's first visit its fragment is created, stored in its slot and added under its
        // class name as the tag. Later visits reuse the stored instance and only change
        // visibility.
        if (fragments[position] == null) {
            switch (position) {
                case TAB_STAR_NEWS:
                    fragments[TAB_STAR_NEWS] = StarNewsFragment.newInstance();
                    break;
                case TAB_VIDEO:
                    // Playback tagged "list" is released before the TAB_VIDEO fragment is first
                    // created. This happens only on that first visit.
                    VideoViewManager.instance().releaseByTag("list");// 释放列表中的视频播放
                    fragments[TAB_VIDEO] = ToolBarFragment.newInstance(ToolBarFragment.TYPE_VIDEO);
                    break;
                case TAB_IMAGE:
                    fragments[TAB_IMAGE] = ToolBarFragment.newInstance(ToolBarFragment.TYPE_IMAGE);
                    break;
                case TAB_MY:
                    fragments[TAB_MY] = MyFragment.newInstance();
                    break;
                default:
                    break;
            }
            // Any index outside 0 to 3 leaves the slot null, so position must be one of the TAB_
            // constants.
            ft.add(containerViewId, fragments[position], fragments[position].getClass().getName());
        }

        Fragment to = fragments[position];
        // from is null when the current slot has not been created yet. In that case the new
        // fragment is only shown, with nothing to hide.
        Fragment from = fragments[currentTab];
        // Selecting the already visible tab is a no-op apart from the empty commit.
        if (to != from) {
            if (from == null){
                ft.show(to);
            }else{
                ft.show(to).hide(from);
            }

            //操作to
            if(to != null){
                if(to instanceof MyFragment){
                    MyFragment fragment = (MyFragment) to;
                    // The "my" page recomputes its cache size each time it is shown.
                    fragment.refreshCacheSize();
                }
                // setAutoPlay is toggled in pairs: true on the ToolBarFragment being shown, false
                // on the one being left.
                if(to instanceof ToolBarFragment){
                    ToolBarFragment fragment = (ToolBarFragment) to;
                    fragment.setAutoPlay(true);
                }
            }

            //操作from
            if(from != null) {
                if(from instanceof XYunFragment){
                    XYunFragment fragment = (XYunFragment) from;
                    fragment.notifyPageSwitch();
                }

                if(from instanceof ToolBarFragment){
                    ToolBarFragment fragment = (ToolBarFragment) from;
                    fragment.setAutoPlay(false);
                }
            }
        }
        // Uses commitAllowingStateLoss, so a tab switch made after the state-save point does not
        // throw. The transaction is then not kept in saved state.
        ft.commitAllowingStateLoss();
    }

     public final void setupTabs(List<HomeTabEntity> cloudConfigure){
         // Server values are merged only when the server lists exactly as many tabs as the
         // defaults. For example, four server entries against four defaults overwrite each
         // non-empty title and type at the same index. Three entries would leave every default
         // untouched.
         if(cloudConfigure != null && !cloudConfigure.isEmpty() &&
                 (tabEntities.size()==cloudConfigure.size())){
             for (int i = 0; i < tabEntities.size(); i++) {
                 String title = cloudConfigure.get(i).getTitle();
                 if(!StringUtils.isEmpty(title)){
                     tabEntities.get(i).setTitle(title);
                 }
                 String type = cloudConfigure.get(i).getType();
                 if(!StringUtils.isEmpty(type)){
                     tabEntities.get(i).setType(type);
                 }
             }
         }
         // The array is sized here before any tab is added. Adding tab views can lead to
         // onTabSelected and showFragment, and both need the array.
         fragments = new Fragment[tabEntities.size()];
         for (int i = 0; i < tabEntities.size(); i++) {
             addTabItem(i);
         }
         // Makes sure the first tab's fragment exists and is visible. If selecting the first added
         // tab already created it, this call finds "to" equal to "from" and changes nothing.
         showFragment(R.id.activity_home_container,TAB_STAR_NEWS);

         //检查更新
         checkUpdateOrNotify(false);
         // Only the value 1 turns gray mode on. The tab bar is grayed after the tabs exist, so the
         // new views are included.
         if(grayEnable == 1){
             GrayscaleHelper.getInstance().setGrayscale(tabLayout);
         }
    }

    /**
     * Sends the app version name as "ver" with the config request.
     */
    public final void requestConfig(){
        Map<String, Object> params = new HashMap<>();
        //版本
        String ver = AppUtils.getVersionName(HomeActivity.this);
        params.put("ver", ver);
        HttpUtils.getInstance().get("https://u.newsapp.example/xctt5.0/config/?act=AND", params, new LoadCallBack<String>(this, true) {
            @Override
            public void onSuccess(Call call, Response response, String s) {
                List<HomeTabEntity> cloudConfigure = null;
                if(!StringUtils.isEmpty(s)){
                    //写缓存
                    FileUtils.writeStringToFile(CacheConfig.getInstance().configPath, s);

                    //这里进行json解析
                    configureEntity = AppConfigManager.getInstance().parseConfig(s);
                    if(configureEntity != null){
                        cloudConfigure = configureEntity.getTabList();
                        updateEntity = configureEntity.getUpdateEntity();
                        iconEntity = configureEntity.getIconEntity();
                        GrayEntity grayEntity = configureEntity.getGrayEntity();
                        if(grayEntity != null){
                            grayEnable = grayEntity.getEnable();
                        }
                        // 加载并应用自定义主题资源
                        loadCachedTheme();
                    }
                }

                // Runs whether or not parsing produced a tab list. A null or empty list keeps the
                // defaults, so the tabs are always built once the request finishes.
                setupTabs(cloudConfigure);
            }

            @Override
            public void onFailure(Call call, String errorMsg) {
                // On failure the default tabs are still built, so the home screen is never left
                // empty.
                setupTabs(null);
            }
        });
    }

    public final void showUpdateDialog(boolean isAutoCheck){
        // With no update info from config, nothing happens, not even the "latest version" toast.
        if(updateEntity != null) {
            String ver = AppUtils.getVersionName(HomeActivity.this);
            // Only a result of exactly 1, meaning the server version is the greater, opens the
            // dialog. Every other result counts as up to date.
            int updateFlag = VersionUtils.compareVersion(updateEntity.getClientver(), ver);
            if (updateFlag == 1) {//线上版本大于当前版本就走更新
                UpdateDialog updateDialog = new UpdateDialog(HomeActivity.this, updateEntity, updateCallback);
                updateDialog.show();
            } else {
                if (isAutoCheck) {
                    CustomToast.INSTANCE.show("当前已是最新版本！");
                }
            }
        }
    }

    /** 更新失败回调，弹出重试对话框 */
    public OnUpdateFailListener updateCallback = new OnUpdateFailListener() {
        @Override
        public void onUpdateFail(String s) {
            showCommonDialog("提示", "app更新失败，是否重试？");
        }
    };

    /**
     * Handles the retry prompt. The cancel button finishes the activity. The ok button stops any
     * running download, then opens a new update dialog and starts its download right away instead
     * of waiting for the user.
     */
    public CommonDialogCallback commonDialogCallback = new CommonDialogCallback() {
        @Override
        public void onClick(View view, int i) {
            if (getCommonDialog() != null) {
                getCommonDialog().disCommonDialog();
            }
            int id = view.getId();
            if (id == R.id.dialog_common_cancel) {
                finish();
            }else if (id == R.id.dialog_common_ok) {
                if(DownloadService.isRunning() && DownloadService.instance != null){
                    DownloadService.instance.stopDownload();
                }
                //会走到重新下载的逻辑
                UpdateDialog updateDialog = new UpdateDialog(
                        HomeActivity.this,
                        updateEntity,
                        getUpdateCallback());
                updateDialog.show();
                updateDialog.startDownloadService();
            }
        }
    };


    /**
     * The dialog is created once and reused, with this activity's callback. title and tip must not
     * be null, because both are converted with toString().
     */
    public final void showCommonDialog(CharSequence title, CharSequence tip) {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(HomeActivity.this, commonDialogCallback);
        }

        if (commonDialog == null || isFinishing()) {
            return;
        }

        // The dialog is shown before its texts are set. An empty title falls back to "提示", an
        // empty tip leaves the content as it was, and the button labels are always reset.
        commonDialog.showCommonDialog();
        if (!StringUtils.isEmpty(title.toString())) {
            commonDialog.setTitle(title);
        } else {
            commonDialog.setTitle("提示");
        }
        if (!StringUtils.isEmpty(tip.toString())) {
            commonDialog.setContent(tip);
        }
        commonDialog.setOk("下载");
        commonDialog.setCancel("下次再说");
    }

    /**
     * 下载图标 zip 并解压，配置文件版本号与远程一致时应用 Tab 图标和文字颜色。
     */
    public final void downloadIconConfig(String fileDir){
        // iconEntity must not be null here. Callers reach this only through loadCachedTheme, which
        // checks it first.
        String url = iconEntity.getUrl();
        HttpUtils.getInstance().download(url, fileDir, new DownloadCallback<String>() {
            @Override
            public void onFailure(Call call, String errorMsg) {
                super.onFailure(call, errorMsg);
            }

            @Override
            public void onSuccess(Call call, Response response, String s) {
                // s is the path of the downloaded file. Its contents are unpacked into the app's
                // external files directory, and config.json is then read from the icon cache
                // directory.
                super.onSuccess(call, response, s);
                //s=路径
                String targetDir_icon =
                        FileUtils.getExternalFilesDirectory(App.getInstance()).getAbsolutePath()
                                +File.separator;
                boolean unzipped = ZipUtils.unzipAndReport(s, targetDir_icon);
                LogUtils.logError("---------downIcon-----zip解压成功--------"+targetDir_icon);
                if(unzipped){
                    //然后就是方法解析出来
                    String jsonPath = CacheConfig.getInstance().iconDir+"/config.json";
                    File path = new File(jsonPath);
                    if(path.exists()){
                        String json = FileUtils.readFileToString(jsonPath);
                        if(!StringUtils.isEmpty(json)){
                            try {
                                // 解析 JSON
                                JSONObject jsonObject = new JSONObject(json);
                                // 获取 version 字段值
                                long localVersion = jsonObject.getLong("version");
                                long remoteVersion = iconEntity.getVer();//远程version
                                //然后和新ver进行比对
                                if(remoteVersion == localVersion){
                                    String tNormalColor = jsonObject.getString("tNormalColor");
                                    String tHighlightColor = jsonObject.getString("tHighlightColor");

                                    // 应用主题，更新 Tab 图标和文字颜色
                                    tabIconDrawables = TabDrawableFactory.createTabDrawables();
                                    tabTextColor = TabDrawableFactory.createColorStateList(tNormalColor, tHighlightColor);
                                    // 刷新已显示的 TabLayout 图标
                                    refreshTabIcons();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                //清空缓存文件夹
                                CacheUtils.clearDirectoryContents(new File(CacheConfig.getInstance().iconDir));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载本地已缓存的自定义主题资源（图标颜色、Tab 文字颜色等），
     * 并在版本号不一致或无缓存时触发后台下载更新。
     */
    public final void loadCachedTheme() {
        // The icon theme applies only when the config's switch equals 1. Otherwise the built-in
        // tab icons and colors stay.
        if (iconEntity != null && iconEntity.getTurn() == 1){ // 是否换图标
            // 本地图标缓存状态
            String jsonPath = CacheConfig.getInstance().iconDir +"/config.json";
            File path = new File(jsonPath);
            if(path.exists()) {// 配置文件存在
                String json = FileUtils.readFileToString(jsonPath);
                if (!StringUtils.isEmpty(json)) {// 配置文件不为空
                    try {
                        // 解析 JSON
                        JSONObject jsonObject = new JSONObject(json);
                        // 获取 version 字段值
                        long localVersion = jsonObject.getLong("version");
                        long remoteVersion = iconEntity.getVer();//远程version
                        //然后和新ver进行比对
                        if(remoteVersion == localVersion){
                            String tNormalColor = jsonObject.getString("tNormalColor");
                            String tHighlightColor = jsonObject.getString("tHighlightColor");

                            //主题应用方法
                            tabIconDrawables = TabDrawableFactory.createTabDrawables();
                            tabTextColor = TabDrawableFactory.createColorStateList(tNormalColor, tHighlightColor);

                        }else {//与远程的不一致-清空缓存
                            // A version mismatch, for example 3 cached against 4 on the server,
                            // empties the cache and downloads the new package into the same
                            // directory.
                            CacheUtils.clearDirectoryContents(new File(CacheConfig.getInstance().iconDir));
                            //这时候就要去下载新的文件
                            downloadIconConfig(CacheConfig.getInstance().iconDir);
                        }
                    } catch (Exception e) {
                        // A parse failure only clears the cache. Unlike a mismatch or a missing
                        // file, it does not start a download.
                        e.printStackTrace();
                        //清空缓存文件夹
                        CacheUtils.clearDirectoryContents(new File(CacheConfig.getInstance().iconDir));
                    }
                } else {//配置文件为空-清空缓存
                    // An empty config file is handled like a missing one: the cache is emptied and
                    // the package is downloaded again.
                    CacheUtils.clearDirectoryContents(new File(CacheConfig.getInstance().iconDir));
                    //这时候就要去下载新的文件
                    downloadIconConfig(CacheConfig.getInstance().iconDir);
                }
            }else {//配置文件不存在-清空缓存
                CacheUtils.clearDirectoryContents(new File(CacheConfig.getInstance().iconDir));
                //这时候就要去下载新的文件
                downloadIconConfig(CacheConfig.getInstance().iconDir);
            }
        }
    }

    /**
     * 刷新已显示的 TabLayout 中所有 Tab 的图标和文字颜色。
     * 使用当前已缓存的 tabIconDrawables 和 tabTextColor 重新填充，不执行网络操作。
     */
    @SuppressLint("ResourceType")
    public final void refreshTabIcons() {
        // Does nothing until the tab bar exists and both theme values are set. When run early,
        // addTabItem applies the theme later as it builds each tab.
        if (tabLayout == null || tabIconDrawables == null || tabTextColor == null) {
            return;
        }
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            // Walks the tabs by position, so the index lines up with tabIconDrawables and
            // tabEntities. Tabs without a custom view are skipped.
            View customView = tabLayout.getTabAt(i).getCustomView();
            if (customView == null) continue;
            ImageView iv = customView.findViewById(R.id.home_tablayout_item_icon);
            MyTextView tv = customView.findViewById(R.id.home_tablayout_item_title);
            if (iv != null && tabIconDrawables[i] != null) {
                iv.setImageDrawable(tabIconDrawables[i]);
            } else if (tabEntities != null && !tabEntities.isEmpty()) {
                iv.setImageResource(tabEntities.get(i).getDrawableId());
            }
            if (tabTextColor != null) {
                tv.setTextColor(tabTextColor);
            } else {
                tv.setTextColor(ContextCompat.getColorStateList(this, R.drawable.selector_tab_color));
            }
        }
    }

    public StorageDialog getStorageDialog() {
        return storageDialog;
    }

    /**
     * Returns the filtered list of still-denied permissions, not the full storage permission set.
     */
    public String[] getStoragePermissions() {
        return permissions;
    }

    public CommonDialog getCommonDialog() {
        return commonDialog;
    }

    /**
     * The storage dialog callback and the retry callback read these values through these getters
     * when they run.
     */
    public OnUpdateFailListener getUpdateCallback() {
        return updateCallback;
    }
}
