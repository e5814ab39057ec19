/*
 * Serializable pair of a HomeBean and a LinkBean, which Gson fills from the JSON keys home and
 * link. It also has a static Gson parse helper.
 */
package cn.pelbedex.xczxapp.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuanBean implements Serializable {

    /**
     * SerializedName maps the JSON key home onto this field even though the Java name differs;
     * link is mapped the same way below.
     */
    @SerializedName("home")
    private HomeBean homeBean = null;
    @SerializedName("link")
    private LinkBean linkBean = null;

    public HomeBean getHomeBean() {
        return homeBean;
    }

    public void setHomeBean(HomeBean homeBean) {
        this.homeBean = homeBean;
    }

    public LinkBean getLinkBean() {
        return linkBean;
    }

    public void setLinkBean(LinkBean linkBean) {
        this.linkBean = linkBean;
    }


    /**
     * Behaves like BaseQuanT.toObj: null or empty json gives null, and otherwise Gson's parse
     * errors propagate.
     */
    public static <T> T toObj(String json, Class<T> clz) {
        T t = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            t = gson.fromJson(json, clz);
        }
        return t;
    }
}
