/*
 * Caches the container, thumbnail, delete button and caption of an image-grid cell, and makes the
 * container a square a quarter of the usable width.
 */
package cn.pelbedex.xczxapp.activity.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import app.util.StringUtils;

/**
 * 说明：图片网格控件
 */
public class GridImageHolder extends RecyclerView.ViewHolder {
    public RelativeLayout layout;
    public ImageView thumb;
    public ImageView delButton;
    public TextView desc;

    private int itemSize;

    public GridImageHolder(Context context, View v) {
        super(v);
        layout = (RelativeLayout) v.findViewById(R.id.grid_image_adapter_item_layout);
        thumb = (ImageView) v.findViewById(R.id.grid_image_adapter_item_thumb);
        delButton = (ImageView) v.findViewById(R.id.grid_image_adapter_item_del);
        desc = (TextView) v.findViewById(R.id.grid_image_adapter_item_des);
        // Four cells share ScreenSize.width minus 40 dp; if dp2px returns 120 for 40 dp, a width
        // of 1080 gives (1080 - 120) / 4 = 240 pixels per side, with any remainder dropped by
        // integer division.
        itemSize = (ScreenSize.width - StringUtils.dp2px(context, 40)) / 4;
        StringUtils.setViewSize(layout,itemSize,itemSize);
    }
}
