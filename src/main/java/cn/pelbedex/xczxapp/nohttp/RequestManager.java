package cn.pelbedex.xczxapp.nohttp;

import android.app.Activity;

import cn.pelbedex.xczxapp.widget.WaitDialog;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Runs the requests of BaseNormalActivity / BaseFullActivity screens on one NoHttp queue, each
 * tagged with its screen (key) so that the screen's onDestroy cancels what is still open.
 */
public class RequestManager {

    private static RequestManager instance;
    private final RequestQueue queue = NoHttp.newRequestQueue(3);

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** isShow: a wait dialog on the request's screen while it runs. */
    public <T> void execute(Object key, Request<T> request, final HttpCallback<T> callback, boolean isShow) {
        request.setCancelSign(key);
        Activity activity = request.getActivity();
        final WaitDialog dialog = isShow && activity != null ? new WaitDialog(activity) : null;
        queue.add(0, request, new OnResponseListener<T>() {
            @Override
            public void onStart(int what) {
                if (dialog != null) {
                    dialog.show();
                }
            }

            @Override
            public void onSucceed(int what, Response<T> response) {
                callback.onResponse(new HttpResponse<>(response));
            }

            @Override
            public void onFailed(int what, Response<T> response) {
                callback.onResponse(new HttpResponse<>(response));
            }

            @Override
            public void onFinish(int what) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void cancel(Object key) {
        queue.cancelBySign(key);
    }
}
