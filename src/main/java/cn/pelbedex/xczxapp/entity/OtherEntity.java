package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 其他配置
 */
public class OtherEntity {

    /**
     * Keyword topic page that a short-video topic is shared with.
     */
    @SerializedName("topicPage")
    private String topicPage;

    public String getTopicPage() {
        return topicPage;
    }
}
