package cn.pelbedex.xczxapp.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Icon of the floating player that turns while playing. play() toggles between turning and
 * paused; stop() resets it. Each change is reported through RotateCallback.
 */
public class RotateImageView extends AppCompatImageView {
    /**
     * Values of state.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    /**
     * Set from outside before play() to start a new item from the first frame.
     */
    public static final int STATE_RESTART = 3;

    public int state = STATE_STOPPED;
    public ObjectAnimator animator;
    public RotateCallback rotateCallback;

    public RotateImageView(Context context) {
        super(context);
        init();
    }

    public RotateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // One turn every 10 s, repeated until paused or stopped.
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        animator.setDuration(10 * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void setRoteCallback(RotateCallback rotateCallback) {
        this.rotateCallback = rotateCallback;
    }

    /**
     * Playing pauses, paused resumes where it stopped, and stopped or restart starts from 0°.
     */
    public void play() {
        if (state == STATE_PLAYING) {
            animator.pause();
            state = STATE_PAUSED;
        } else if (state == STATE_PAUSED) {
            animator.resume();
            state = STATE_PLAYING;
        } else {
            animator.cancel();
            setRotation(0f);
            animator.start();
            state = STATE_PLAYING;
        }
        notifyState();
    }

    public void stop() {
        animator.cancel();
        setRotation(0f);
        state = STATE_STOPPED;
        notifyState();
    }

    private void notifyState() {
        if (rotateCallback != null) {
            rotateCallback.onState(state);
        }
    }

    public interface RotateCallback {
        void onState(int state);
    }
}
