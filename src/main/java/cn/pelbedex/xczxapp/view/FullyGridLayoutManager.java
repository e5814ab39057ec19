package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid of the given number of columns that is as tall as all its rows, for a grid inside a
 * scrolling page (the publish screens' picture grid, not scrollable itself there).
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
