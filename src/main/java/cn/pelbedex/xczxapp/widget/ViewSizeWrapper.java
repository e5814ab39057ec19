package cn.pelbedex.xczxapp.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Exposes a view's layout width and height as int properties, so an ObjectAnimator can animate
 * "width" and "height" in pixels.
 */
public class ViewSizeWrapper {
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
