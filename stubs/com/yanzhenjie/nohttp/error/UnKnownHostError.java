// Stand-in for NoHttp's UnKnownHostError (NoHttp is not served): the host name could not be resolved.
package com.yanzhenjie.nohttp.error;

public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message) {
        super(message);
    }
}
