// Stand-in for SmartSwipe's ActivitySlidingBackConsumer: dragging the content to the right slides it off and finishes the activity, or lets it settle back.
package com.billy.android.swipe.consumer;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.billy.android.swipe.SwipeConsumer;

public class ActivitySlidingBackConsumer extends SwipeConsumer {
    private final Activity activity;
    private float relativeMoveFactor;
    private boolean finishing;

    public ActivitySlidingBackConsumer(Activity activity) {
        this.activity = activity;
    }

    /**
     * How far the previous activity moves along with this one (0..1). Kept only: the previous
     * activity's window can't be moved from here, it shows still once this one turns translucent.
     */
    public ActivitySlidingBackConsumer setRelativeMoveFactor(float factor) {
        relativeMoveFactor = factor;
        return this;
    }

    @Override
    protected void onSwipe(float distance) {
        if (Build.VERSION.SDK_INT >= 30 && distance > 0) {
            activity.setTranslucent(true);
        }
        wrapper.getContentView().setTranslationX(distance);
    }

    @Override
    protected void onRelease(float distance, float xVelocity) {
        final View content = wrapper.getContentView();
        int width = wrapper.getWidth();
        if (!finishing && (distance > width / 3f || xVelocity > 1000)) {
            finishing = true;
            content.animate().translationX(width).setDuration(200).withEndAction(() -> {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }).start();
        } else {
            content.animate().translationX(0).setDuration(200).withEndAction(() -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    activity.setTranslucent(false);
                }
            }).start();
        }
    }
}
