/*
 * Single callback method with no arguments and no return value.
 */
package cn.pelbedex.xczxapp.listener;

/**
 * 截屏回调
 */
public interface ShotCallback {
    void onShot();
}
