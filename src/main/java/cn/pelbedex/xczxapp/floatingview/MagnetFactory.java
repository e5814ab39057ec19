/*
 * register adds this instance to the Application's lifecycle callbacks and returns it so calls can
 * be chained. setListener may come before or after register. Callbacks that arrive while no
 * listener is set are dropped by the null checks. The other five lifecycle callbacks are left
 * empty.
 */
package cn.pelbedex.xczxapp.floatingview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Listens to every activity of the application and passes resume and pause on to one
 * ActivityLifecycleListener, the floating view's controller.
 */
public class MagnetFactory implements Application.ActivityLifecycleCallbacks {
    /**
     * Public and replaceable at any time: a new value redirects later callbacks, and null silences
     * them.
     */
    public ActivityLifecycleListener listener;

    public MagnetFactory register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        return this;
    }

    public void setListener(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (listener != null) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (listener != null) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * Only these two events reach the controller.
     */
    public interface ActivityLifecycleListener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }
}
