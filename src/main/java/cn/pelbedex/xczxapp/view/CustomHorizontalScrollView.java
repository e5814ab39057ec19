/*
 * A horizontal scroll view that animates its scroll position to a target x over 500 ms. While it
 * scrolls it hides a given layout, then brings that layout back with a 500 ms fade-in when the
 * scroll ends. Only one scroll animator is kept, and starting a new one cancels the old.
 */
package cn.pelbedex.xczxapp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    private ValueAnimator animator;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 开始滚动到目标位置动画
     *
     * @param x 目标位置
     */
    public void startScrollAnimation(int x, LinearLayout relativeLayout) {
        int scrollX = getScrollX();
        // Cancelling the old animator fires its onAnimationEnd, which briefly shows its layout and
        // starts a fade before the new animator's onAnimationStart hides it again.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // ObjectAnimator sets the scrollX property through setScrollX, starting from the current
        // offset, so the motion continues from wherever the view is.
        animator = ObjectAnimator.ofInt(this, "scrollX", scrollX, x);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {
                relativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                relativeLayout.setVisibility(View.VISIBLE);
                // Fades from fully transparent to opaque once the layout is visible again.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(500);
                relativeLayout.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        });
        animator.start();
    }

}
