/*
 * Finds the container, image and title of a home grid cell once, when the holder is created, and
 * exposes them as public fields for the adapter to fill when it binds.
 */
package cn.pelbedex.xczxapp.activity.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;

/**
 * 说明：首页网格控件
 */

public class HomeGridHolder extends RecyclerView.ViewHolder {
    public LinearLayout layout;
    public ImageView img;
    public TextView title;

    public HomeGridHolder(View v) {
        super(v);
        layout = (LinearLayout) v.findViewById(R.id.home_grid_adapter_item_layout);
        img = (ImageView) v.findViewById(R.id.home_grid_adapter_item_img);
        title = (TextView) v.findViewById(R.id.home_grid_adapter_item_title);
    }
}
