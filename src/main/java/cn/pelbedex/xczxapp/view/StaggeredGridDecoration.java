/*
 * Spaces the items of a staggered grid: every item gets a bottom gap, and each column gets a full
 * gap on its outer side and half a gap on its inner side. With gap = 20 in two columns, the first
 * column gets left 20 and right 10 and the second left 10 and right 20, so outer edges and the
 * middle gutter are all 20.
 */
package cn.pelbedex.xczxapp.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.LogUtils;

/**
 * 瀑布流item间距
 * */
public class StaggeredGridDecoration extends RecyclerView.ItemDecoration {
    private int gap;

    public StaggeredGridDecoration(int gap) {
        this.gap = gap;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager; with any other
        // layout manager it throws.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // The span index is the item's column, not its adapter position, so the offsets follow the
        // column the item lands in.
        int position = layoutParams.getSpanIndex();
        LogUtils.logError("----spanIndex----" + position);
        outRect.bottom = gap;
        // Only span 0 counts as the left column; every other span gets the right-column offsets,
        // which fits a two-column grid.
        if (position == 0) {
            outRect.left = gap;
            outRect.right = gap / 2;
        } else {
            outRect.right = gap;
            outRect.left = gap / 2;
        }
    }
}
