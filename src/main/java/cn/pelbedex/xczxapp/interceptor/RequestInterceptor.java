package cn.pelbedex.xczxapp.interceptor;

import java.io.IOException;

import app.util.LogUtils;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor of HttpUtils' client: passes every call on unchanged and logs its
 * method, URL, status and time taken through LogUtils (debug builds only).
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1000000L;
        LogUtils.logDebug(request.method() + " " + request.url() + " -> " + response.code() + " (" + tookMs + " ms)");
        return response;
    }
}
