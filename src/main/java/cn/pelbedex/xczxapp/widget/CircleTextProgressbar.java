/*
 * reStart records a start time and posts a Runnable that, every 50 ms, turns elapsed time into a
 * percentage, stores it in progress, redraws and tells the listener, until 100 percent is reached.
 * onDraw reads that stored progress to sweep the arc clockwise from the top. stop removes any
 * pending tick. Colours, line width, duration and type are plain fields read at each draw or tick.
 */
package cn.pelbedex.xczxapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A round countdown button (the splash's 跳过): a filled circle with its text, an outline, and an
 * arc that fills (COUNT) or empties (COUNT_BACK) over the set time; the listener hears the progress
 * 0-100 as it goes.
 */
public class CircleTextProgressbar extends TextView {

    public enum ProgressType {
        COUNT, COUNT_BACK
    }

    public interface OnCountdownProgressListener {
        /**
         * what is the number given to setCountdownProgressListener, handed back so one listener
         * can tell several bars apart.
         */
        void onProgress(int what, int progress);
    }

    private static final int STEP_MS = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int outLineColor = Color.BLACK;
    private int inCircleColor = Color.GRAY;
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private long timeMillis = 3000;
    private ProgressType progressType = ProgressType.COUNT_BACK;
    private int progress;
    private long startedAt;
    private int listenerWhat;
    private OnCountdownProgressListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time as a percentage of timeMillis, e.g. 1500 ms of 3000 gives 50; Math.max
            // avoids dividing by zero when timeMillis is 0, and Math.min caps late ticks at 100.
            int done = (int) Math.min(100, (System.currentTimeMillis() - startedAt) * 100 / Math.max(1, timeMillis));
            // COUNT_BACK reverses it: at 750 ms of 3000, done is 25 and progress is 75.
            progress = progressType == ProgressType.COUNT ? done : 100 - done;
            invalidate();
            if (listener != null) {
                listener.onProgress(listenerWhat, progress);
            }
            // The tick that reaches 100 still reports its final value (100 for COUNT, 0 for
            // COUNT_BACK) to the listener, and then stops rescheduling.
            if (done < 100) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
    }

    /**
     * The duration is read on every tick, so changing it mid-run rescales the countdown already
     * under way.
     */
    public void setTimeMillis(int timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setProgressType(ProgressType type) {
        this.progressType = type;
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        this.listenerWhat = what;
        this.listener = listener;
    }

    /** Starts the countdown from the beginning. */
    public void reStart() {
        // Removing pending ticks first keeps a second reStart from running two tick chains at
        // once.
        stop();
        startedAt = System.currentTimeMillis();
        post(tick);
    }

    public void stop() {
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by the line width so the stroke, which is centred on the radius,
        // stays inside the view: 100 px and width 8 give radius 42, with the stroke reaching out
        // to 46.
        float radius = size / 2f - progressLineWidth;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(outLineColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(progressColor);
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees starts the arc at the top; the sweep is 360 * progress / 100, e.g. 75 gives
        // 270 degrees.
        canvas.drawArc(arc, -90, 360f * progress / 100, false, paint);
        // The text is drawn last so it sits on top of the filled circle and the arc.
        super.onDraw(canvas);
    }
}
