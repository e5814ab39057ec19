package cn.pelbedex.xczxapp.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The usual answer of the G2 publish calls: code ("yes" on success) and msg.
 */
public class BaseCode {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** Null when the text is not such an answer. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
