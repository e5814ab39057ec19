package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * G1 helpers: device facts, screen sizes, versions, Base64 text, dates and paths.
 */
public class Utils {

    /** Base64 (no line breaks) of the text's UTF-8 bytes. */
    public static String encodeBase64(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String Base64Code(String text) {
        return encodeBase64(text);
    }

    /** The text whose UTF-8 bytes the Base64 string holds; "" when it is empty or not Base64. */
    public static String decodeBase64(String base64) {
        try {
            return base64 == null ? "" : new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** true when the permission is NOT granted yet (so it must be asked for). */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** 1 when version a is newer than b, -1 when older, 0 when equal; dotted numbers ("4.10" > "4.9"). */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** yyyy-MM-dd HH:mm:ss of a time in milliseconds. */
    public static String formatData(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** The current time as yyyyMMddHHmmss, for file names. */
    public static String getCurData() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /** This device's id (Android ID), the G1 device key. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device key sent as push alias and pushkey: the Android ID (the IMEI can't be read by apps). */
    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    /** Maker and model, e.g. "Google Pixel 7". */
    public static String getEquipment() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The root of the shared storage, with the XCZX folder that the G1 screens write their files to (the G1 home
     * made it at start; the G3 start runs no G1 home).
     */
    public static String getSDPath() {
        new File(Environment.getExternalStorageDirectory(), "XCZX").mkdirs();
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The last part of a URL's path (the file name). */
    public static String getUrlName(String url) {
        String path = url.replaceAll("[?#].*", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The app's version name. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Saves the video's first frame at thumbPath (PNG when the name ends in .png, else JPEG);
     * thumbPath, or null when no frame can be read or written.
     */
    public static String getVideoThumbPath(String videoPath, String thumbPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            File file = new File(thumbPath);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(thumbPath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            return thumbPath;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Sets the view's width and height (px, or a LayoutParams constant). */
    public static void setLayout(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
