package cn.pelbedex.xczxapp.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import cn.pelbedex.xczxapp.entity.UpdateEntity;

/**
 * Version comparison and the install step of the app update.
 */
public class VersionUtils {

    /**
     * Compares dotted version names part by part as numbers: 1 when version1 is newer, -1 when it
     * is older, 0 when they are equal. "5.10.0" is newer than "5.9.2", and "5.1" equals "5.1.0". A
     * missing part or one with no leading digits counts as 0.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1 == null ? new String[0] : version1.trim().split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.trim().split("\\.");
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            long part1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
            long part2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
            if (part1 > part2) {
                return 1;
            } else if (part1 < part2) {
                return -1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        long value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)) && i < 18; i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    /**
     * The update notes shown in the update dialog: the entry's remark, or an empty text.
     */
    public static String buildUpdateInfo(Context context, UpdateEntity updateEntity) {
        if (updateEntity == null || updateEntity.getRemark() == null) {
            return "";
        }
        return updateEntity.getRemark();
    }

    /**
     * Hands the downloaded APK to the system installer. From Android 7 the file goes out through
     * the app's FileProvider (authority "<package>.fileprovider"). A forced update (force 1) also
     * closes the calling activity, so the old version is not used on.
     */
    public static void installApk(Context context, String filePath, int force) {
        if (context == null || filePath == null) {
            return;
        }
        File apk = new File(filePath);
        if (!apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        if (force == 1 && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
