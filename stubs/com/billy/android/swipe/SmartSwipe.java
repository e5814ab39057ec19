// Stand-in for SmartSwipe's SmartSwipe: wraps an activity's content so swipe consumers can act on it.
package com.billy.android.swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SmartSwipe {

    /** Puts a SmartSwipeWrapper between the window's decor view and its content (once per activity). */
    public static SmartSwipeWrapper wrap(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content instanceof SmartSwipeWrapper) {
            return (SmartSwipeWrapper) content;
        }
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        decor.removeView(content);
        wrapper.setContentView(content);
        decor.addView(wrapper, 0, lp);
        return wrapper;
    }
}
