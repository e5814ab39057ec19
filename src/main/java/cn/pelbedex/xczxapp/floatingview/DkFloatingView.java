/*
 * Inflates a layout into a draggable magnet view and turns taps into per-child clicks.
 * setOnClickListener waits for layout, records the bounds of every leaf view as a Region keyed by
 * view id, and only then registers itself as the magnet listener. On a quick tap
 * FloatingMagnetView calls onMagnetViewTouch, which finds the first region holding the tap point
 * and passes that id to the listener. onMagnetViewChanged empties the regions, so taps match
 * nothing until setOnClickListener runs again.
 */
package cn.pelbedex.xczxapp.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import cn.pelbedex.xczxapp.widget.MagnetViewListener;

@SuppressLint("ViewConstructor")
public class DkFloatingView extends FloatingMagnetView implements MagnetViewListener {

    /**
     * Maps leaf view id to its bounds, in this view's coordinates.
     */
    public final HashMap<Integer, Region> regions = new HashMap<>();
    public final View view;
    public OnRegionClickListener clickListener;

    public interface OnRegionClickListener {
        void onRegionClick(int resId);
    }

    public DkFloatingView(@NonNull Context context, @LayoutRes int layoutId, ViewGroup.LayoutParams params) {
        super(context, null);
        view = inflate(context, layoutId, this);
        // With null params the view sits at the start edge, vertically centred.
        setLayoutParams(params == null ? getParams() : params);
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // EDGE_MARGIN is converted from dp here. Only the left margin changes and the other
        // margins are kept.
        params.setMargins(ScreenUtils.dp2px(EDGE_MARGIN), params.topMargin, params.rightMargin, params.bottomMargin);
        return params;
    }

    @Override
    public void onMagnetViewChanged(FloatingMagnetView floatingMagnetView) {
        regions.clear();
    }

    @Override
    public void onMagnetViewTouch(MotionEvent event) {
        // HashMap order is unspecified, so when regions overlap, whichever entry comes first wins.
        // The loop stops after the first hit.
        for (Map.Entry<Integer, Region> entry : regions.entrySet()) {
            if (entry.getValue().contains((int) event.getX(), (int) event.getY())) {
                if (clickListener != null) {
                    clickListener.onRegionClick(entry.getKey());
                }
                break;
            }
        }
    }

    public View getView() {
        return view;
    }

    public void setOnClickListener(OnRegionClickListener listener) {
        this.clickListener = listener;
        // Posted so the children are laid out before their bounds are read. The magnet
        // listener is set only after the regions exist.
        this.view.post(new Runnable() {
            @Override
            public void run() {
                regions.clear();
                collectRegions(view);
                setMagnetViewListener(DkFloatingView.this);
            }
        });
    }

    public final void collectRegions(View view) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            // Children are made non-clickable so they don't consume the touch, which then reaches
            // FloatingMagnetView.onTouchEvent.
            view.setClickable(false);
            ViewGroup vg = (ViewGroup) view;
            final int size = vg.getChildCount();
            for (int i = 0; i < size; ++i) {
                collectRegions(vg.getChildAt(i));
            }
        } else {
            view.setClickable(false);
            // In this view's coordinates, which the taps come in, however deep the leaf sits.
            Rect rect = new Rect();
            view.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(view, rect);
            Region r = new Region(rect);
            // Leaves sharing an id, including several with no id, overwrite each other, and only
            // the last one visited keeps a region.
            regions.put(view.getId(), r);
        }
    }
}
