package app.sdk;

import android.content.Context;

import cn.jiguang.api.utils.JCollectionAuth;

import com.umeng.commonsdk.UMConfigure;

/**
 * 第三方SDK初始化
 * <p>
 * Runs only after the user has accepted the privacy policy (App on later starts, SplashActivity
 * right after "agree"). The callers set up RxFFmpeg, the cache folders, JPush, the video player and
 * X5 themselves; this covers the consent-bound rest: Umeng and the JPush data-collection grant.
 */
public class SdkInitializer {

    /** Must match the key and channel that App passes to UMConfigure.preInit. */
    public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    public static final String UMENG_CHANNEL = "umeng";

    public static SdkInitializer instance;

    public static SdkInitializer getInstance() {
        if (instance == null) {
            synchronized (SdkInitializer.class) {
                if (instance == null) {
                    instance = new SdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * @param context 上下文
     * @param debug   是否输出SDK日志
     */
    public void init(Context context, boolean debug) {
        Context appContext = context.getApplicationContext();
        // Consent was given, so JPush may collect data; SplashActivity withdraws it on "disagree".
        // It must be granted before JPushInterface.init, which both callers run next.
        JCollectionAuth.setAuth(appContext, true);
        UMConfigure.setLogEnabled(debug);
        UMConfigure.init(appContext, UMENG_APPKEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
