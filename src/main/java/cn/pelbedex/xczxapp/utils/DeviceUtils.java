package cn.pelbedex.xczxapp.utils;

import android.content.Context;

import java.util.UUID;

import app.util.StringUtils;
import cn.jpush.android.api.JPushInterface;

/**
 * 设备信息工具类
 */
public class DeviceUtils {

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度px，系统没有该资源时返回0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 获取极光推送注册id
     * <p>
     * The id JPush reports is stored in the jpush preferences, which SplashActivity reads to decide
     * whether to report the foreground event. While JPush has none yet, the stored one is returned.
     *
     * @return registrationId，没有时返回""
     */
    public static String getRegistrationId(Context context) {
        String registrationId = JPushInterface.getRegistrationID(context.getApplicationContext());
        if (!StringUtils.isEmpty(registrationId)) {
            PreferenceStore.getInstance().setRegistrationId(registrationId);
            return registrationId;
        }
        return PreferenceStore.getInstance().getRegistrationId();
    }

    /**
     * 推送key，即极光推送注册id
     */
    public static String getPushKey(Context context) {
        return getRegistrationId(context);
    }

    /**
     * 设备唯一标识
     * <p>
     * A random UUID made on first use and kept in the uuid preferences, so it stays the same until
     * the app data is cleared.
     */
    public static String getPhoneKey(Context context) {
        String uid = PreferenceStore.getInstance().getUid();
        if (StringUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString().replace("-", "");
            PreferenceStore.getInstance().saveUuid(uid);
        }
        return uid;
    }

    /**
     * 设备硬件信息，与旧版网页桥接口的HardwareInfo相同
     */
    public static String getHardwareInfo(Context context) {
        return DeviceUtil.getDeviceInfo(context);
    }

    /** The device key (getPhoneKey) under the old screens' names: the device id and its serial number (LocalSN). */
    public static String getDeviceId(Context context) {
        return getPhoneKey(context);
    }

    public static String getSerialNumber(Context context) {
        return getPhoneKey(context);
    }

    /** The device's maker and model, e.g. "Xiaomi MI 8". */
    public static String getDeviceName() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }
}
