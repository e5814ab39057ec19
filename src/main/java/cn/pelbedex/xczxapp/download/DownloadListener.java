package cn.pelbedex.xczxapp.download;

/**
 * Progress of the update download in DownloadService: progress is the whole percentage of total
 * bytes, sofar the bytes already written, and onFinish gets the saved file's path.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress, long total, long sofar);

    void onFail(String msg);

    void onCancel();

    void onFinish(String path);
}
