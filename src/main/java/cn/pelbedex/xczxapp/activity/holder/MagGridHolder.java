/*
 * Holds the thumbnail, delete button and loading indicator of a MagGridAdapter cell, and sizes its
 * container to a square so that four cells fit across the screen.
 */
package cn.pelbedex.xczxapp.activity.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import app.util.StringUtils;

import com.yanzhenjie.loading.LoadingView;

/**
 * 说明：图片网格控件
 */
public class MagGridHolder extends RecyclerView.ViewHolder {
    public RelativeLayout layout;
    public ImageView thumb;
    public ImageView delButton;
    public LoadingView loadingView;
    private int itemSize;

    public MagGridHolder(Context context, View v) {
        super(v);
        layout = (RelativeLayout) v.findViewById(R.id.mag_grid_adapter_item_layout);
        thumb = (ImageView) v.findViewById(R.id.mag_grid_adapter_item_thumb);
        delButton = (ImageView) v.findViewById(R.id.mag_grid_adapter_item_del);
        loadingView = (LoadingView) v.findViewById(R.id.mag_grid_adapter_item_loading);
        // Four cells share ScreenSize.width minus 40 dp, truncated by integer division; for
        // example, a 720-pixel width with 80 pixels of margin gives (720 - 80) / 4 = 160 pixels
        // per side.
        itemSize = (ScreenSize.width - StringUtils.dp2px(context, 40)) / 4;
        StringUtils.setViewSize(layout,itemSize,itemSize);
    }
}
