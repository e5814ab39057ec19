package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 启屏广告
 */
public class AdvEntity {

    @SerializedName("image")
    private String image;
    /**
     * Page opened when the ad is tapped; without one the ad only shows.
     */
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    /**
     * Passed on as the web page's shareFlag, where 0 allows sharing.
     */
    @SerializedName("canshare")
    private int canshare;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getCanshare() {
        return canshare;
    }
}
