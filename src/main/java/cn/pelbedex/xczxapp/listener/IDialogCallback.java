/*
 * Callback taking an item index and an int code, returning nothing.
 */
package cn.pelbedex.xczxapp.listener;

/**
 * 弹出页面的点击事件
 */
public interface IDialogCallback {
    void  onItemClick(int index, int code);
}
