package cn.pelbedex.xczxapp;

import android.content.ContextWrapper;

import com.qiniu.android.storage.UploadManager;

import cn.pelbedex.xczxapp.bean.ConfigureBean;

/**
 * The G2 screens' application object. The manifest's Application is App; this holder wraps the
 * running App (so it serves as the application Context) and keeps what G2 shares between its
 * screens: the parsed configuration, whether the X5 core came up and the Qiniu uploader.
 */
public class MyApplication extends ContextWrapper {

    public static MyApplication instance;

    private ConfigureBean configure;
    private boolean initX5;
    private UploadManager uploadManager;

    private MyApplication(App app) {
        super(app);
    }

    /** The holder of the running App (App.onCreate must have run). */
    public static synchronized MyApplication get() {
        if (instance == null || instance.getBaseContext() != App.getInstance()) {
            instance = new MyApplication(App.getInstance());
        }
        return instance;
    }

    /** The G2 configuration last fetched or read from the cache; null before the splash has one. */
    public ConfigureBean getConfigure() {
        return configure;
    }

    public void setConfigure(ConfigureBean configure) {
        this.configure = configure;
    }

    /** The Qiniu uploader of the mag circle's pictures and videos, made once. */
    public synchronized UploadManager getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        return uploadManager;
    }

    public boolean isInitX5() {
        return initX5;
    }

    public void setInitX5(boolean initX5) {
        this.initX5 = initX5;
    }
}
