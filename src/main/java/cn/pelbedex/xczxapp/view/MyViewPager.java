/*
 * Adds two switches to ViewPager. canScroll gates both touch entry points, so when it is off the
 * pager neither intercepts nor handles swipes. transition decides whether the one-argument
 * setCurrentItem animates. Both switches start on.
 */
package cn.pelbedex.xczxapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off (setCanScroll) and whose setCurrentItem can jump
 * without the slide animation (setTransition(false)). Both are on by default.
 */
public class MyViewPager extends ViewPager {
    private boolean canScroll = true;
    /**
     * Only the one-argument setCurrentItem reads this; the two-argument form is not overridden, so
     * its caller's flag still applies.
     */
    private boolean transition = true;

    public MyViewPager(@NonNull Context context) {
        super(context);
    }

    public MyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setTransition(boolean transition) {
        this.transition = transition;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, transition);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, the pager never intercepts, so its child views get every touch.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also refuses the touches that reach the pager itself, so a drag on the pager cannot move
        // it.
        return canScroll && super.onTouchEvent(ev);
    }
}
