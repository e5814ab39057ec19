/*
 * Guide component whose view comes from the guide_layout resource. It anchors to the bottom,
 * aligns to the end, and is offset 0 horizontally and 10 vertically.
 */
package cn.pelbedex.xczxapp.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.pelbedex.xczxapp.R;

public class SimpleComponent implements Component{
    @Override
    public View getView(LayoutInflater inflater) {
        // The cast fails with ClassCastException unless the layout's root is an ImageView.
        ImageView iv=(ImageView) inflater.inflate(R.layout.guide_layout,null);
        return iv;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_END;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
