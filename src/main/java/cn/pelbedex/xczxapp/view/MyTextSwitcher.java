/*
 * Shows one hot-search title at a time in a TextSwitcher and slides to the next title on a
 * main-thread timer. setData replaces the list and shows its first title without animation.
 * startFlipping and stopFlipping add and remove the self-rescheduling flipRunnable, with the
 * flipping flag guarding against a second copy. Clicks report currentIndex to the item listener,
 * so the index always matches the title on screen. Detaching from the window stops the timer.
 */
package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.entity.HotSearch;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Search box hint that cycles through the hot-search titles, sliding each one up every
 * FLIP_INTERVAL ms while flipping. A click reports the index of the title shown, unless another
 * click listener has been set on the view.
 */
public class MyTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory, View.OnClickListener {
    /**
     * Time in ms between two flips; the first flip also waits this long after startFlipping.
     */
    public static final long FLIP_INTERVAL = 3000;
    public static final long ANIM_DURATION = 400;

    /**
     * The switcher's own list, refilled by setData, so later changes to the caller's list are not
     * seen.
     */
    public List<HotSearch> data = new ArrayList<>();
    public int currentIndex = 0;
    /**
     * Guards startFlipping, because posting flipRunnable twice would run two chains and flip twice
     * per interval.
     */
    public boolean flipping = false;
    public OnItemClickListener iOnClickListener;
    /**
     * Bound to the main looper, so setText always runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            // With zero or one title nothing changes, but the runnable still reschedules itself,
            // so a later setData with more titles starts flipping without another startFlipping
            // call.
            if (data.size() > 1) {
                // Wraps round to the start; for example, with 3 titles, index 2 goes to 0.
                currentIndex = (currentIndex + 1) % data.size();
                setText(data.get(currentIndex).getTitle());
            }
            handler.postDelayed(this, FLIP_INTERVAL);
        }
    };

    public MyTextSwitcher(Context context) {
        this(context, null);
    }

    public MyTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The switcher calls makeView to build its two text views, which then take turns showing
        // the titles.
        setFactory(this);
        // The incoming title rises from one view height below into place while the outgoing one
        // rises one height out of view, so each title slides up.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        // The switcher is its own click listener; a later setOnClickListener call replaces it, and
        // then the item listener is no longer called.
        setOnClickListener(this);
    }

    private Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    @Override
    public View makeView() {
        MyTextView textView = new MyTextView(getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Color.GRAY);
        return textView;
    }

    /**
     * Replaces the titles and shows the first one; a running flip carries on with the new list.
     */
    public void setData(List<HotSearch> list) {
        // The list is cleared and refilled rather than replaced, so flipRunnable keeps reading the
        // same list object.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Resets the index so a running flip continues from the first of the new titles.
        currentIndex = 0;
        // setCurrentText changes the title without the slide animation; an empty list shows an
        // empty text.
        setCurrentText(data.isEmpty() ? "" : data.get(0).getTitle());
    }

    public void setIOnClickListener(OnItemClickListener listener) {
        this.iOnClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (iOnClickListener != null) {
            iOnClickListener.onClick(v, currentIndex);
        }
    }

    public void startFlipping() {
        if (!flipping) {
            flipping = true;
            // The first flip comes one interval after starting, not at once.
            handler.postDelayed(flipRunnable, FLIP_INTERVAL);
        }
    }

    public void stopFlipping() {
        flipping = false;
        handler.removeCallbacks(flipRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending runnable so the main-thread handler does not go on flipping a
        // detached view.
        stopFlipping();
        super.onDetachedFromWindow();
    }
}
