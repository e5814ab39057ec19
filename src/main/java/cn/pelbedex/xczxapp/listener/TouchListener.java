package cn.pelbedex.xczxapp.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a view/LoadWebView page (seen before the page gets them).
 */
public interface TouchListener {

    boolean onTouch(View view, MotionEvent event);
}
