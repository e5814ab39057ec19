// Stand-in for SmartSwipe's SmartSwipeWrapper: the layout around a content view that hands its touches to swipe consumers.
package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartSwipeWrapper extends FrameLayout {
    private final List<SwipeConsumer> consumers = new ArrayList<>();
    private SwipeConsumer active;
    private View contentView;

    public SmartSwipeWrapper(Context context) {
        super(context);
    }

    void setContentView(View content) {
        contentView = content;
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        consumers.add(consumer);
        consumer.onAttachToWrapper(this);
        return consumer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (SwipeConsumer consumer : consumers) {
            if (consumer.onInterceptTouchEvent(ev)) {
                active = consumer;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (active == null) {
            // No child took this touch, so the swipe is looked for here as well.
            onInterceptTouchEvent(ev);
            if (active == null) {
                return ev.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(ev);
            }
        }
        boolean handled = active.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            active = null;
        }
        return handled;
    }
}
