package cn.pelbedex.xczxapp.event;

import cn.pelbedex.xczxapp.entity.UserInfo;

/**
 * Posted on EventBus when the signed-in user changes; userInfo is null after a logout.
 */
public class UserChangeEvent {
    public UserInfo userInfo;

    public UserChangeEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
