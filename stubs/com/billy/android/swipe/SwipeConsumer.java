// Stand-in for SmartSwipe's SwipeConsumer: detects a horizontal drag to the right (when the left direction is enabled and not locked) and reports it to its subclass.
package com.billy.android.swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class SwipeConsumer {
    protected SmartSwipeWrapper wrapper;
    private boolean leftEnabled;
    private boolean locked;
    private boolean dragging;
    private float downX;
    private float downY;
    private VelocityTracker tracker;

    public SwipeConsumer enableLeft() {
        leftEnabled = true;
        return this;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    protected void onAttachToWrapper(SmartSwipeWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /** The content has been dragged this far to the right (px, 0 or more). */
    protected abstract void onSwipe(float distance);

    /** The finger left after a drag of distance px, moving at xVelocity px/s. */
    protected abstract void onRelease(float distance, float xVelocity);

    boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(wrapper.getContext()).getScaledTouchSlop();
                // Only a rightward drag with the left direction enabled is taken here. The real
                // SmartSwipe consumer also offers the other directions through enableRight,
                // enableTop and enableBottom.
                if (leftEnabled && !locked && dx > slop && dx > Math.abs(dy) * 2) {
                    dragging = true;
                    downX = ev.getX();
                    tracker = VelocityTracker.obtain();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        tracker.addMovement(ev);
        float distance = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onSwipe(distance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                float velocity = ev.getActionMasked() == MotionEvent.ACTION_UP ? tracker.getXVelocity() : 0;
                tracker.recycle();
                tracker = null;
                dragging = false;
                onRelease(distance, velocity);
                break;
            default:
                break;
        }
        return true;
    }
}
