// Stand-in for NoHttp's ServerError (NoHttp is not served): the server answered with an error status (4xx/5xx).
package com.yanzhenjie.nohttp.error;

public class ServerError extends Exception {

    public ServerError(String message) {
        super(message);
    }
}
