// Stand-in for NoHttp's NetworkError (NoHttp is not served): no network, or the connection was refused or broken.
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
