// Stand-in for JPush JCore's JCollectionAuth: consent to data collection; no collection runs on this host.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    public static void setAuth(Context context, boolean isAuth) {
    }
}
