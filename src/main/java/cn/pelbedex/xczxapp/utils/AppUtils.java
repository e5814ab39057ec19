/*
 * Reads the installed package's version name from PackageManager; getAppVersion is the same lookup
 * under another name.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppUtils {

    /**
     * 获取版本名称，如"5.0.1"
     *
     * @return versionName，读取失败时返回""
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none; that case and a failed lookup both
            // give "", so neither method returns null.
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取版本名称，同getVersionName，配置接口的ver参数
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }
}
