package cn.pelbedex.xczxapp.listener;

/**
 * Told by UpdateDialog when a forced update fails to download.
 */
public interface OnUpdateFailListener {
    void onUpdateFail(String msg);
}
