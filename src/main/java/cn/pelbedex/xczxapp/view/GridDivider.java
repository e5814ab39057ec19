package cn.pelbedex.xczxapp.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable between the cells of a grid with spanCount columns: a vertical line
 * on the right of each cell but the last in its row, and a horizontal line under each cell but
 * those of the last row. The lines are drawn over the cell edges, so cell sizes stay as set.
 */
public class GridDivider extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final Drawable divider;

    public GridDivider(int spanCount, Drawable divider) {
        this.spanCount = spanCount;
        this.divider = divider;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int lastRowStart = itemCount - 1 - (itemCount - 1) % spanCount;
        int size = Math.max(1, divider.getIntrinsicWidth());
        int height = Math.max(1, divider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (position % spanCount != spanCount - 1 && position != itemCount - 1) {
                divider.setBounds(child.getRight() - size, child.getTop(), child.getRight(), child.getBottom());
                divider.draw(c);
            }
            if (position < lastRowStart) {
                divider.setBounds(child.getLeft(), child.getBottom() - height, child.getRight(), child.getBottom());
                divider.draw(c);
            }
        }
    }
}
