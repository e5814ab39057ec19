package cn.pelbedex.xczxapp.listener;

/**
 * The channel picked in a channel list (MyDialogHolder), by its position.
 */
public interface ChannelSelectListener {

    void onSelect(int position);
}
