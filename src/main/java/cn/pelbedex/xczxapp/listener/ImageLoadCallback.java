/*
 * Two no-argument callbacks, one for success and one for error.
 */
package cn.pelbedex.xczxapp.listener;

public interface ImageLoadCallback {
    void onSucceed();

    void onError();
}
