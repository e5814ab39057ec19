package cn.pelbedex.xczxapp.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * The answer a HttpCallback gets: the parsed body, or why there is none.
 */
public class HttpResponse<T> {

    private final Response<T> response;

    public HttpResponse(Response<T> response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response.isSucceed();
    }

    public T getResult() {
        return response.get();
    }

    public Exception getException() {
        return response.getException();
    }

    /** The G2 screens' names of the same answer. */
    public boolean isSucceed() {
        return isSuccess();
    }

    public T get() {
        return getResult();
    }

    /** Why there is no answer, as a message ("" on success). */
    public String getError() {
        Exception e = getException();
        return e == null ? "" : e.getClass().getSimpleName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
    }

    public String getErrorMessage() {
        return getError();
    }

    public String getMessage() {
        return getError();
    }
}
