/*
 * Animates a target view's height or width between two sizes given in dp by driving an
 * ObjectAnimator on a ViewSizeWrapper. Call setTarget before animateHeight or animateWidth,
 * because the target is captured when the animator is built. Call start last, since it uses the
 * built animator; it sets the duration, adds an end listener that reports whether the size shrank,
 * and starts.
 */
package cn.pelbedex.xczxapp.floatingview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import cn.pelbedex.xczxapp.widget.ViewSizeWrapper;

public class IAnim {
    public int startSize;
    public int endSize;
    public int duration;

    public ObjectAnimator mAnimator;
    public View target;
    public Context context;

    public IAnim(Context context) {
        this.context = context;
    }

    public final int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel. Example: 10 dp at density 2.75 gives 27.5 + 0.5,
        // truncated to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public ObjectAnimator getAnimator() {
        return mAnimator;
    }

    public IAnim animateHeight(float startSize, float endSize, int duration) {
        this.startSize = dpToPx(startSize);
        this.endSize = dpToPx(endSize);
        this.duration = duration;
        ViewSizeWrapper vs = new ViewSizeWrapper();
        vs.setView(target);
        // ObjectAnimator calls the wrapper's setter for the named "height" property by reflection
        // on each frame.
        mAnimator = ObjectAnimator.ofInt(vs, "height", this.startSize, this.endSize);
        return this;
    }

    public IAnim animateWidth(float startSize, float endSize, int duration) {
        this.startSize = dpToPx(startSize);
        this.endSize = dpToPx(endSize);
        this.duration = duration;
        ViewSizeWrapper vs = new ViewSizeWrapper();
        vs.setView(target);
        mAnimator = ObjectAnimator.ofInt(vs, "width", this.startSize, this.endSize);
        return this;
    }

    public IAnim setTarget(View target) {
        this.target = target;
        return this;
    }

    public void start(final OnAnimEndListener listener) {
        // Each start call adds one more listener, so a reused animator also fires the listeners
        // from earlier starts.
        mAnimator.setDuration(duration);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    // isShrink is true only when start is larger than end; equal sizes report
                    // false.
                    listener.onAnimEnd(startSize > endSize);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimator.start();
    }

    public interface OnAnimEndListener {
        void onAnimEnd(boolean isShrink);
    }
}
