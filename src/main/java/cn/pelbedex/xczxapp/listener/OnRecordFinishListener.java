/*
 * Callback that hands a single File to the implementer through onRecordFinish.
 */
package cn.pelbedex.xczxapp.listener;

import java.io.File;

public interface OnRecordFinishListener {
    void onRecordFinish(File recordFiles);
}
