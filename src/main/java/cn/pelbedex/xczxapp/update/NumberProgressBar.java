/*
 * Draws a reached bar, a percentage label and an unreached bar on one vertically centred line. The
 * setters store max, progress or a colour and call invalidate, so onDraw recomputes the whole
 * layout from the current width and padding. onMeasure sets the height from the bar and the text
 * line, and the constructor fixes all sizes from display density.
 */
package cn.pelbedex.xczxapp.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Horizontal progress bar with the percentage written at the end of the reached part: the reached
 * bar in reachedBarColor, then the "NN%" text, then the unreached bar in gray.
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private int reachedBarColor = Color.rgb(66, 145, 241);
    private int unreachedBarColor = Color.rgb(204, 204, 204);
    private int progressTextColor = Color.rgb(66, 145, 241);

    private final float barHeight;
    private final float textOffset;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // The bar is 2 dp tall, with a 3 dp gap on each side of the label, and the label is 10 sp;
        // scaledDensity also follows the user's font size setting.
        barHeight = 2 * density;
        textOffset = 3 * density;
        textPaint.setTextSize(10 * scaledDensity);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A zero or negative max is ignored, which keeps the divisions by max in onDraw defined.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..max are ignored.
     */
    public void setProgress(int progress) {
        // The check uses the current max, so when both values change, call setMax first.
        if (progress >= 0 && progress <= max) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
        invalidate();
    }

    public void setReachedBarColor(int reachedBarColor) {
        this.reachedBarColor = reachedBarColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height wanted is the taller of the bar and the text line, plus vertical padding; the
        // width always takes the size the parent offers.
        int wanted = (int) Math.max(barHeight, textPaint.descent() - textPaint.ascent())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division truncates, so a progress of 1 of 3 shows 33%.
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // This is the width left for the two bars once the label and its two gaps are taken out.
        // Example: a width of 300 px, no padding, a 20 px label and 6 px gaps give 268, and a
        // progress of 50 of 100 puts reachedEnd at 134, the label at 140 and the unreached bar
        // from 166.
        float usable = right - left - textWidth - 2 * textOffset;
        float reachedEnd = left + usable * progress / max;

        barPaint.setColor(reachedBarColor);
        if (progress > 0) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, barPaint);
        }
        float textStart = progress > 0 ? reachedEnd + textOffset : left;
        textPaint.setColor(progressTextColor);
        // ascent is negative, so this baseline puts the middle of the text on centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

        float unreachedStart = textStart + textWidth + textOffset;
        // At full progress unreachedStart equals right exactly, so no unreached bar is drawn.
        if (unreachedStart < right) {
            barPaint.setColor(unreachedBarColor);
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, barPaint);
        }
    }
}
