package cn.pelbedex.xczxapp.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * An answer holding one item: code ("yes" on success), msg and the item (data).
 */
public class BaseBean<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /** Null when the text is not such an answer. */
    public static <T> BaseBean<T> fromJson(String json, Class<T> itemType) {
        try {
            return new Gson().fromJson(json, TypeToken.getParameterized(BaseBean.class, itemType).getType());
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
