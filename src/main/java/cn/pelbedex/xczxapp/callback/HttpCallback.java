package cn.pelbedex.xczxapp.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result callback of cn.pelbedex.lhl.http.HttpUtils. HttpUtils posts every call to the main
 * thread: onStart, then onProgress while a body is sent or received, then onSuccess, onFailure or
 * onCancel, and onEnd last.
 */
public abstract class HttpCallback<T> {

    /**
     * The T of the subclass, read from its generic superclass. HttpUtils hands String callbacks the
     * raw body and parses the body with Gson into any other type. A subclass that names no type
     * gets the raw body.
     */
    public Type mType;

    public HttpCallback() {
        Type type = getClass().getGenericSuperclass();
        while (type instanceof Class && type != Object.class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        if (type instanceof ParameterizedType
                && !(((ParameterizedType) type).getActualTypeArguments()[0] instanceof TypeVariable)) {
            mType = ((ParameterizedType) type).getActualTypeArguments()[0];
        } else {
            mType = String.class;
        }
    }

    public void onStart() {
    }

    public void onProgress(long current, long total) {
    }

    public abstract void onSuccess(Call call, Response response, T t);

    public abstract void onFailure(Call call, String errorMsg);

    public void onCancel(Call call) {
    }

    public void onEnd() {
    }
}
