/*
 * Generic async callback: progress per string key as a float, success with a T value, or failure
 * with a Throwable.
 */
package cn.pelbedex.xczxapp.spar;

public interface AsyncCallback<T> {
    void onProgress(@SuppressWarnings("unused") String key, @SuppressWarnings("unused") float progress);

    @SuppressWarnings("UnusedParameters")
    void onSuccess(T content);

    @SuppressWarnings("UnusedParameters")
    void onFail(Throwable t);
}
