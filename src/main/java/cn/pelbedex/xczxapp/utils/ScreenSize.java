package cn.pelbedex.xczxapp.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, and the G1 screens' scaling: layouts are drawn for a screen 360dp
 * wide, whatever the device's own density.
 */
public class ScreenSize {

    private static final float DESIGN_WIDTH_DP = 360f;

    /** File name, in the icon theme folder, of the G2 home screen's themed toolbar logo. */
    public static final String bgImage = "toolbar_logo.png";

    public static int width;
    public static int height;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /** Sets the screen's density so that 360dp fill its width (text scaled alike). */
    public static void adapt(Activity activity) {
        init(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = Math.min(width, height) / DESIGN_WIDTH_DP;
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    /** dp to px with the display's density. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
