package cn.pelbedex.xczxapp.activity.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 说明：选择图片控件
 */

public class SelectImageHolder extends RecyclerView.ViewHolder {

    /**
     * Protected, so only subclasses can create one. It passes on the subclass's item view.
     */
    protected SelectImageHolder(View itemView) {
        super(itemView);
    }
}
