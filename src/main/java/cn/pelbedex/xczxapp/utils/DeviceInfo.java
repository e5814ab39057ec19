/*
 * Builds device and OS description strings and detects HarmonyOS by reflecting on system classes,
 * returning a fallback value whenever reflection fails. The lazily created singleton holds no
 * state, so every method reads the system again on each call.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Method;

import app.util.StringUtils;

public class DeviceInfo {

    public static DeviceInfo instance;
    public static DeviceInfo getInstance(){
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 鸿蒙系统版本
     * @return String
     */
    public String getHarmonyVersion(){
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    /**
     * 设备型号
     * @return String
     */
    public String getDeviceModel(){
        try {
            // The manufacturer and model are joined by one space, and the code falls back to
            // Build.PRODUCT only if formatting throws.
            return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
            return Build.PRODUCT;
        }
    }

    /**
     * 系统版本
     * @return String
     */
    public String getOsVersion() {
        if (isHarmonyOs()) {
            // When the platform version property is empty, the result is "HarmonyOS " with a
            // trailing space.
            return String.format("HarmonyOS %s", getHarmonyVersion());
        } else {
            return String.format("Android %s", Build.VERSION.RELEASE);
        }
    }

    /**
     * 获取系统属性
     * @param key
     * @param defaultValue
     * @return String
     */
    public String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            // SystemProperties.get(String) is static, so the class object passed to invoke serves
            // only as an ignored receiver.
            Method get = clz.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(clz, key);
            // An empty property and any reflection failure both yield defaultValue.
            if (StringUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultValue;
        }
        return value;
    }

    public boolean isHarmonyOsByResource(Context context) {
        try {
            // If the resource does not exist, the identifier is 0 and getString throws, which
            // returns false. The match is exact and case-sensitive.
            int resourceId = Resources.getSystem().getIdentifier("config_os_brand", "string", "android");
            return context.getString(resourceId).equals("harmony");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            // The brand comparison ignores case, and a missing class or method gives false.
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }
}
