package cn.pelbedex.xczxapp.nohttp;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * The app-wide NoHttp queues of the G1 screens that run requests outside an activity's own queue
 * (BaseAppCompatActivity.request): one for requests, NoHttp's for downloads.
 */
public class CallServer {

    private static CallServer instance;
    private final RequestQueue requestQueue = NoHttp.newRequestQueue(3);

    public static synchronized CallServer getInstance() {
        if (instance == null) {
            instance = new CallServer();
        }
        return instance;
    }

    public <T> void request(int what, Request<T> request, OnResponseListener<T> listener) {
        requestQueue.add(what, request, listener);
    }

    public void download(int what, DownloadRequest request, DownloadListener listener) {
        NoHttp.getDownloadQueueInstance().add(what, request, listener);
    }
}
