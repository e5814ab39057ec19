// Stand-in for NoHttp's StorageSpaceNotEnoughError (NoHttp is not served): the download does not fit in the free space.
package com.yanzhenjie.nohttp.error;

public class StorageSpaceNotEnoughError extends Exception {

    public StorageSpaceNotEnoughError(String message) {
        super(message);
    }
}
