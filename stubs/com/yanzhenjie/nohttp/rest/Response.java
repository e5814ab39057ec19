// Stand-in for NoHttp's Response (NoHttp is not served): the parsed result, or the error, of one request.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final Request<T> request;
    private final int code;
    private final T result;
    private final Exception exception;

    Response(Request<T> request, int code, T result, Exception exception) {
        this.request = request;
        this.code = code;
        this.result = result;
        this.exception = exception;
    }

    public Request<T> request() {
        return request;
    }

    /** The HTTP status, or 0 when no answer came. */
    public int responseCode() {
        return code;
    }

    public boolean isSucceed() {
        return exception == null;
    }

    /** The parsed body; null when the request failed. */
    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
