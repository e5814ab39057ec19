package cn.pelbedex.xczxapp.drag;

/**
 * Holder side of the channel drag: told when its item is picked up and when it is let go.
 */
public interface DragStateListener {
    void onItemSelected();

    void onItemClear();
}
