package cn.pelbedex.xczxapp.utils;

import android.content.Context;

import java.io.File;

/**
 * The G2 screens' cache clearing (drawer "清理缓存", the splash's icon theme, the clearVer rule):
 * the same work as CacheUtils, under the G2 names.
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    /** Empties the app's caches and the given folder (kept itself); disk work, call off the UI thread. */
    public static void clearCache(Context context, String dir) {
        CacheUtils.clearAllCache(context, dir);
    }

    /** The size of the app's caches as text, e.g. "1.50MB". */
    public static String getCacheSize(Context context) {
        return CacheUtils.getCacheSizeText(context);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            CacheUtils.clearDirectoryContents(file);
        }
        return file.delete();
    }
}
