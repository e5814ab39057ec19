// Stand-in for NoHttp's DownloadQueue (NoHttp is not served): runs downloads on its own worker threads.
package com.yanzhenjie.nohttp.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {

    private final ExecutorService executor;

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), r -> {
            Thread t = new Thread(r, "NoHttp-download");
            t.setDaemon(true);
            return t;
        });
    }

    /** Queues the download; its callbacks, tagged with what, come on the main thread. */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        request.queued();
        executor.execute(() -> request.run(what, listener));
    }
}
