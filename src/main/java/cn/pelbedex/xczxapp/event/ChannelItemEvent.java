package cn.pelbedex.xczxapp.event;

import cn.pelbedex.xczxapp.entity.ChannelItemEntity;

/**
 * Asks WaterfallFlowActivity to show the real-time list of another document's channel and keyword.
 */
public class ChannelItemEvent {
    public ChannelItemEntity channelItem;
    public int fromType;
    public String keyWord;

    public ChannelItemEvent(ChannelItemEntity channelItem, int fromType, String keyWord) {
        this.channelItem = channelItem;
        this.fromType = fromType;
        this.keyWord = keyWord;
    }
}
