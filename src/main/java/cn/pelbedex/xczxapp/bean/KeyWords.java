/*
 * Gson-mapped key-to-url pair, with lenient parsers for a single object or an array of them.
 */
package cn.pelbedex.xczxapp.bean;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class KeyWords implements Serializable {
    @SerializedName("key")
    private String key;
    @SerializedName("url")
    private String url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public static KeyWords fromJson(String json) {
        try {
            // Any parse error is printed and turned into null, so a null result means either
            // failure or null input.
            return new GsonBuilder().setLenient().create().fromJson(json, KeyWords.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 从一个JSON 数组得到一个java对象列表
     */
    public static List<KeyWords> fromJson2List(String json) {
        try {
            // The anonymous TypeToken subclass keeps the element type, giving a real
            // List<KeyWords>, and lenient mode accepts loosely formatted JSON.
            return new GsonBuilder().setLenient().create().fromJson(json,new TypeToken<List<KeyWords>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
