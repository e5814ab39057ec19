/*
 * Runs the launch screen: it drops duplicate launcher starts, hides the navigation bar, fetches
 * the device IP once, and waits for agreement consent before starting the splash flow. Once
 * consent is given, startSplash applies the config file saved on the device and any cached ad
 * image, asks the server for fresh config, starts the skip countdown and registers a push alias
 * for the device. Each parsed config goes through handleIconConfig, which either applies stored
 * bottom-icon colors or downloads a new icon archive. When the countdown ends or skip is tapped,
 * MainActivity opens; tapping the ad opens WebPageActivity, using the cached ad fields when
 * hasCachedAd is set and the freshly fetched ones otherwise.
 */
package cn.pelbedex.xczxapp.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.AdvBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.IconBean;
import cn.pelbedex.xczxapp.bean.IconConfig;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.nohttp.DownloadCallback;
import cn.pelbedex.xczxapp.nohttp.DownloadQueue;
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpRequest;
import cn.pelbedex.xczxapp.nohttp.HttpResponse;
import cn.pelbedex.xczxapp.utils.CacheCleaner;
import cn.pelbedex.xczxapp.utils.ColorConfig;
import cn.pelbedex.xczxapp.utils.ConfigParser;
import cn.pelbedex.xczxapp.utils.JSON;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.FileUtils;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import cn.pelbedex.xczxapp.utils.UserUtils;
import app.util.ZipUtils;
import cn.pelbedex.xczxapp.view.AgreementDialog;
import cn.pelbedex.xczxapp.view.CircleProgressbar;
import cn.pelbedex.xczxapp.view.CustomToast;
import app.util.LogUtils;
import app.util.StringUtils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.smtt.sdk.QbSdk;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private ImageView splashImage;

    private ImageView splashLogo;

    /*记录配置信息*/
    private ConfigureBean configureBean = null;

    //进入倒计时进度条
    private CircleProgressbar circleProgress;

    /*最新的广告图片地址*/
    private String newPicUrl = "";
    /*最新的广告地址*/
    private String newAdValue;
    private String newAdTitle;
    private int newCanShare;

    /*本地缓存的链接信息*/
    private AdvBean cachedAd = null;
    private String cachedAdValue;
    private String cachedAdTitle;
    private int cachedCanShare = -1;
    private String cachedPicUrl;

    /**
     * Set only when a cached ad with a non-empty picture URL is shown. It decides which ad fields
     * a tap uses and whether the fresh image may replace the one on screen.
     */
    private boolean hasCachedAd = false;

    private AgreementDialog agreementDialog;

    /*底部图标压缩包下载地址*/
    private String iconUrl;
    /*底部图标解压目录*/
    private String iconDirectory;

    private DownloadRequest downloadRequest;

    /**
     * The dialog is dismissed before either button is handled. Accepting stores consent, so later
     * launches skip the dialog, and starts the splash. Declining shows a toast and closes the
     * activity. Any other view id only dismisses the dialog.
     */
    private DialogClickListener dialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int position) {
            if (agreementDialog != null && agreementDialog.isShowing()) {
                agreementDialog.dismissDialog();
            }
            switch (view.getId()) {
                case R.id.dialog_agreement_ok:
                    UserUtils.setNeedAgreement(SplashActivity.this, false);
                    startSplash();
                    break;
                case R.id.dialog_agreement_cancel:
                    CustomToast.INSTANCE.show("同意《用户协议》和《隐私条款》才能体验");
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If other activities already sit below this one and the intent is the launcher's MAIN
        // intent, the app is already running, so this extra copy finishes instead of running the
        // splash flow again.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        //隐藏导航栏，沉浸模式
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // HIDE_NAVIGATION hides the navigation bar, and IMMERSIVE keeps it hidden until the user
        // swipes it back.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);
    }

    @Override
    protected void initView() {
        splashImage = (ImageView) findViewById(R.id.splash_iv);
        splashLogo = (ImageView) findViewById(R.id.splash_logo);

        circleProgress = (CircleProgressbar) findViewById(R.id.splash_circle);
        // Kept hidden until startSplash shows it, so no countdown runs while the agreement dialog
        // is still waiting. The outline color has zero alpha, so it is fully transparent.
        circleProgress.setVisibility(View.GONE);
        circleProgress.setOutLineColor(0x00000000);
        circleProgress.setInCircleColor(ContextCompat.getColor(this, R.color.circle_alpha));
        circleProgress.setProgressColor(ContextCompat.getColor(this, R.color.splash));
        circleProgress.setProgressLineWidth(ScreenSize.dp2px(1.5f));
        circleProgress.setText("跳过");
        circleProgress.setOnClickListener(this);
        circleProgress.setCountDownListener(new CircleProgressbar.CountDownListener() {
            @Override
            public void onFinish() {
                enterMain();
            }
        });

        splashImage.setOnClickListener(this);

        // Reset on each launch, so icon colors count as loaded only if handleIconConfig finds a
        // matching stored icon version during this run.
        ColorConfig.iconLoaded = false;

        // The IP lookup starts before the consent check, so it runs whether or not the user
        // accepts. Everything else waits for consent.
        fetchIp();

        checkAgreement();
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.splash_circle:
                // The countdown is stopped before leaving, so its finish listener, which also
                // calls enterMain, is not left running.
                stopCountdown();
                enterMain();
                break;
            case R.id.splash_iv:
                // The cached ad is the image on screen when hasCachedAd is true, so its link wins
                // even if the server sent a newer ad. Otherwise the fresh ad fields are used.
                // Before the config response arrives, newAdValue is still null, so the tap does
                // nothing.
                String url = cachedAdValue;
                String title = cachedAdTitle;
                int canShare = cachedCanShare;
                if (!hasCachedAd) {
                    url = newAdValue;
                    title = newAdTitle;
                    canShare = newCanShare;
                }
                /*广告地址存在，点击后直接进入详情页*/
                if (!TextUtils.isEmpty(url)) {
                    stopCountdown();
                    /*进入详情页*/
                    Intent intent = new Intent(SplashActivity.this, WebPageActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("url", url);
                    extras.putString("title", title);
                    extras.putString("navTitle", title);
                    extras.putInt("shareFlag", canShare);
                    extras.putBoolean("fromAd", true);
                    intent.putExtras(extras);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Left empty so the back key cannot leave the splash screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The config saved on the device is applied first, so it is ready at once, and the server copy
     * then replaces it. Both paths run the same steps: store the bean, hand the parsed JSON to
     * ApiConfig, save it, then handle the icon config. handleIconConfig reads configureBean, so
     * the field must be set before it is called.
     */
    private void loadConfig() {
        LogUtils.debug("------------配置路径-------------"+AppConfig.getInstance().configPath);
        String json = FileUtils.readFile(AppConfig.getInstance().configPath);
        ConfigParser parser = new ConfigParser(json);
        ConfigureBean bean = parser.parse();
        if (bean != null) {
            configureBean = bean;
            MyApplication.get().setConfigure(bean);
            ApiConfig.setConfigBean(JSON.parseObject(json));
            /*处理配置信息*/
            FileUtils.saveConfig(json);
            handleIconConfig();
        } else {
            FileUtils.resetConfig();
        }
        //广告信息
        cachedAd = UserUtils.getAdv(this);

        /*加载上次保存的广告图片*/
        if (cachedAd != null) {
            cachedAdValue = cachedAd.getValue();
            cachedAdTitle = cachedAd.getTitle();
            cachedCanShare = cachedAd.getCanshare();
            cachedPicUrl = cachedAd.getPicUrl();
            // A cached ad with no picture URL counts as no ad, and it is removed from storage.
            if (!TextUtils.isEmpty(cachedPicUrl)) {
                LogUtils.debug("-----有缓存广告--------" + cachedPicUrl);
                hasCachedAd = true;

                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                ImageLoader.load(this, cachedPicUrl, splashImage, options);
            } else {
                hasCachedAd = false;
                UserUtils.clearAdv(this);
            }
        }
        //请求服务器刷新配置
        HttpRequest request = new HttpRequest("https://api.example/config/?act=AND", RequestMethod.GET);
        // The app's version name goes with the request as the ver parameter.
        request.add("ver", StringUtils.getVersionName(SplashActivity.this));
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String json = response.get();
                    ConfigParser parser = new ConfigParser(json);
                    ConfigureBean bean = parser.parse();
                    if (bean != null) {
                        configureBean = bean;
                        MyApplication.get().setConfigure(configureBean);
                        ApiConfig.setConfigBean(JSON.parseObject(json));
                        /*处理配置信息*/
                        FileUtils.saveConfig(json);
                        handleIconConfig();
                        AdvBean advBean = bean.getAdvBean();
                        if (advBean != null) {
                            newPicUrl = advBean.getPicUrl();
                            newAdTitle = advBean.getTitle();
                            newCanShare = advBean.getCanshare();
                            newAdValue = advBean.getValue();
                            LogUtils.debug("-----新的广告地址------" + newPicUrl + "\n上一次的广告地址-------" + cachedPicUrl);
                            /*保存最新的广告*/
                            UserUtils.saveAdv(SplashActivity.this, advBean);
                            // The fresh image is loaded only when no cached one is showing, so the
                            // visible picture never swaps mid-splash.
                            if (!hasCachedAd) {
                                RequestOptions options = new RequestOptions()
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                                ImageLoader.load(SplashActivity.this, newPicUrl, splashImage, options);
                            }
                            /*最新地址没有缓存，则下载图片*/
                            if (!TextUtils.isEmpty(newPicUrl) && !newPicUrl.equals(cachedPicUrl)) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            /*下载缓存图片*/
                                            File file = Glide.with(SplashActivity.this).downloadOnly().load(newPicUrl)
                                                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                            LogUtils.debug("-----缓存的图片地址-------" + file.getAbsolutePath());
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                thread.start();
                            }
                        }
                    } else {
                        FileUtils.resetConfig();
                    }
                } else {
                    LogUtils.debug("------请求配置错误：-------" + response.getError());
                }
            }
        });
    }

    /**
     * Reached from the agreement dialog, from checkAgreement and from the permission result.
     * Config loading comes first so the cached ad can show before the countdown becomes visible.
     */
    private void startSplash() {
        loadConfig();
        if (circleProgress != null) {
            circleProgress.setVisibility(View.VISIBLE);
            circleProgress.startCountdown();
        }
        sendAliasMessage();
    }

    private void stopCountdown() {
        if (circleProgress != null) {
            circleProgress.stopCountdown();
        }
    }

    private void enterMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 判断用户是否同意隐私协议
     */
    private void checkAgreement() {
        if (UserUtils.needAgreement(this)) {
            showAgreement();
        } else {
            startSplash();
        }
    }

    private void showAgreement() {
        agreementDialog = new AgreementDialog(this, dialogClickListener);
        agreementDialog.showDialog();
    }

    /**
     * Only request code 17 is handled. The grant results are not checked, so X5 setup and the
     * splash flow continue whether or not the permissions were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 17) {
            LogUtils.debug("---------onRequestPermissionsResult--------------");
            /*初始化X5内核*/
            initX5();
            /*开始闪屏*/
            startSplash();
        }
    }

    /*初始化X5，预加载x5内核*/
    private void initX5() {
        try {
            QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean arg0) {
                    LogUtils.debug("------------onViewInitFinished is ----------" + arg0);
                    MyApplication.get().setInitX5(arg0);
                }

                @Override
                public void onCoreInitFinished() {
                    LogUtils.debug("-------onCoreInitFinished-----------");
                }
            };
            QbSdk.initX5Environment(getApplicationContext(), callback);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("------------initX5------Exception---------");
        }
    }

    /**
     * turn 1 enables custom bottom icons, -1 disables them by deleting the stored config.json, and
     * any other value changes nothing. With icons enabled, a config.json whose version equals the
     * server's ver has its colors applied. A missing, empty or unparsable file, or a different
     * version, starts a download. For example, stored version "2" with server ver "3" downloads
     * again.
     */
    private void handleIconConfig() {
        IconBean iconBean = configureBean.getIconBean();
        if (iconBean != null) {
            iconDirectory = AppConfig.getInstance().iconPath;
            int turn = iconBean.getTurn();
            String ver = iconBean.getVer();
            iconUrl = iconBean.getUrl();
            String configPath = iconDirectory + "/config.json";
            File configFile = new File(configPath);
            if (turn == 1) {
                //存在文件，判断版本号
                if (configFile.exists()) {
                    String json = FileUtils.readFile(configPath);
                    if (!TextUtils.isEmpty(json)) {
                        IconConfig config = IconConfig.fromJson(json);
                        if (config != null) {
                            //版本号不同，重新下载
                            if (config.getVersion().equals(ver)) {
                                ColorConfig.normalColor = config.getNormalColor();
                                ColorConfig.focusColor = config.getFocusColor();
                                ColorConfig.bgColor = config.getBgColor();
                                ColorConfig.iconLoaded = true;
                            } else {
                                downloadIcon(configFile);
                            }
                        } else {
                            //配置代码不完整，重新下载
                            downloadIcon(configFile);
                        }
                    } else {
                        //json文件内容缺失，重新下载
                        downloadIcon(configFile);
                    }
                } else {
                    //不存在文件，下载
                    downloadIcon(configFile);
                }
            } else if (turn == -1) {
                //关闭，数据清空
                CacheCleaner.delete(configFile);
            }
        }
    }

    //删除之前的文件，重新下载文件
    private void downloadIcon(File file) {
        // The old config.json is deleted first, so if the download fails, a later launch cannot
        // match a stale version and will try again.
        CacheCleaner.delete(file);
        // Any earlier request is cancelled so that only one icon download is pending at a time.
        if (downloadRequest != null) {
            downloadRequest.cancel();
        }
        downloadRequest = new DownloadRequest(iconUrl, RequestMethod.GET, AppConfig.getInstance().iconPath,
                FileUtils.getFileName(iconUrl), true, true);
        // The request is queued with what value 0. The archive's colors are not applied during
        // this launch, because iconLoaded stays false. They take effect on a later launch once
        // config.json matches the server version.
        DownloadQueue.getInstance().add(0, downloadRequest, new DownloadCallback(this) {

            @Override
            public void showError(String var) {
                LogUtils.debug("-----onException--------" + var);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                LogUtils.debug("------onStart---------");
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                LogUtils.debug("-----onProgress----------" + progress);
            }

            @Override
            public void onFinish(int what, String var) {
                LogUtils.debug("-------onFinish--------" + var);
                /*从网络下载的压缩包需要解压到sd卡*/
                ZipUtils.unzip(var, FileUtils.getRootDir(MyApplication.get()).getAbsolutePath() + File.separator);
            }

            @Override
            public void onCancel(int i) {
                LogUtils.debug("-------onCancel--------");
            }
        });
    }

    private void sendAliasMessage() {
        // The device id is sent as message 1001 with the id as its payload. The alias is then set
        // by the handler when the message is processed.
        handler.sendMessage(handler.obtainMessage(1001, DeviceUtils.getDeviceId(this)));
    }

    /**
     * Created as a field while the activity is built on the main thread, so the messages are
     * handled on the main looper. Only what 1001 sets the alias, and other codes are just logged.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1001:
                    LogUtils.info("Set alias in handler.");
                    JPushInterface.setAlias(getApplicationContext(), (String) msg.obj, tagAliasCallback);
                    break;
                default:
                    LogUtils.info("Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * The push service reports 0 for success. Any other code is logged as an error, and nothing is
     * retried.
     */
    private TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int i, String s, Set<String> set) {
            if (i != 0) {
                LogUtils.info("Set tag and alias error" + i);
            } else {
                LogUtils.info("Set tag and alias success");
            }
        }
    };

    /*获取本机Ip地址*/
    private void fetchIp() {
        // The lookup runs only while no IP is stored, so after one successful save it is never
        // requested again.
        String ipValue = UserUtils.getIp(this);
        if (TextUtils.isEmpty(ipValue)) {
            String url = "https://api.example/OcApi/?action=syngetIp";
            HttpRequest request = new HttpRequest(url, RequestMethod.GET);
            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSucceed()) {
                        String result = response.get();
                        if (!TextUtils.isEmpty(result)) {
                            //解析Ip结果
                            try {
                                JSONObject object = new JSONObject(result);
                                String code = object.getString("code");
                                // The IP is saved only when code is exactly "yes". A missing code
                                // or ip key makes getString throw JSONException, which is printed,
                                // and nothing is saved.
                                if ("yes".equals(code)) {
                                    String ip = object.getString("ip");
                                    UserUtils.saveIp(SplashActivity.this, ip);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        LogUtils.debug("------IP获取失败：-------" + response.getError());
                    }
                }
            });
        }
    }
}
