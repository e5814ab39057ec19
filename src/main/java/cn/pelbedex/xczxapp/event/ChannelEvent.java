package cn.pelbedex.xczxapp.event;

/**
 * Posted by the JS bridge's toChannel to switch the channel tabs to the named channel.
 */
public class ChannelEvent {
    private String channelName;
    private int channelId;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
