package cn.pelbedex.xczxapp.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The answer of the drawer's remote-menu call: code ("yes" on success), the user's points
 * (integral) and the menu entries (data).
 */
public class BaseMenuList<T> {

    private String code;
    private String integral;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public String getIntegral() {
        return integral;
    }

    public List<T> getData() {
        return data;
    }

    /** Null when the text is not such an answer. */
    public static <T> BaseMenuList<T> fromJson(String json, Class<T> itemType) {
        try {
            return new Gson().fromJson(json, TypeToken.getParameterized(BaseMenuList.class, itemType).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
