/*
 * Scrolls one line of text once from right to left by animating the view's scroll offset.
 * startScroll cancels any run in progress, then posts startRunnable, which measures the view and
 * the text, builds a linear ValueAnimator and starts it. The animator is kept in scroller so that
 * stopScroll can cancel it. The listener hears onComplete only when a run ends on its own, not
 * when it is stopped.
 */
package cn.pelbedex.xczxapp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import cn.pelbedex.lhl.widget.MyTextView;

import app.util.ScreenUtils;

/**
 * Single-line text that scrolls once from the right edge until its end has left on the left, at
 * SPEED_DP dp per second, so a longer text takes longer. OnMarqueeListener hears when a scroll
 * ends.
 */
public class MarqueeTextView extends MyTextView {
    /**
     * Speed in dp per second; it is turned into pixels with ScreenUtils.dp2px, so the scroll moves
     * at the same on-screen speed at any density.
     */
    public static final float SPEED_DP = 60f;

    public ValueAnimator scroller;
    public OnMarqueeListener onMarqueeListener;

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setOnMarqueeListener(OnMarqueeListener onMarqueeListener) {
        this.onMarqueeListener = onMarqueeListener;
    }

    /**
     * Restarts the scroll for the current text, once the view has its width.
     */
    public void startScroll() {
        // Stopping first drops a queued start and any running animator, so repeated calls never
        // leave two animators moving the same view.
        stopScroll();
        // Posting defers the measuring to the UI thread's queue, after the layout pass that gives
        // the view its width.
        post(startRunnable);
    }

    public Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            int viewWidth = getWidth();
            int textWidth = (int) getPaint().measureText(getText().toString());
            // The text must travel the view's width to come fully in from the right, plus its own
            // width to leave on the left.
            int distance = viewWidth + textWidth;
            // For example, a 300 px view and 600 px of text give 900 px; if dp2px(60) is 180 px,
            // the duration is 900 × 1000 / 180 = 5000 ms.
            long duration = (long) (distance * 1000f / ScreenUtils.dp2px(SPEED_DP));
            // A scrollX of -viewWidth shifts the content right by one view width, so the text
            // starts just past the right edge; a scrollX of textWidth puts its end past the left
            // edge.
            scroller = ValueAnimator.ofInt(-viewWidth, textWidth);
            // An empty text in a zero-width view gives a distance of 0, so the duration is kept at
            // 1 ms or more.
            scroller.setDuration(Math.max(duration, 1));
            scroller.setInterpolator(new LinearInterpolator());
            scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            scroller.addListener(new AnimatorListenerAdapter() {
                // cancel() also fires onAnimationEnd, so without this flag stopScroll would report
                // the run as complete.
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled && onMarqueeListener != null) {
                        onMarqueeListener.onComplete();
                    }
                }
            });
            scroller.start();
        }
    };

    public void stopScroll() {
        removeCallbacks(startRunnable);
        if (scroller != null) {
            scroller.cancel();
            scroller = null;
        }
        // Puts the text back at its normal position, whether or not a run was active.
        scrollTo(0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so that it does not keep scrolling a view that has left the window.
        stopScroll();
        super.onDetachedFromWindow();
    }

    public interface OnMarqueeListener {
        void onComplete();
    }
}
