// Stand-in for NoHttp's Logger (NoHttp is not served): writes to the Android log under the tag "NoHttp".
package com.yanzhenjie.nohttp;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void e(Throwable e) {
        Log.e("NoHttp", String.valueOf(e), e);
    }
}
