/*
 * Adds left spacing to some items of a grid RecyclerView and no other offsets; the layout manager
 * must be a GridLayoutManager or the cast throws.
 */
package cn.pelbedex.xczxapp.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LogUtils;

public class ChannelItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ChannelItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int cellNum = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        LogUtils.logError("-----getItemOffsets------" + position + "----" + position % cellNum);
        outRect.left = 0;
        outRect.top = 0;
        outRect.right = 0;
        outRect.bottom = 0;

        // Position p gets spacing when p - 1 is a multiple of the span count. With 3 spans,
        // positions 1, 4 and 7 get it, while 0 does not because -1 % 3 is -1 in Java.
        if ((position - 1) % cellNum == 0) {
            outRect.left = spacing;
        }
    }
}
