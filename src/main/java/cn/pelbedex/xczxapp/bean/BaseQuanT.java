/*
 * Generic serializable pair of home and link values of one type T. It also has a static helper
 * that parses JSON into any class.
 */
package cn.pelbedex.xczxapp.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseQuanT<T> implements Serializable {

    private T home;
    private T link;

    public T getHome() {
        return home;
    }

    public void setHome(T home) {
        this.home = home;
    }

    public T getLink() {
        return link;
    }

    public void setLink(T link) {
        this.link = link;
    }


    /**
     * Returns null for null or empty json without creating Gson. Otherwise any parse error from
     * Gson propagates to the caller.
     */
    public static <T> T toObj(String json, Class<T> clazz) {
        T t = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            t = gson.fromJson(json, clazz);
        }
        return t;
    }
}
