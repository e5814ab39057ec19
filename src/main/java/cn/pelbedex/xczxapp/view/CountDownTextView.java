/*
 * A text view that draws a white ring filling clockwise from the top as a countdown runs, with the
 * text painted over it. start() drives mSweepAngle from 0 to 360 over the duration with a linear
 * ValueAnimator. On each frame it reports elapsed milliseconds to the callback, and it calls
 * onFinish at the end unless stop() was called. The full 360 angle also serves as the idle state,
 * since it is both the initial value and where a completed run leaves the angle.
 */
package cn.pelbedex.xczxapp.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.pelbedex.lhl.widget.MyTextView;

import app.util.StringUtils;

import cn.pelbedex.xczxapp.callback.CountDownCallback;

public class CountDownTextView extends MyTextView {
    private Context mContext;
    private ValueAnimator animator;
    private CountDownCallback callback;
    private boolean isStop;
    /**
     * Countdown length in milliseconds, 3 s by default; setDuration only affects the next start.
     */
    private long duration = 3 * 1000;
    /**
     * 360 draws a full ring and also marks that no run is in progress, which start checks.
     */
    private int mSweepAngle=360;

    private Paint mBackgroundPaint;
    private final RectF mRect = new RectF();

    public CountDownTextView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CountDownTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountDownTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        initPaint();
    }

    private void initPaint() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(Color.WHITE);
        mBackgroundPaint.setStrokeWidth(StringUtils.dp2px(mContext,2));
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The ring is inset 4 dp on each side, so the 2 dp stroke, which is centred on the oval's
        // edge, stays inside the view bounds.
        int padding=StringUtils.dp2px(mContext,4);
        mRect.left=mRect.top=padding;
        mRect.right=getWidth()-padding;
        mRect.bottom=getHeight()-padding;

        // Starting at -90 degrees puts the arc's start at twelve o'clock, and drawing before
        // super.onDraw keeps the text above the ring.
        canvas.drawArc(mRect, -90, this.mSweepAngle, false, this.mBackgroundPaint);
        super.onDraw(canvas);
    }

    public void setCountCallback(CountDownCallback countCallback) {
        callback = countCallback;
    }

    /**
     * 设置时长
     *
     * @param value 时长
     */
    public void setDuration(long value) {
        duration = value;
    }

    /**
     * 开始动画
     */
    public void start() {
        isStop = false;

        // Starts only from the full ring. During a run the angle is below 360, so a second start
        // is ignored. After stop() cancels mid-run the angle also stays below 360, so later starts
        // return here as well.
        if(mSweepAngle!=360){
            return;
        }

        // With one value, ValueAnimator animates from 0 to that value. With the linear
        // interpolator and the default 3000 ms, the angle is 180 at 1500 ms and 360 at the end.
        animator = ValueAnimator.ofInt(mSweepAngle).setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (callback != null) {
                    // Elapsed play time in milliseconds, not time remaining.
                    callback.onTick(valueAnimator.getCurrentPlayTime());
                }
                mSweepAngle = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // cancel() also fires onAnimationEnd, so the isStop flag set by stop() is what
                // keeps a cancelled countdown from calling onFinish.
                if (!isStop) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }

    /**
     * 停止动画
     */
    public void stop() {
        // Set before cancelling, so the end callback fired by cancel already sees it.
        isStop = true;
        if (animator == null) {
            return;
        }

        if (animator.isRunning()) {
            animator.cancel();
        }
    }

}
