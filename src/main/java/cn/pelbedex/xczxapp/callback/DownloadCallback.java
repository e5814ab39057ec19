package cn.pelbedex.xczxapp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * HttpCallback whose results may be ignored: every method has an empty default, so a caller
 * overrides only what it reads.
 */
public class DownloadCallback<T> extends HttpCallback<T> {

    @Override
    public void onSuccess(Call call, Response response, T t) {
    }

    @Override
    public void onFailure(Call call, String errorMsg) {
    }
}
