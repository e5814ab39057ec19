package cn.pelbedex.xczxapp.nohttp;

/**
 * The answer to a request made through RequestManager, on the main thread.
 */
public interface HttpCallback<T> {

    void onResponse(HttpResponse<T> response);
}
