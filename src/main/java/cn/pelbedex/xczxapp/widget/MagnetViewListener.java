package cn.pelbedex.xczxapp.widget;

import android.view.MotionEvent;

import cn.pelbedex.xczxapp.floatingview.FloatingMagnetView;

/**
 * Events of a FloatingMagnetView: it moved or changed, or it was tapped (the tap's event).
 */
public interface MagnetViewListener {
    void onMagnetViewChanged(FloatingMagnetView magnetView);

    void onMagnetViewTouch(MotionEvent event);
}
