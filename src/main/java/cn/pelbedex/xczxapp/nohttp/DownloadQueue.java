package cn.pelbedex.xczxapp.nohttp;

import com.yanzhenjie.nohttp.NoHttp;

/**
 * The app's one download queue (NoHttp's shared download queue under the name the old screens use).
 */
public final class DownloadQueue {

    private DownloadQueue() {
    }

    public static com.yanzhenjie.nohttp.download.DownloadQueue getInstance() {
        return NoHttp.getDownloadQueueInstance();
    }
}
