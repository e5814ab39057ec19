/*
 * Callback that FFmpegNativeBridge.onProgress uses to report progress in seconds.
 */
package cn.pelbedex.xczxapp.ffmpeg;

public interface FFmpegProgressListener {
    void onProgress(int progress);
}
