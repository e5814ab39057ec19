/*
 * Runs the main screen: a bottom navigation bar switches among four tab fragments that share one
 * container and are shown or hidden rather than replaced. initView calls checkPermissions, which
 * either requests storage permissions first or goes straight to init. init, reached directly or
 * from onRequestPermissionsResult, looks up the bar, builds an empty fragments array, shows tab 0
 * and attaches the selection listener. showFragment creates each tab's fragment on first use and
 * relies on currentIndex still naming the visible tab when it runs. downloadIcons can swap in tab
 * icons unpacked from a downloaded zip, and back must be pressed twice within two seconds to
 * close.
 */
package cn.pelbedex.xczxapp.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.fragment.HomeFragment;
import cn.pelbedex.xczxapp.fragment.MyFragment;
import cn.pelbedex.xczxapp.fragment.ServiceFragment;
import cn.pelbedex.xczxapp.fragment.WaterfallFlowFragment;
import cn.pelbedex.xczxapp.fragment.XXiangFragment;
import cn.pelbedex.xczxapp.fragment.XYunFragment;
import cn.pelbedex.xczxapp.fragment.XZhenFragment;
import cn.pelbedex.xczxapp.utils.BottomNavUtils;
import cn.pelbedex.xczxapp.utils.PermissionUtil2;
import cn.pelbedex.xczxapp.utils.TabDrawableFactory;
import cn.pelbedex.xczxapp.view.CustomToast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cn.pelbedex.xczxapp.callback.DownloadCallback;

import app.util.FileUtils;
import app.util.LogUtils;
import app.util.ZipUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import app.cache.CacheConfig;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {


    public BottomNavigationView bottomNavigation;
    /**
     * Tab titles; the array's length of 4 also sizes the fragments array in init.
     */
    public String[] tabNames = {"星象", "星阵", "星云", "星星"};


    /**
     * One slot per tab, indexed by the TAB_ constants; slots stay null until showFragment or
     * initFragments fills them.
     */
    public Fragment[] fragments;
    /**
     * Index of the visible fragment; showFragment reads it to find the fragment to hide, so
     * callers update it only after the switch.
     */
    public int currentIndex = 0;


    /**
     * Slot indexes into fragments and tabNames; setupNavigation maps each menu item id to one of
     * them.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_VIDEO = 1;
    public static final int TAB_SERVICE = 2;
    public static final int TAB_MY = 3;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    public long lastBackPressTime = 0;
    public static final int BACK_EXIT_INTERVAL = 2000; // 2秒


    /**
     * Downloads the icon zip into the cache config's download directory and unpacks it into the
     * app's external files directory. Only if unpacking reports success and TabDrawableFactory
     * returns drawables are they applied to bottomNavigation, which init must already have
     * assigned.
     */
    public final void downloadIcons() {
        String url = "https://cdn.example/config/config/icons/and_icon.zip";

        CacheConfig cacheConfig = CacheConfig.getInstance();
        String absolutePath = cacheConfig.downloadPath;

        // 支持进度监听的下载
        HttpUtils.getInstance().download(url, absolutePath, new DownloadCallback<String>() {
            @Override
            public void onProgress(long currentLength, long contentLength) {
                super.onProgress(currentLength, contentLength);
                LogUtils.logError("-----onProgress----currentLength-----" + currentLength
                        + "------contentLength-------" + contentLength);
            }

            @Override
            public void onSuccess(Call call, Response response, String filePath) {
                super.onSuccess(call, response, filePath);
                LogUtils.logError("-------onSuccess-------" + filePath);

                String unzipPath = FileUtils.getExternalFilesDirectory(App.getInstance())
                        .getAbsolutePath() + File.separator;
                LogUtils.logError("-----文件解压路径-------" + unzipPath);

                boolean isUnzip = ZipUtils.unzipAndReport(filePath, unzipPath);
                LogUtils.logError("-------文件是否解压成功----------" + isUnzip);
                if (isUnzip) {
                    StateListDrawable[] iconArray = TabDrawableFactory.createTabDrawables();
                    // A null array leaves the current icons in place.
                    if (iconArray != null) {
                        BottomNavUtils.setItemIcons(bottomNavigation, iconArray);
                    }
                }
            }
        });
    }


    /**
     * Returns the tab index last selected, as kept by setupNavigation.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }


    /**
     * Fills all four slots up front, using HomeFragment and WaterfallFlowFragment for the first
     * two unlike the lazy path in showFragment, and adds them in one transaction with tab 0
     * visible; fragments must already be allocated.
     */
    public final void initFragments() {
        fragments[TAB_HOME] = HomeFragment.newInstance(tabNames[TAB_HOME]);
        fragments[TAB_VIDEO] = WaterfallFlowFragment.newInstance(null, 0);
        fragments[TAB_SERVICE] = ServiceFragment.newInstance();
        fragments[TAB_MY] = MyFragment.newInstance();
        addFragments(R.id.main_container, 0, fragments);
    }

    /**
     * Adds every fragment in one transaction, tagged with its class name, and hides all but
     * showIndex; e.g. showIndex 0 with four fragments leaves 1, 2 and 3 added but hidden.
     */
    public final void addFragments(int containerId, int showIndex, Fragment... fragments) {
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            mTransaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showIndex) {
                mTransaction.hide(fragments[i]);
            }
        }
        // commitAllowingStateLoss commits even after the activity state was saved, so the change
        // may be lost if the activity is restored.
        mTransaction.commitAllowingStateLoss();
    }


    /**
     * Storage permissions checked at runtime on Android 6.0 and later.
     */
    public String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    public String[] grantedPermissions;


    public final void checkPermissions() {
        // Below Android 6.0 permissions are granted at install, so init runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Holds what the helper returns, which is then requested; a null or empty result means
            // nothing is requested and init runs at once.
            grantedPermissions = PermissionUtil2.filterDeniedPermissions(this, permissions);

            if (grantedPermissions != null && grantedPermissions.length > 0) {
                // Request code 100 is what onRequestPermissionsResult matches to continue.
                ActivityCompat.requestPermissions(this, grantedPermissions, 100);
            } else {
                init();
            }
        } else {
            init();
        }
    }


    /**
     * Continues to init for request 100 without reading grantResults, so the screen is built
     * whether or not access was granted.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            init();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public void initView() {
        super.initView();

        // UI setup waits for the permission check to resolve.
        checkPermissions();
    }

    /**
     * Must run before any tab switch, because showFragment and the listener need bottomNavigation
     * and fragments.
     */
    public final void init() {
        bottomNavigation = findViewById(R.id.main_bottom_navigation);
        //禁用长按提示
        BottomNavUtils.disableItemLongClick(bottomNavigation);
        // 禁用图标着色（保留原始颜色）
        bottomNavigation.setItemIconTintList(null);
        // 创建颜色选择器
        bottomNavigation.setItemTextColor(BottomNavUtils.createColorStateList(
                "#DC143C", // 选中状态颜色
                "#696969"  // 默认状态颜色
        ));

        //底部导航默认首页
        currentIndex = 0;
        // Slots start empty so showFragment creates each tab's fragment the first time it is
        // shown.
        fragments = new Fragment[tabNames.length];
        // With currentIndex 0 the target and current slot are the same, so this only creates and
        // adds tab 0 without hiding anything.
        showFragment(R.id.main_container, currentIndex);

        setupNavigation();
    }

    //底部导航事件
    public final void setupNavigation() {

        // Each case switches the fragment before updating currentIndex, because showFragment uses
        // the old index to decide what to hide and pause.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home: {
                        LogUtils.logError("-------home---------");
                        showFragment(R.id.main_container, TAB_HOME);
                        currentIndex = TAB_HOME;
                    }
                    break;
                    case R.id.video: {
                        LogUtils.logError("-------video---------");
                        showFragment(R.id.main_container, TAB_VIDEO);
                        currentIndex = TAB_VIDEO;
                    }
                    break;
                    case R.id.service: {
                        LogUtils.logError("-------service---------");
                        showFragment(R.id.main_container, TAB_SERVICE);
                        currentIndex = TAB_SERVICE;
                    }
                    break;
                    case R.id.my: {
                        LogUtils.logError("-------my---------");
                        showFragment(R.id.main_container, TAB_MY);
                        currentIndex = TAB_MY;
                    }
                    break;
                }
                // Returning true lets the bar mark the tapped item selected, even for ids not
                // matched above.
                return true;
            }
        });
    }

    /**
     * Shows the tab at index and hides the current one in a single transaction, creating the
     * target on first use. Example: on tab 0, selecting 3 creates MyFragment if slot 3 is empty,
     * adds and shows it, hides slot 0 and calls refreshCacheSize. Selecting the tab already
     * showing changes nothing but still commits.
     */
    public final void showFragment(int containerId, int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Before init allocates the array there is nothing to show, so the call returns without
        // committing.
        if (fragments == null || fragments.length <= 0) {
            return;
        }
        if (fragments[index] == null) {
            switch (index) {
                case TAB_HOME:
                    fragments[index] = XXiangFragment.newInstance();
                    break;
                case TAB_VIDEO:
                    fragments[index] = XZhenFragment.newInstance();
                    break;
                case TAB_SERVICE:
                    fragments[index] = XYunFragment.newInstance();
                    break;
                case TAB_MY:
                    fragments[index] = MyFragment.newInstance();
                    break;
            }
            ft.add(containerId, fragments[index], fragments[index].getClass().getName());
        }

        Fragment targetFragment = fragments[index];
        Fragment currentFragment = fragments[currentIndex];

        if (targetFragment != currentFragment) {
            // The current slot can be null if it was never filled.
            if (currentFragment == null) {
                ft.show(targetFragment);
            } else {
                ft.show(targetFragment).hide(currentFragment);
            }

            if (null != targetFragment) {
                // Only HomeFragment and MyFragment get a hook; the lazily created tab 0 fragment
                // is an XXiangFragment, so the web view calls apply only when initFragments filled
                // the slots.
                if (targetFragment instanceof HomeFragment) {
                    ((HomeFragment) targetFragment).resumeWebView();
                } else if (targetFragment instanceof MyFragment) {
                    ((MyFragment) targetFragment).refreshCacheSize();
                }
            }


            //暂停
            if (null != currentFragment) {
                // Pausing the hidden HomeFragment's web view pairs with resumeWebView when it is
                // shown again.
                if (currentFragment instanceof HomeFragment) {
                    ((HomeFragment) currentFragment).pauseWebView();
                }
            }
        }

        ft.commitAllowingStateLoss();

    }

    /**
     * Shows the first argument and hides the second when they are different objects; identical
     * arguments commit nothing.
     */
    public final void swapFragments(Fragment currentFragment, Fragment nextFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != nextFragment) {
            ft.show(currentFragment).hide(nextFragment).commitAllowingStateLoss();
        }
    }


    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // E.g. hint shown at t=10000; a press at 11500 (1500 ms later) finishes, while one at
        // 12500 (2500 ms) shows the hint again.
        if ((currentTimeMillis - this.lastBackPressTime) > BACK_EXIT_INTERVAL) {
            this.lastBackPressTime = System.currentTimeMillis();
            CustomToast.INSTANCE.show("再按一次退出" + getString(R.string.app_name));
            return;
        }
        finish();
    }
}
