/*
 * Callbacks for a double db value with a long time, and stopping with a file path.
 */
package cn.pelbedex.xczxapp.listener;

public interface OnAudioStatusUpdateListener {

    void onUpdate(double db, long time);

    void onStop(String filePath);
}
