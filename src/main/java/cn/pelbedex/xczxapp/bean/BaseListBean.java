package cn.pelbedex.xczxapp.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A list answer: code ("yes" on success), msg and the items (data).
 */
public class BaseListBean<T> {

    private String code;
    private String msg;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }

    /** Null when the text is not such an answer. */
    public static <T> BaseListBean<T> fromJson(String json, Class<T> itemType) {
        try {
            return new Gson().fromJson(json, TypeToken.getParameterized(BaseListBean.class, itemType).getType());
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
