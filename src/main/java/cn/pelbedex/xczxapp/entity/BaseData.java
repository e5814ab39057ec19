package cn.pelbedex.xczxapp.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

/**
 * 接口返回的通用结构，T为数据部分
 * <p>
 * The same envelope serves the account API (code "yes", payload under "rect"), the UGC lists
 * (code "ok", payload under "data", with lastId/total/pages) and the notes API (code "200"). The
 * web pages' openPage JSON {name, data} reads into it too, with the page route as the code.
 */
public class BaseData<T> {

    @SerializedName(value = "code", alternate = {"name"})
    private String code;
    @SerializedName("msg")
    private String msg;
    /**
     * Login token at the top level of account answers.
     */
    @SerializedName("sign")
    private String sign;
    @SerializedName(value = "data", alternate = {"rect"})
    private T t;
    /**
     * Paging cursor: the id to send as after_id for the next page.
     */
    @SerializedName("lastId")
    private int lastId;
    @SerializedName("total")
    private int total;
    @SerializedName("pages")
    private int pages;
    @SerializedName("image")
    private String image;
    @SerializedName("desc")
    private String desc;

    /**
     * 解析JSON，数据部分为clazz类型
     *
     * @return 结果，JSON为空或格式不对时返回null
     */
    public static <T> BaseData<T> fromJsonObject(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, TypeToken.getParameterized(BaseData.class, clazz).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getSign() {
        return sign;
    }

    public T getT() {
        return t;
    }

    public int getLastId() {
        return lastId;
    }

    public int getTotal() {
        return total;
    }

    public int getPages() {
        return pages;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }
}
