package cn.pelbedex.xczxapp.bean;

/**
 * A news-tip channel (G1 config newsChannelList, or the channel list call): id and name.
 */
public class NewsChannel implements java.io.Serializable {

    private String ChannelId;
    private String ChannelName;

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String ChannelId) {
        this.ChannelId = ChannelId;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String ChannelName) {
        this.ChannelName = ChannelName;
    }

}
