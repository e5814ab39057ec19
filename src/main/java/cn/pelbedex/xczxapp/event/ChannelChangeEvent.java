package cn.pelbedex.xczxapp.event;

import cn.pelbedex.xczxapp.entity.GridItemEntity;

/**
 * Posted when a channel is subscribed from the search page; ChannelFragment adds entity to the
 * user's channels.
 */
public class ChannelChangeEvent {
    public GridItemEntity entity;

    public ChannelChangeEvent(GridItemEntity entity) {
        this.entity = entity;
    }
}
