package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "我的"页面的菜单项，来自配置的myMenuList或内置
 */
public class MyEntity {

    /**
     * "NOTE" opens the notes screen; anything else opens url.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    /**
     * 1 needs a login, and the sign is added to url.
     */
    @SerializedName("verification")
    private int verification;
    /**
     * Icon URL. Empty means a built-in icon.
     */
    @SerializedName("thumb")
    private String thumb;
    /**
     * Built-in icon; -1, also for items from the config, picks one by position.
     */
    private int resId = -1;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVerification() {
        return verification;
    }

    public void setVerification(int verification) {
        this.verification = verification;
    }

    public String getThumb() {
        return thumb;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
