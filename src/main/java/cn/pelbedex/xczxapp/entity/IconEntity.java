package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 自定义Tab图标包
 */
public class IconEntity {

    /**
     * The icon zip.
     */
    @SerializedName("url")
    private String url;
    /**
     * Must equal "version" in the zip's config.json for the icons to be used.
     */
    @SerializedName("ver")
    private long ver;
    /**
     * 1 switches to the downloaded icons.
     */
    @SerializedName("turn")
    private int turn;

    public String getUrl() {
        return url;
    }

    public long getVer() {
        return ver;
    }

    public int getTurn() {
        return turn;
    }
}
