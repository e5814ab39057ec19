// Stand-in for NoHttp's RequestMethod (NoHttp is not served; the requests run on OkHttp, see NoHttp).
package com.yanzhenjie.nohttp;

/** The HTTP methods the app's requests use; only POST carries a body. */
public enum RequestMethod {
    GET, POST;

    public boolean allowRequestBody() {
        return this == POST;
    }
}
