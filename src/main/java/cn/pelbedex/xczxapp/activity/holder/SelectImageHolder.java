package cn.pelbedex.xczxapp.activity.holder;

import android.support.v7.widget.RecyclerView;

/**
 * 说明：选择图片控件
 */

public class SelectImageHolder extends RecyclerView.ViewHolder {

    /**
     * Protected, so only subclasses can create one. It passes no item view.
     */
    protected SelectImageHolder() {
        super(null);
    }
}
