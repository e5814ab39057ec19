package cn.pelbedex.xczxapp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64编解码（UTF-8文本）
 * <p>
 * A transport encoding between the app and its web pages (titles, messages, the user JSON), not a
 * secret.
 */
public class Base64Util {

    /**
     * 编码，不换行，可直接放进JS字符串
     *
     * @return Base64文本，null时返回""
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 解码
     *
     * @return 原文，null或不是合法Base64时返回""
     */
    public static String decode(String base64) {
        if (base64 == null) {
            return "";
        }
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }
}
