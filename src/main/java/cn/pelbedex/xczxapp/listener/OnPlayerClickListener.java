package cn.pelbedex.xczxapp.listener;

/**
 * Tap on the play area of a list item.
 */
public interface OnPlayerClickListener {
    void onPlayClick(int position);
}
