package cn.pelbedex.xczxapp.listener;

/**
 * Told by MarqueeAdapter when a round of scrolling titles has finished.
 */
public interface OnAutoScrollListener {
    void onAutoScroll(int position);
}
