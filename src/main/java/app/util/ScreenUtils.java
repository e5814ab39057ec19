/*
 * Caches display metrics once from an Activity and uses them to convert between dp, sp and pixels,
 * rounding to the nearest int.
 */
package app.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 单位转换等工具类
 */
public class ScreenUtils {


    public static boolean isInitialized = false;

    /**
     * 手机的density（屏幕密度因子）
     */
    public static float density = 1;

    /**
     * 显示屏分辨率（宽）
     */
    public static int screenWidth;

    /**
     * 显示屏分辨率（高）
     */
    public static int screenHeight;

    /**
     * 手机精确的densityDpi（像素密度）
     */
    public static int screenDensityDpi;

    /**
     * 手机的scaledDensity（字体的密度因子）
     */
    public static float scaledDensity;


    /**
     * 根据手机的分辨率从dp转成px(像素单位)，用density转换
     */
    public static int dp2px(float dpValue) {
        // Adding 0.5 before the cast rounds to nearest: with density 2.75, 10 dp gives 27.5 + 0.5
        // = 28 px.
        return (int) (dpValue * density + 0.5f);
    }


    public static void init(Activity activity) {

        // Only the first call reads the display, and later calls, even from another Activity, keep
        // those values.
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        // getRealMetrics includes the system bars, so width and height cover the full physical
        // display.
        display.getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensityDpi = dm.densityDpi;
        density = dm.density;
        scaledDensity = dm.scaledDensity;
    }


    /**
     * 根据手机的分辨率从px(像素单位)转成dp值，用density转dp
     */
    public static int px2dp(float pxValue) {
        return (int) (pxValue / density + 0.5f);
    }


    /**
     * 根据手机的分辨率从px(像素单位)转成sp,用scaledDensity转成sp
     */
    public static int px2sp(float pxValue) {
        // scaledDensity stays 0 until init runs, so init must come before any sp conversion.
        // density starts at 1, so dp conversions work unscaled before init.
        return (int) (pxValue / scaledDensity + 0.5f);
    }


    /**
     * 根据手机的分辨率从sp转成px(像素单位)，用scaledDensity转换
     */
    public static int sp2px(float spValue) {
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
