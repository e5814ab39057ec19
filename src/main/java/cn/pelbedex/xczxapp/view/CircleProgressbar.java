/*
 * A TextView drawn as a round countdown badge: onDraw paints a filled inner circle, an outline
 * ring, the centered text and a progress arc whose angle grows from 0 to 360. startCountdown
 * drives two clocks. A ValueAnimator updates sweepAngle and invalidates the view, while a
 * java.util.Timer decrements remainingSeconds once per second on its own thread and reports ticks
 * and completion to the listeners. The listener callbacks therefore arrive on the timer's thread,
 * not the UI thread. Each colour and width setter invalidates the view, and the inner colour
 * follows the view's drawable state.
 */
package cn.pelbedex.xczxapp.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import cn.pelbedex.xczxapp.AppResources;
import app.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：倒计时圆形进度条
 */
@SuppressLint("AppCompatCustomView")
public class CircleProgressbar extends TextView {

    private int currentColor; //当前状态下圆内部的颜色
    private int outLineColor = Color.BLACK; //外圆环的颜色
    private int outLineWidth = 2; //外圆环的宽度
    private ColorStateList inCircleColor = ColorStateList.valueOf(Color.TRANSPARENT); //圆内部的颜色
    private int progressColor = Color.BLUE; //进度条颜色
    private int progressLineWidth = 8; //进度条宽度
    private Paint paint = new Paint(); //画笔
    private RectF arcRect = new RectF();
    final Rect drawingRect = new Rect();
    private ValueAnimator animator;
    private Timer timer;

    private int countdownSeconds = 4; //倒计时秒数
    /**
     * Angle in degrees, from 0 to 360, written by the animator and read by onDraw.
     */
    private float sweepAngle = 0; //用来控制绘制外面扇形的角度（用来做进度条动画）
    /**
     * Written by both startCountdown and the timer thread, and volatile makes each write visible
     * across threads.
     */
    private volatile int remainingSeconds = 0; //总剩余秒数

    /**
     * 计时回调
     */
    private CountdownProgressListener countdownProgressListener;
    /**
     * 计时器回调
     */
    private CountDownListener countDownListener;

    public CircleProgressbar(final Context context) {
        this(context, null);
    }

    public CircleProgressbar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressbar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(21)
    public CircleProgressbar(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attributeSet) {
        paint.setAntiAlias(true);
        // Only index 0 of the styleable is read, as the inner-circle colour state list. Without
        // it, the inner fill is transparent.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AppResources.Styleable.CircleTextProgressbar);
        if (typedArray.hasValue(0)) {
            inCircleColor = typedArray.getColorStateList(0);
        } else {
            inCircleColor = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        currentColor = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);
        typedArray.recycle();
    }

    /**
     * 设置外圆环颜色
     *
     * @param outLineColor
     */
    public void setOutLineColor(int outLineColor) {
        this.outLineColor = outLineColor;
        invalidate();
    }

    /**
     * 设置外圆环宽度
     *
     * @param outLineWidth
     */
    public void setOutLineWidth(int outLineWidth) {
        this.outLineWidth = outLineWidth;
        invalidate();
    }

    /**
     * 设置内部的颜色
     *
     * @param inCircleColor
     */
    public void setInCircleColor(int inCircleColor) {
        // Replaces any state list with a single colour used for every drawable state.
        this.inCircleColor = ColorStateList.valueOf(inCircleColor);
        invalidate();
    }

    /**
     * Re-resolves the inner colour for the current drawable state and redraws only when it
     * changed.
     */
    private void updateCurrentColor() {
        int color = inCircleColor.getColorForState(getDrawableState(), 0);
        if(currentColor != color){
            currentColor =color;
            invalidate();
        }
    }

    /**
     * 设置进度条颜色
     *
     * @param progressColor
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * 设置进度条宽度
     *
     * @param progressLineWidth
     */
    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    /**
     * 设置计时回调事件
     * @param countdownProgressListener
     */
    public void setCountdownProgressListener(CountdownProgressListener countdownProgressListener) {
        this.countdownProgressListener = countdownProgressListener;
    }

    /**
     * 设置计时器完成回调
     * @param countDownListener
     */
    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    /**
     * 计时器回调
     */
    public interface CountDownListener {
        void onFinish();
    }

    /**
     * 计时事件的回调，返回剩余秒数
     */
    public interface CountdownProgressListener {
        void onTick(int seconds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getDrawingRect(drawingRect);
        // The radius is half the shorter side, using integer division. For example, a 200x121 rect
        // gives 121/2 = 60.
        float radius = drawingRect.height() > drawingRect.width() ? drawingRect.width()/2 : drawingRect.height()/2;
        //获取最新颜色
        int color = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);
        //绘制内圆
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The fill radius is reduced by the full ring width, so the fill sits inside the ring.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outLineWidth, paint);
        // 绘制外环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);
        // A stroke is centered on its path, so subtracting half the width keeps the ring's outer
        // edge at radius. With radius 60 and width 2, the path lies at 59.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outLineWidth/2, paint);
        //绘制文字
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        //计算偏移量
        float offY = drawingRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(getText().toString(), drawingRect.centerX(), offY, textPaint);
        //绘制进度
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The arc is inset by half the two widths combined, so its stroke stays inside the view.
        // Widths 2 and 8 give an inset of 5 on each side.
        int boundsize = outLineWidth + progressLineWidth;
        arcRect.set(drawingRect.left + boundsize / 2, drawingRect.top + boundsize / 2,drawingRect.right - boundsize / 2, drawingRect.bottom - boundsize / 2);
        // A start angle of 0 is the 3 o'clock position, and a positive sweepAngle runs clockwise.
        canvas.drawArc(arcRect, 0, sweepAngle, false, paint);

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateCurrentColor();
    }

    /**
     * 开始计时器
     */
    public void startCountdown() {
        LogUtils.log("-----倒计时开始------");
        // One second is added because the timer's first run fires immediately and decrements
        // before reporting. With countdownSeconds 4, ticks report 4, 3, 2, 1, 0 at 0 to 4000 ms.
        remainingSeconds = countdownSeconds + 1;
        sweepAngle = 0;

        // Cancels a timer left from an earlier call, so a restart does not keep an older timer
        // counting down the same field.
        stopCountdown();
        //启动进度条动画
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 360);
        // The duration equals the countdown length, so the arc reaches 360 as the final tick
        // reports 0.
        animator.setDuration(countdownSeconds * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();

        //启动计时器动画
        timer = new Timer();
        // A delay of 0 means the first decrement happens right away, followed by one run every
        // 1000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                remainingSeconds--;
                if (countdownProgressListener != null) {
                countdownProgressListener.onTick(remainingSeconds);
            }
                // When the count reaches 0, the finish listener runs first, and then the timer is
                // cancelled from inside its own task so it runs no more.
                if (remainingSeconds == 0) {
                    if (countDownListener != null) {
                        countDownListener.onFinish();
                    }
                    stopCountdown();
                }

            }
        }, 0, 1000);

    }

    /**
     * 停止计时
     */
    public void stopCountdown() {
        // Only the timer is stopped here; a running animator keeps advancing the arc.
        if (timer != null) {
            timer.cancel();
            timer = null;
            LogUtils.log("-----倒计时停止------");
        }
    }


}
