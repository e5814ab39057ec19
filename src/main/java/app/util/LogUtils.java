package app.util;

import android.util.Log;

/**
 * 日志相关工具类
 */
public class LogUtils {


    /**
     * tag
     */
    public static final String TAG = "Halden";

    /**
     * 是否开启debugEnabled 默认开启
     */
    public static boolean debugEnabled = true;


    /**
     * 设置是否开启Debug模式
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        // The flag is static and process-wide, and every log level checks it.
        LogUtils.debugEnabled = debugEnabled;
    }


    /**
     * @param message 记录Debug信息
     */
    public static void logDebug(String message) {

        if (debugEnabled) {

            Log.d(TAG, message);
        }
    }


    /**
     * @param message 记录Info信息
     */
    public static void logInfo(String message) {

        if (debugEnabled) {

            Log.i(TAG, message);
        }
    }


    /**
     * 通常用于测试，是获取VERBOSE的内容 这种级别最低有可能记录敏感的信息
     */
    public static void logVerbose(String message) {

        if (debugEnabled) {

            Log.v(TAG, message);
        }
    }


    /**
     * @param message 记录Warn（一般需要我们注意优化Bug）
     */
    public static void logWarning(String message) {

        if (debugEnabled) {

            Log.w(TAG, message);
        }
    }


    /**
     * @param message 记录Error，修改Bug
     */
    public static void logError(String message) {

        // Errors are also dropped when debugEnabled is false.
        if (debugEnabled) {

            Log.e(TAG, message);
        }
    }


    /** G1/G2 name of logDebug. */
    public static void d(String message) {
        logDebug(message);
    }

    /** G1/G2 name of logDebug. */
    public static void debug(String message) {
        logDebug(message);
    }

    /** G1/G2 name of logInfo. */
    public static void i(String message) {
        logInfo(message);
    }

    /** G1/G2 name of logInfo. */
    public static void info(String message) {
        logInfo(message);
    }

    /** G1/G2 name of logDebug. */
    public static void log(String message) {
        logDebug(message);
    }
}
