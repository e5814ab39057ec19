/*
 * Scroll callback receiving dx, dy, oldX and oldY as four ints.
 */
package cn.pelbedex.xczxapp.listener;

public interface OnScrollChangedCallback {
    public void onScroll(int dx, int dy,int oldX, int oldY);
}
