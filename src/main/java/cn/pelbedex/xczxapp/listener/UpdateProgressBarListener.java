/*
 * Callback that passes one int progress value to the implementer.
 */
package cn.pelbedex.xczxapp.listener;

public interface UpdateProgressBarListener {

    void updateProgress(int progress);
}
