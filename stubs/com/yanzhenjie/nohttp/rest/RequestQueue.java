// Stand-in for NoHttp's RequestQueue (NoHttp is not served): runs added requests on its own worker
// threads over OkHttp and hands the results to the listener on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ExecutorService executor;
    private final List<Request<?>> pending = new ArrayList<>();
    private volatile boolean stopped;

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), r -> {
            Thread t = new Thread(r, "NoHttp-queue");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Queues the request; the listener gets onStart, then onSucceed or onFailed, then onFinish, all
     * tagged with what. A request cancelled (or a queue stopped) before its answer is delivered
     * gets no further callback.
     */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (stopped) {
            return;
        }
        synchronized (pending) {
            pending.add(request);
        }
        executor.execute(() -> {
            if (!request.isCanceled()) {
                MAIN.post(() -> {
                    if (!request.isCanceled()) {
                        listener.onStart(what);
                    }
                });
                final Response<T> response = request.execute();
                MAIN.post(() -> {
                    if (request.isCanceled()) {
                        return;
                    }
                    if (response.isSucceed()) {
                        listener.onSucceed(what, response);
                    } else {
                        listener.onFailed(what, response);
                    }
                    listener.onFinish(what);
                });
            }
            synchronized (pending) {
                pending.remove(request);
            }
        });
    }

    /** Cancels every queued or running request whose cancel sign is sign. */
    public void cancelBySign(Object sign) {
        synchronized (pending) {
            for (Request<?> r : pending) {
                if (r.getCancelSign() == sign || (sign != null && sign.equals(r.getCancelSign()))) {
                    r.cancel();
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (pending) {
            for (Request<?> r : pending) {
                r.cancel();
            }
        }
    }

    /** Cancels what is queued and stops the workers; the queue takes no more requests. */
    public void stop() {
        stopped = true;
        cancelAll();
        executor.shutdown();
    }
}
