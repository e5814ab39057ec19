/*
 * Static helpers that size, space and detach views and give a seek bar a round thumb. Each method
 * does nothing when handed a null view, and two of them only forward to the others. No state is
 * kept between calls.
 */
package cn.pelbedex.xczxapp.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * 视图尺寸、边距等工具类（原ViewSizeUtils的方法也在这里）
 */
public class VideoUtils {

    /**
     * 设置视图宽高(px)，也可以是MATCH_PARENT/WRAP_CONTENT。宽度也是最小宽度，
     * 所以横向滚动视图不限宽地测量时，视图仍是这个宽度
     */
    public static void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are raised to 0 here, so they never become a
        // minimum width: width -1 gives a minimum of 0, width 120 gives 120.
        view.setMinimumWidth(Math.max(width, 0));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view with no params yet gets plain ones, which carry no margins, so setMargins has
            // no effect on it while it keeps these.
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Setting the params again is what asks for a new layout; editing the old object alone may
        // not show until something else relayouts.
        view.setLayoutParams(params);
    }

    /**
     * 设置视图宽高，同setViewSize
     */
    public static void setSize(View view, int width, int height) {
        setViewSize(view, width, height);
    }

    /**
     * 设置外边距(px)，只对父布局支持边距的视图生效
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The instanceof check is also false for null params, so a view without params is left
        // untouched.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // Reassigning the same params object requests the relayout that makes the new margins
            // show.
            view.setLayoutParams(params);
        }
    }

    /**
     * 设置内边距(px)
     */
    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /**
     * 从父布局中移除视图，如播放器换到另一个条目前
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // A view with no parent, or whose parent is not a ViewGroup, is left where it is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * 从父布局中移除视图，同removeFromParent
     */
    public static void removeViewFromParent(View view) {
        removeFromParent(view);
    }

    /**
     * 设置进度条滑块为圆点
     *
     * @param color 颜色
     * @param size  直径(px)
     */
    public static void setSeekBarThumb(SeekBar seekBar, int color, int size) {
        if (seekBar == null) {
            return;
        }
        // A new drawable is made on each call and replaces any earlier thumb; setSize gives it an
        // intrinsic size, so size 24 gives a 24×24 px dot.
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(color);
        thumb.setSize(size, size);
        seekBar.setThumb(thumb);
    }
}
