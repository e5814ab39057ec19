package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 消息中心的消息
 */
public class MsgEntity {

    @SerializedName("Title")
    private String title;
    @SerializedName("Content")
    private String content;
    /**
     * Sending time, e.g. "2024-05-01 08:30:00".
     */
    @SerializedName("CreateDate")
    private String time;
    /**
     * Opened when the message is tapped, if it is an http(s) address.
     */
    @SerializedName("LinkUrl")
    private String url;
    /**
     * Sender, whose avatar is shown.
     */
    @SerializedName("FromUserID")
    private String fromUserID;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getFromUserID() {
        return fromUserID;
    }
}
