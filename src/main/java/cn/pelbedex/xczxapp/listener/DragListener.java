package cn.pelbedex.xczxapp.listener;

import android.view.DragEvent;
import android.view.View;

/**
 * Drag-and-drop handler of the home grid; returns true to keep receiving the drag's events.
 */
public interface DragListener {
    boolean onDrag(View v, DragEvent event);
}
