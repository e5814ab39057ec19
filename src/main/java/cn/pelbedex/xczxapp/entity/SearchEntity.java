/*
 * Both fields are set only by Gson and stay null when their key is absent from the JSON.
 */
package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 搜索配置：搜索页地址和轮播的热搜词
 */
public class SearchEntity {

    @SerializedName("api")
    private String api;
    @SerializedName("hotList")
    private List<HotSearch> hotList;

    public String getApi() {
        return api;
    }

    public List<HotSearch> getHotList() {
        return hotList;
    }
}
