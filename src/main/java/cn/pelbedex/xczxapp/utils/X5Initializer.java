package cn.pelbedex.xczxapp.utils;

import android.content.Context;

import app.util.LogUtils;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 腾讯X5内核初始化
 */
public class X5Initializer {

    public static X5Initializer instance;

    public static X5Initializer getInstance() {
        if (instance == null) {
            synchronized (X5Initializer.class) {
                if (instance == null) {
                    instance = new X5Initializer();
                }
            }
        }
        return instance;
    }

    /**
     * 预加载X5内核
     *
     * @param context             上下文
     * @param downloadWithoutWifi true on the first start right after the privacy consent
     *                            (SplashActivity), so the core is fetched at once on any network;
     *                            later starts (App) wait for Wi-Fi.
     */
    public void initX5(Context context, boolean downloadWithoutWifi) {
        try {
            QbSdk.setDownloadWithoutWifi(downloadWithoutWifi);
            QbSdk.initX5Environment(context.getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    LogUtils.logInfo("------X5 onCoreInitFinished------");
                }

                @Override
                public void onViewInitFinished(boolean isX5) {
                    // false means X5 web views fall back to the system WebView.
                    LogUtils.logInfo("------X5 onViewInitFinished------" + isX5);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
