/*
 * An EditText that, while its text can scroll, asks its parent not to intercept touches, so a drag
 * scrolls the text rather than an enclosing container. The parent regains interception on finger
 * up, or once scrolling reaches the top or the bottom.
 */
package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScrollable()) {
            getParent().requestDisallowInterceptTouchEvent(true);
            if (ev.getAction() == MotionEvent.ACTION_UP)
                getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        if (vert == getOffset() || vert == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Maximum vertical scroll: text layout height plus total padding minus view height, for
     * example 500 + 20 - 300 = 220.
     */
    private int getOffset() {
        return this.getLayout().getHeight() + this.getTotalPaddingTop() + this.getTotalPaddingBottom() - this.getHeight();
    }

    private boolean isScrollable() {
        int scrollY = this.getScrollY();
        // height is how far the laid-out text overflows the content area; 0 means there is nothing
        // to scroll.
        int height = this.getLayout().getHeight() - (this.getHeight() - this.getCompoundPaddingTop() - this.getCompoundPaddingBottom());
        if (height == 0) return false;
        return scrollY > 0 || scrollY < height - 1;
    }
}
