/*
 * Generic NoHttp result callback: onSucceed or onFailed, each given the request id what and a
 * Response<T>.
 */
package cn.pelbedex.xczxapp.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

public interface HttpListener<T> {
	/**
	 * Success.
	 */
	void onSucceed(int what, Response<T> response);
	/**
	 * Failed
	 */
	void onFailed(int what, Response<T> response);
}
