/*
 * Keeps one DkFloatingView and moves it into the content FrameLayout of each resumed activity,
 * removing it on pause, using callbacks from the MagnetFactory it registers with. show and hide
 * set isShowingFlag, which decides whether attaching actually adds the view, and both post a
 * FloatingVisibilityEvent on EventBus. The parent is held only weakly. Activities whose exact
 * class appears in filterActivities are skipped both ways.
 */
package cn.pelbedex.xczxapp.floatingview;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import app.util.ActivityStack;
import app.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

import cn.pelbedex.xczxapp.event.FloatingVisibilityEvent;

import java.lang.ref.WeakReference;

public class FloatingViewController implements FloatingView, MagnetFactory.ActivityLifecycleListener {

    public final DkFloatingView floatingView;

    /**
     * Weak, so this controller does not keep a closed activity's layout alive.
     */
    public WeakReference<FrameLayout> parentRef;
    public Application application;
    public boolean isShowingFlag = false;

    // 需要过滤的Activity
    public final Class<? extends Activity>[] filterActivities;

    public FloatingViewController(FloatingViewManager.Builder builder) {
        this.application = builder.application;
        this.filterActivities = builder.filterActivities;
        floatingView = new DkFloatingView(application, builder.layoutId, builder.layoutParams);
        // Registers this controller for the lifecycle callbacks that drive onActivityResumed and
        // onActivityPaused.
        builder.factory.setListener(this);
    }

    @Override
    public void setClickListener(DkFloatingView.OnRegionClickListener listener) {
        floatingView.setOnClickListener(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isFiltered(activity)) return;
        // The view follows the user into each resumed page, but it is added only while
        // isShowingFlag is true.
        attachTo(findContentView(activity));
    }

    @Override
    public boolean isShowing() {
        return isShowingFlag;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isFiltered(activity)) return;
        detachFrom(findContentView(activity));
    }

    public final void attachToParent() {
        if (getParentLayout() == null) {
            // When no parent is known, for example show before any resume, the current activity
            // from ActivityStack is used.
            parentRef = new WeakReference<>(findContentView(ActivityStack.getInstance().currentActivity()));
        }

        // A view can have only one parent, and addView on a view that still has one throws
        // IllegalStateException, so it is removed first.
        if (floatingView.getParent() != null) {
            ((ViewGroup) floatingView.getParent()).removeView(floatingView);
        }

        if (isShowingFlag && !ViewCompat.isAttachedToWindow(floatingView) && getParentLayout() != null) {
            getParentLayout().addView(floatingView);
        }
    }

    public final void attachTo(FrameLayout parent) {
        if (getParentLayout() != null) {
            parentRef.clear();
        }

        parentRef = new WeakReference<>(parent);
        attachToParent();
    }

    public final void detachFrom(FrameLayout parent) {
        // Removes the view only if it sits under this parent, so detaching from another layout
        // does nothing.
        if (parent != null && floatingView.getParent() == parent) {
            parent.removeView(floatingView);
        }

        // The reference is dropped only for the matching parent; hide passes the current parent,
        // so it is always cleared there.
        if (getParentLayout() != null && getParentLayout() == parent) {
            parentRef.clear();
            parentRef = null;
        }
    }

    @Override
    public View getView() {
        return floatingView.getView();
    }

    public final FrameLayout findContentView(Activity activity) {
        if (activity == null) return null;
        try {
            // android.R.id.content is the activity's content container; any failure yields null,
            // which attachToParent then skips.
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void hide() {
        LogUtils.logError("--------隐藏float-----------");
        isShowingFlag = false;
        detachFrom(getParentLayout());
        EventBus.getDefault().post(new FloatingVisibilityEvent(isShowingFlag));
    }

    public final FrameLayout getParentLayout() {
        return parentRef == null ? null : parentRef.get();
    }

    /**
     * 是否是需要过滤的页面
     *
     * @param activity 页面
     * @return true 过滤
     */
    public final boolean isFiltered(Activity activity) {
        // A null list means no page is filtered.
        if (filterActivities == null) return false;
        for (Class<? extends Activity> filterActivity : filterActivities) {
            // Compared by exact class name, so subclasses of a listed activity are not filtered.
            if (filterActivity.getName().equals(activity.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void show() {
        LogUtils.logError("--------显示float-----------");
        isShowingFlag = true;
        attachToParent();
        EventBus.getDefault().post(new FloatingVisibilityEvent(isShowingFlag));
    }
}
