/*
 * Read-only pair filled by Gson from the title and url keys; with no setters, values come only
 * from parsing.
 */
package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 热搜词，也用于首页滚动条目(scrollList)
 */
public class HotSearch {

    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
