// Stand-in for NoHttp's Request (NoHttp is not served): URL, method, parameters and file parts of one
// request, built into an OkHttp request and run on OkHttp (see NoHttp).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.URLError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private Object cancelSign;
    private volatile boolean canceled;
    private volatile Call call;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public Request<T> add(String key, String value) {
        params.add(new SimpleEntry<>(key, value == null ? "" : value));
        return this;
    }

    public Request<T> add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public Request<T> add(String key, long value) {
        return add(key, String.valueOf(value));
    }

    public Request<T> add(String key, boolean value) {
        return add(key, String.valueOf(value));
    }

    public Request<T> add(String key, double value) {
        return add(key, String.valueOf(value));
    }

    /** A file part: the request is sent as multipart/form-data (POST only). */
    public Request<T> add(String key, BasicBinary binary) {
        if (binary != null) {
            params.add(new SimpleEntry<>(key, binary));
        }
        return this;
    }

    /** Milliseconds. */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /** Milliseconds. */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected abstract T parseResponse(okhttp3.Headers headers, byte[] body) throws Exception;

    /** Runs the request on the calling thread; a 4xx/5xx answer is a ServerError. */
    Response<T> execute() {
        int code = 0;
        try {
            okhttp3.Request request = build();
            call = NoHttp.client().newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build().newCall(request);
            if (canceled) {
                call.cancel();
            }
            try (okhttp3.Response response = call.execute()) {
                code = response.code();
                byte[] body = response.body().bytes();
                if (code >= 400) {
                    throw new ServerError("HTTP " + code + ": " + new String(body, StandardCharsets.UTF_8));
                }
                return new Response<>(this, code, parseResponse(response.headers(), body), null);
            }
        } catch (IOException e) {
            if (canceled) {
                notifyBinariesCanceled();
            }
            return new Response<>(this, code, null, NoHttp.toError(e));
        } catch (Exception e) {
            return new Response<>(this, code, null, e);
        }
    }

    private okhttp3.Request build() throws URLError {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new URLError("not an http(s) URL: " + url);
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (!method.allowRequestBody()) {
            HttpUrl.Builder withQuery = httpUrl.newBuilder();
            for (Map.Entry<String, Object> p : params) {
                if (p.getValue() instanceof String) {
                    withQuery.addQueryParameter(p.getKey(), (String) p.getValue());
                }
            }
            return builder.url(withQuery.build()).method(method.name(), null).build();
        }
        return builder.url(httpUrl).method(method.name(), body()).build();
    }

    private RequestBody body() {
        boolean multipart = false;
        for (Map.Entry<String, Object> p : params) {
            multipart |= p.getValue() instanceof BasicBinary;
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder(StandardCharsets.UTF_8);
            for (Map.Entry<String, Object> p : params) {
                form.add(p.getKey(), (String) p.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> p : params) {
            if (p.getValue() instanceof BasicBinary) {
                BasicBinary binary = (BasicBinary) p.getValue();
                form.addFormDataPart(p.getKey(), binary.getFileName(), binary.toRequestBody());
            } else {
                form.addFormDataPart(p.getKey(), (String) p.getValue());
            }
        }
        return form.build();
    }

    private void notifyBinariesCanceled() {
        for (Map.Entry<String, Object> p : params) {
            if (p.getValue() instanceof BasicBinary) {
                ((BasicBinary) p.getValue()).notifyCancel();
            }
        }
    }
}
