/*
 * Manages the X5 WebView cookie store and the app's cache folders. The cookie methods go through
 * the X5 CookieManager and flush after each change; save and clear only forward to them.
 * clearAllCache empties Glide's disk cache and up to three folders via clearDirectoryContents,
 * while getCacheSizeText measures only the internal and external cache folders.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.os.Looper;

import java.io.File;

import app.util.FileUtils;
import app.util.StringUtils;

import com.bumptech.glide.Glide;
import com.tencent.smtt.sdk.CookieManager;

/**
 * 缓存与Cookie工具类
 */
public class CacheUtils {

    /**
     * Domain of the web pages that read the login "sign" cookie; PreferenceStore.isLoggedIn checks
     * the cookie under the same domain.
     */
    public static final String COOKIE_DOMAIN = ".portal.example";

    /**
     * 写入WebView(X5) Cookie
     *
     * @param domain Cookie所属域名，null时为COOKIE_DOMAIN
     * @param cookie 如"sign=xxx"
     * @return 写入成功返回true
     */
    public static boolean syncCookie(String domain, String cookie) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // An empty domain is treated like null and also gets COOKIE_DOMAIN.
            cookieManager.setCookie(StringUtils.isEmpty(domain) ? COOKIE_DOMAIN : domain, cookie);
            // flush writes the cookie to storage at once, so it is kept even if the process ends
            // right after.
            cookieManager.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 写入Cookie，同syncCookie
     */
    public static boolean save(String domain, String cookie) {
        return syncCookie(domain, cookie);
    }

    /**
     * 清除WebView(X5)的全部Cookie，退出登录时调用
     */
    public static void clearWebCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除Cookie，同clearWebCookies
     */
    public static void clear() {
        clearWebCookies();
    }

    /**
     * 清除全部缓存：内部缓存、外部缓存、Glide磁盘缓存和给定的缓存目录。
     * 有磁盘操作，需在子线程调用。
     *
     * @param path 应用缓存目录，如CacheConfig.cachePath；目录本身保留
     */
    public static void clearAllCache(Context context, String path) {
        try {
            // Glide throws when clearDiskCache runs on the main thread; catching that lets the
            // folder clearing below still run.
            Glide.get(context).clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearDirectoryContents(context.getCacheDir());
        // getExternalCacheDir can be null when shared storage is unavailable, and
        // clearDirectoryContents then returns at once.
        clearDirectoryContents(context.getExternalCacheDir());
        if (!StringUtils.isEmpty(path)) {
            clearDirectoryContents(new File(path));
            // The folder may lie inside the cache dir cleared above; it stays, as the app writes into it.
            new File(path).mkdirs();
        }
    }

    /**
     * 删除目录下的所有文件和子目录，目录本身保留
     */
    public static void clearDirectoryContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles gives null on an I/O error or a missing permission.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A folder is emptied before its own delete, because File.delete fails on a non-empty
            // folder; failed deletes are ignored.
            if (child.isDirectory()) {
                clearDirectoryContents(child);
            }
            child.delete();
        }
    }

    /**
     * 缓存大小文字，如"1.50MB"，内部缓存与外部缓存之和
     */
    public static String getCacheSizeText(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return FileUtils.formatFileSize(size);
    }

    /**
     * 清除Glide缓存：内存缓存在主线程清除，磁盘缓存在子线程清除
     */
    public static void clearGlideDiskCache(final Context context) {
        final Context appContext = context.getApplicationContext();
        // Glide only allows clearMemory on the main thread, so a call from another thread clears
        // only the disk cache.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
        }
        // Each call starts a new thread for the disk clear and returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
            }
        }).start();
    }

    private static long getFolderSize(File file) {
        // A missing path counts 0, a file its length and a folder the sum of everything below it;
        // for example, files of 1000 and 500 bytes plus a subfolder holding 24 bytes give 1524.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
