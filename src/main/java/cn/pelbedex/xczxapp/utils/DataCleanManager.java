package cn.pelbedex.xczxapp.utils;

import android.content.Context;

import java.io.File;

/**
 * The G1 drawer's cache: the app's cache folders and the G1 download folder (&lt;sdcard&gt;/XCZX).
 */
public class DataCleanManager {

    /** Size of the cache folders and of &lt;sdcard&gt;/XCZX, as text (e.g. "1.50MB"). */
    public static String getCacheSize(Context context) {
        long size = FileUtil.getFileSize(context.getCacheDir()) + FileUtil.getFileSize(new File(Utils.getSDPath() + "/XCZX"));
        if (context.getExternalCacheDir() != null) {
            size += FileUtil.getFileSize(context.getExternalCacheDir());
        }
        return FileUtil.formetFileSize(size);
    }

    /** Empties the app's cache folders and each given folder. */
    public static void cleanApplicationData(Context context, String... folders) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        for (String folder : folders) {
            deleteContents(new File(folder));
        }
    }

    /** Deletes the folder and everything in it; true when it is gone. */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        deleteContents(dir);
        return !dir.exists() || dir.delete();
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
