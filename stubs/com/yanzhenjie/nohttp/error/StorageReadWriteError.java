// Stand-in for NoHttp's StorageReadWriteError (NoHttp is not served): the download file could not be written.
package com.yanzhenjie.nohttp.error;

public class StorageReadWriteError extends Exception {

    public StorageReadWriteError(String message) {
        super(message);
    }
}
