/*
 * Callback that receives a single MotionEvent and returns nothing.
 */
package cn.pelbedex.xczxapp.listener;

import android.view.MotionEvent;

public interface MyTouchListener {
    public void onTouchEvent(MotionEvent motionEvent);
}
