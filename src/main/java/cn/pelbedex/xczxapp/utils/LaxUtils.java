package cn.pelbedex.xczxapp.utils;

import android.content.Context;

import java.util.Map;

import app.util.LogUtils;

/**
 * 行为打点（LAX）
 * <p>
 * Events such as appEnterForeground, appEnterBackground, login, openPage, closePage and the share
 * events arrive as a map with Url, Title and Event. No collection endpoint is named anywhere in the
 * app, so each event is written to the log.
 */
public class LaxUtils {

    public static LaxUtils instance;

    /**
     * The context is not kept, so passing an activity does not leak it.
     */
    public static LaxUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (LaxUtils.class) {
                if (instance == null) {
                    instance = new LaxUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 上报事件
     *
     * @param params Url、Title、Event等
     */
    public void reportEvent(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder("LAX");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
        }
        LogUtils.logInfo(builder.toString());
    }
}
