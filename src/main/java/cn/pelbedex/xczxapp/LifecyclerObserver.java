package cn.pelbedex.xczxapp;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.LogUtils;

/**
 * Writes a log line at each create, start, stop and destroy event of the Lifecycle it is added to.
 * Start and stop are logged as the app coming to the foreground and going to the background.
 */
public class LifecyclerObserver  implements LifecycleObserver {
    public Context context;

    public LifecyclerObserver(Context context) {
        // Keeps the given context; none of the event handlers read it.
        this.context = context;
    }

    /**
     * The lifecycle library finds these private methods through their annotations and calls them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        LogUtils.logError("---------app--onCreate-----------");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onForeground() {
        LogUtils.logError("-----------app进入前台------------");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onBackground() {
        LogUtils.logError("-----------app进入后台------------");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        LogUtils.logError("---------app--onDestroy-----------");
    }

}
