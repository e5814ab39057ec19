/*
 * Splash screen that shows an ad image with a 4-second skip countdown before opening
 * NewMainActivity. A launcher start into a task that already has activities finishes at once.
 * Otherwise it sets the push alias to the device IMEI, asks for runtime permissions on API 23 and
 * above, and then calls getConfig. getConfig applies the cached config file first (ad fields and
 * tab icon theme), then requests a fresh config and starts the countdown without waiting for the
 * reply. The reply rewrites the cache file, clears cached data when cacheVer changed, and replaces
 * the ad fields read from the cache. The countdown ending or a tap on skip goes to the main
 * screen, while a tap on the ad opens WebPageActivity with the ad's url, title and shareFlag.
 */
package cn.pelbedex.xczxapp.activity.welcome;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.home.NewMainActivity;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.IconBean;
import cn.pelbedex.xczxapp.bean.PublicBean;
import cn.pelbedex.xczxapp.nohttp.CallServer;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.DataCleanManager;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.IconUtils;
import cn.pelbedex.xczxapp.utils.JSON;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.utils.ZipUtils;
import cn.pelbedex.xczxapp.widget.CircleTextProgressbar;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.Set;

import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * The countdown length in milliseconds handed to the progress bar; the bar reports progress
     * 100 when it runs out.
     */
    public static final int MAXTIME = 4000;//广告显示时长
    private ImageView ivAd;
    private String adPicUrl = "";
    private String advUrl = "";//广告的跳转地址
    private String advName = "";//广告页导航条标题
    private CircleTextProgressbar circleSeekBar;
    private int shareFlag = -1;
    /**
     * Never changes from true and is only sent as the "fromWelcome" extra when the ad is opened.
     */
    private boolean fromWelcome = true;
    private Dialog dialog = null;

    /**
     * Holds the cacheVer of the cached config. It stays "" when no cache loaded, so a server
     * config with any non-empty cacheVer triggers cleanCache.
     */
    private String oldCacheVer = "";
    private IconBean iconBean = null;
    private String iconPath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is not the task root and was started as a launcher MAIN intent, it
        // finishes before any layout or network work.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        setJpush();
        initView();
        if (Build.VERSION.SDK_INT >= 23) {
            // If any one of the six checks returns true, all six permissions are requested
            // together with code 4. getConfig then runs from onRequestPermissionsResult instead of
            // here.
            if (Utils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || Utils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)
                    || Utils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) || Utils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || Utils.checkPermission(this, Manifest.permission.CAMERA) || Utils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                String[] mPermissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
                ActivityCompat.requestPermissions(this, mPermissionList, 4);
            } else {
                getConfig();
            }
        } else {
            getConfig();
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        ivAd = (ImageView) findViewById(R.id.activity_welcome_ad);
        circleSeekBar = (CircleTextProgressbar) findViewById(R.id.activity_welcome_circleseekbar);
        circleSeekBar.setText("跳过");//设置显示的文字
        circleSeekBar.setTimeMillis(MAXTIME);//设置背景时间的最大毫秒数
        circleSeekBar.setProgressType(CircleTextProgressbar.ProgressType.COUNT);//设置圆形进度条的动画效果
        circleSeekBar.setOutLineColor(Color.TRANSPARENT);//外圈的颜色
        circleSeekBar.setInCircleColor(ContextCompat.getColor(this, R.color.circle_seek_bar));//内圈的颜色
        circleSeekBar.setProgressColor(ContextCompat.getColor(this, R.color.colorPrimary));
        circleSeekBar.setProgressLineWidth(3);//进度条的宽
        // Hidden until startCountDown runs, which happens only after getConfig has sent the config
        // request.
        circleSeekBar.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // getConfig runs whatever the grant results are, so refusing permissions still lets
            // the splash continue.
            case 4:
                getConfig();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 开启计时
     */
    private void startCountDown() {
        if (circleSeekBar != null) {
            circleSeekBar.setVisibility(View.VISIBLE);
            // The listener is registered with what = 1, the only value progressListener acts on.
            circleSeekBar.reStart();
            circleSeekBar.setCountdownProgressListener(1, progressListener);
            circleSeekBar.setOnClickListener(this);
            // The ad is only clickable once a jump url is known; the server reply may register the
            // same listener later.
            if (advUrl != null && !TextUtils.isEmpty(advUrl)) {
                ivAd.setOnClickListener(this);
            }
        }
    }

    /**
     * 请求初始信息
     */
    private void getConfig() {
        try {
            // Any exception here, such as a missing file, bad JSON or a config without a public
            // section, deletes the cached config file and carries on to the network request.
            String configResult = FileUtil.getFileUTF8(FileUtil.getConfigPath(this));
            configBean = JSON.parseObject(configResult);
            if (configBean != null) {
                ApiConfig.setConfigBean(configBean);
                // Icon theming is decided from the cached config only; the server reply does not
                // call isLoadIcon.
                isLoadIcon();
                oldCacheVer = configBean.getCacheVer();
                PublicBean.AdBean adBean = configBean.getPublicBean().getAdBean();
                if (adBean != null) {
                    advUrl = adBean.getValue();
                    advName = adBean.getName();
                    adPicUrl = adBean.getPicUrl();
                    shareFlag = adBean.getShareFlag();
                }
                // The cached ad image loads only when its url is non-empty, unlike the reply
                // handler, which loads without this check.
                if (!TextUtils.isEmpty(adPicUrl)) {
                    Glide.with(this).load(adPicUrl).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(ivAd);
                }
            } else {
                ApiConfig.setConfigBean(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.deleteConfig(this);
        }
        // Request id 1 is the only id httpListener handles, and startCountDown is called right
        // after, so the countdown runs whether or not the reply arrives.
        Request<String> request = NoHttp.createStringRequest("https://u.newsapp.example/config/?act=AND", RequestMethod.GET);
        request(1, request, httpListener, false, false);
        startCountDown();
    }

    /**
     * 加载回调
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // Unsuccessful responses and onFailed do nothing; the countdown still ends in goMain
            // using whatever config was cached.
            if (response.isSucceed()) {
                String result = response.get();
                if (what == 1) {
                    Logcat.I("WelcomeActivity配置文件:" + result);
                    try {
                        configBean = JSON.parseObject(result);
                        if (configBean != null) {
                            // The raw reply is saved as the next launch's cache only after it
                            // parses to a non-null bean.
                            FileUtil.writeConfig(WelcomeActivity.this, result);
                            ApiConfig.setConfigBean(configBean);
                            String newCacheVer = configBean.getCacheVer();
                            // Example: cached cacheVer "5" and server "6" start a background
                            // clean, while equal values skip it. A null server cacheVer throws
                            // here and ends in the catch, which deletes the config file just
                            // written.
                            if (!newCacheVer.equals(oldCacheVer)) {
                                Logcat.I("===WelcomeActivity===清除缓存=======");
                                cleanCache();
                            }
                            PublicBean.AdBean adBean = configBean.getPublicBean().getAdBean();
                            // A reply without an ad keeps the ad fields taken from the cached
                            // config.
                            if (adBean != null) {
                                advUrl = adBean.getValue();
                                advName = adBean.getName();
                                adPicUrl = adBean.getPicUrl();
                                shareFlag = adBean.getShareFlag();
                            }
                            //加载广告图片
                            Glide.with(WelcomeActivity.this).load(adPicUrl).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(ivAd);
                            if (advUrl != null && !TextUtils.isEmpty(advUrl)) {
                                ivAd.setOnClickListener(WelcomeActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileUtil.deleteConfig(WelcomeActivity.this);
                    }
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }
    };


    /**
     * 进度条的回调
     */
    private CircleTextProgressbar.OnCountdownProgressListener progressListener = new CircleTextProgressbar.OnCountdownProgressListener() {
        @Override
        public void onProgress(int what, int progress) {
            // Only completion (progress 100) for listener id 1 leaves the splash; the bar is
            // stopped first, then goMain runs.
            if (what == 1 && progress == 100) {
                if (circleSeekBar != null) {
                    circleSeekBar.stop();
                }
                goMain();
            }
        }
    };

    /**
     * 后台清除缓存数据
     */
    private void cleanCache() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread so clearing the "/XCZX" folder on external storage does not
                // block the UI while the splash continues.
                DataCleanManager.cleanApplicationData(WelcomeActivity.this, Utils.getSDPath() + "/XCZX");
            }
        });
        thread.start();
    }

    /**
     * 退出当前页面，跳到主页
     */
    private void goMain() {
        Intent intent = new Intent(WelcomeActivity.this, NewMainActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the splash can only be left through the countdown, skip or
        // the ad.
        return keyCode == KeyEvent.KEYCODE_BACK?true:super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_welcome_ad://跳转链接//适用于全部广告
                // The countdown is stopped before leaving so its completion cannot also call
                // goMain after the ad page opens.
                if (!TextUtils.isEmpty(advUrl)) {
                    if (circleSeekBar != null) {
                        circleSeekBar.stop();
                    }
                    Intent intent = new Intent(WelcomeActivity.this, WebPageActivity.class);
                    intent.putExtra("url", advUrl);
                    intent.putExtra("navTitle", advName);
                    intent.putExtra("fromWelcome", fromWelcome);
                    intent.putExtra("shareFlag", shareFlag);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.activity_welcome_circleseekbar:
                if (circleSeekBar != null) {
                    circleSeekBar.stop();
                }
                goMain();
                break;
            default:
        }
    }

    /**
     * 异常信息提示
     */
    private void showErrorMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("网络异常");
        builder.setMessage("是否重新加载?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Request<String> request = NoHttp.createStringRequest("https://u.newsapp.example/config/?act=AND", RequestMethod.GET);
                request(1, request, httpListener, false, false);
                dissmissDialog();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dissmissDialog();
                finish();
            }
        });
        builder.create();
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void dissmissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * 设置极光推送的别名
     */

    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Created on the main thread, so alias requests posted via setJpush run on the main looper.
     * Any message other than MSG_SET_ALIAS is only logged.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Logcat.I("Set alias in handler.");
                    // msg.obj carries the IMEI string from setJpush, and the outcome is reported
                    // to mAliasCallback.
                    JPushInterface.setAlias(getApplicationContext(), (String) msg.obj, mAliasCallback);
                    break;

                default:
                    Logcat.I("Unhandled msg - " + msg.what);
            }
        }
    };
    private TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 means the alias was set; any other code is only logged, with no retry.
            switch (code) {
                case 0:
                    Logcat.I("Set tag and alias success");
                    break;
                default:
                    Logcat.I("Set tag and alias error" + code);
            }
        }
    };

    private void setJpush() {
        Logcat.I("========设置极光key========");
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, Utils.getImei(getApplicationContext())));
    }

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            Logcat.I("-----download zip error----------" + exception.getMessage());
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            Logcat.I("-------download zip start-----------");
        }

        @Override
        public void onProgress(int what, int progress, long fileCount, long speed) {
            Logcat.I("-------download zip onProgress-----" + progress);
        }

        @Override
        public void onFinish(int what, String filePath) {
            Logcat.I("-----download zip onFinish----------" + filePath);
            // The zip was saved directly under the app path, and its contents are extracted into
            // that same folder.
            ZipUtils.unZip(filePath, FileUtil.getAppPath(WelcomeActivity.this) + "/");
        }

        @Override
        public void onCancel(int what) {
            Logcat.I("-----download zip onCancel----------");
        }
    };

    private void isLoadIcon() {
        // A turn of 1 means use downloaded tab icons and check the local icon config version; -1
        // deletes the icon folder.
        if (configBean != null) {
            iconBean = configBean.getIconBean();
            iconPath = FileUtil.getIconPath(WelcomeActivity.this);
            if (iconBean != null) {
                int turn = iconBean.getTurn();
                int version = iconBean.getVersion();
                // Example: server version 3 and local "version" "3" apply the stored colors and
                // enable icons. A local "2" deletes the icon folder and downloads the zip again.
                if (turn == 1) {
                    //需要替换，判断版本和本地配置文件
                    String iconConfigPath = FileUtil.getAppPath(WelcomeActivity.this) + "/icon/config.json";
                    File iconConfigFile = new File(iconConfigPath);
                    if (iconConfigFile.exists()) {
                        Logcat.I("-----配置文件存在-------");
                        try {
                            String configResult = FileUtil.getFileUTF8(iconConfigPath);
                            Logcat.I("-------configResult--------" + configResult);
                            // An empty local config file does nothing, so icons stay disabled for
                            // this launch.
                            if (configResult != null && !TextUtils.isEmpty(configResult)) {
                                JSONObject object = new JSONObject(configResult);
                                // The local version is stored as a string. A non-numeric value
                                // throws and lands in the catch, which deletes the icon folder.
                                int ver = Integer.valueOf(object.getString("version"));
                                if (version == ver) {
                                    Logcat.I("-------服务器版本与本地缓存版本一致---------");
                                    String norColor = object.getString("tNormalColor");
                                    String pressedColor = object.getString("tHighlightColor");
                                    String tablayoutBg = object.getString("tBgColor");
                                    IconUtils.setNormalTextColor(norColor);
                                    IconUtils.setPressedTextColor(pressedColor);
                                    IconUtils.setTabLayoutBg(tablayoutBg);
                                    IconUtils.setUseIcon(true);
                                } else {
                                    Logcat.I("-------服务器版本与本地缓存版本不一致---------");
                                    boolean del = DataCleanManager.deleteDir(iconPath);
                                    Logcat.I("------删除本地缓存---" + del + "----开始下载------");
                                    downZip();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logcat.I("------icon异常，清理相关配置文件--------" + e.getMessage());
                            DataCleanManager.deleteDir(iconPath);
                        }
                    } else {
                        Logcat.I("-------配置本地不存在，从服务器下载--------");
                        //从服务器下载
                        downZip();
                    }
                } else if (turn == -1) {
                    //清理相关配置文件
                    Logcat.I("------icon异常，清理相关配置文件--------turn=" + turn);
                    DataCleanManager.deleteDir(iconPath);
                }
                //turn=0不操作
            }
        }
    }

    private void downZip() {
        if (iconBean != null) {
            File iconDirectory = new File(iconPath);
            // mkdir creates only the last folder level, so the app path must already exist for
            // this to succeed.
            if (!iconDirectory.exists()) {
                iconDirectory.mkdir();
            }
            String zipUrl = iconBean.getZipUrl();
            String zipName = FileUtil.getFileName(zipUrl);
            // The file name comes from the last part of the zip url, and the file is saved in the
            // app folder that onFinish later unpacks into.
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(zipUrl, FileUtil.getAppPath(WelcomeActivity.this), zipName, true, true);
            CallServer.getInstance().download(73, downloadRequest, downloadListener);
        }
    }
}
