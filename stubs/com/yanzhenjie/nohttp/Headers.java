// Stand-in for NoHttp's Headers (NoHttp is not served): the response headers a download listener gets,
// read from OkHttp's.
package com.yanzhenjie.nohttp;

import java.util.List;

public class Headers {

    private final okhttp3.Headers headers;

    public Headers(okhttp3.Headers headers) {
        this.headers = headers;
    }

    /** The first value of the named header, or null. */
    public String getFirstValue(String name) {
        return headers.get(name);
    }

    public List<String> getValues(String name) {
        return headers.values(name);
    }
}
