package cn.pelbedex.xczxapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Ultra-PTR's classic pull-to-refresh frame for pages inside a horizontal pager: a sideways drag is
 * left to the pager instead of starting a pull.
 */
public class CusPtrClassicFrameLayout extends PtrClassicFrameLayout {

    public CusPtrClassicFrameLayout(Context context) {
        super(context);
        disableWhenHorizontalMove(true);
    }

    public CusPtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableWhenHorizontalMove(true);
    }

    public CusPtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableWhenHorizontalMove(true);
    }
}
