package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.webkit.URLUtil;

import java.util.Map;

/**
 * 字符串、单位换算及网络状态等工具类
 */
public class StringUtils {

    /**
     * 是否为空
     */
    public static boolean isEmpty(CharSequence str) {
        // null and "" are empty; a string of spaces is not.
        return str == null || str.length() == 0;
    }

    /**
     * 是否不为空
     */
    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * dp转px，用传入Context的屏幕密度换算
     */
    public static int dp2px(Context context, int dpValue) {
        // Rounds to the nearest pixel, e.g. 25dp at density 2.75 gives 69.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * dp转px，同dp2px
     */
    public static int dpToPx(Context context, int dpValue) {
        return dp2px(context, dpValue);
    }

    /**
     * 是否是http或https网址
     */
    public static boolean isValidUrl(String url) {
        // Only web addresses count: "https://a.example/x" is valid, "file:///x" and "abc" are not.
        return !isEmpty(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
                && Uri.parse(url).getHost() != null;
    }

    /**
     * 在网址后追加参数，已有参数时用&连接，值做URL编码
     */
    public static String appendParams(String url, Map<String, Object> params) {
        // A null map value is sent as an empty parameter, as HttpUtils does for requests.
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            builder.appendQueryParameter(entry.getKey(), value != null ? value.toString() : "");
        }
        return builder.build().toString();
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * G1 screen heads (BaseNormalActivity.initHeadView, API 23+): the status bar takes the head's
     * colour, with dark icons when that colour is light.
     */
    public static void applyHeadStyle(android.app.Activity activity, android.view.View headView) {
        if (!(headView.getBackground() instanceof android.graphics.drawable.ColorDrawable)) {
            return;
        }
        int color = ((android.graphics.drawable.ColorDrawable) headView.getBackground()).getColor();
        activity.getWindow().setStatusBarColor(color);
        android.view.View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        boolean light = androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
        decor.setSystemUiVisibility(light ? flags | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The distribution channel the build names in its manifest (meta-data UMENG_CHANNEL), "" when
     * none.
     */
    public static String getChannelName(Context context) {
        try {
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            String channel = meta == null ? null : meta.getString("UMENG_CHANNEL");
            return channel == null ? "" : channel;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** dp to px for a fractional dp (the G2 screens' touch areas). */
    public static int dp2px(Context context, float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()));
    }

    /** dp to px, as dp2px (G2 name). */
    public static int dip2px(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    /** The app's versionName (G2 name of AppUtils.getVersionName). */
    public static String getVersionName(Context context) {
        return cn.pelbedex.xczxapp.utils.AppUtils.getVersionName(context);
    }

    /** 1 when version1 is newer than version2, -1 when older, 0 when equal (as VersionUtils). */
    public static int compareVersion(String version1, String version2) {
        return cn.pelbedex.xczxapp.version.VersionUtils.compareVersion(version1, version2);
    }

    /** The status bar's height in px (as DeviceUtils). */
    public static int getStatusBarHeight(Context context) {
        return cn.pelbedex.xczxapp.utils.DeviceUtils.getStatusBarHeight(context);
    }

    /**
     * A head drawn under the transparent status bar (BaseFullActivity) is kept clear of it: its top
     * padding grows by the bar's height.
     */
    public static void adjustStatusBar(android.app.Activity activity, android.view.View headView) {
        headView.setPadding(headView.getPaddingLeft(), headView.getPaddingTop() + getStatusBarHeight(activity),
                headView.getPaddingRight(), headView.getPaddingBottom());
    }

    /** Sets a view's width and height in px (as VideoUtils). */
    public static void setViewSize(android.view.View view, int width, int height) {
        cn.pelbedex.xczxapp.utils.VideoUtils.setViewSize(view, width, height);
    }

    /** The text, or "" for none (a page title the page may leave out). */
    public static String nonNull(String text) {
        return text == null ? "" : text;
    }

    /** Base64 of the text's UTF-8 bytes, on one line (the G2 publish screens' file lists). */
    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP);
    }

    /** Whether the raw screen point x, y lies on the view (its edges included). */
    public static boolean isTouchInView(android.view.View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x <= location[0] + view.getMeasuredWidth()
                && y >= location[1] && y <= location[1] + view.getMeasuredHeight();
    }

    /** The first frame of the video at path, null when it can't be read. */
    public static android.graphics.Bitmap getVideoThumbnail(String path) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
    }

    public static android.graphics.Bitmap getVideoFrame(String path) {
        return getVideoThumbnail(path);
    }
}
