/*
 * Looks up one image and two text views in a list row once, when the holder is created, so the
 * adapter can fill them on each bind without repeated lookups.
 */
package cn.pelbedex.xczxapp.activity.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;

/**
 * 说明：个人中心控件
 */

public class CenterHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView other;

    public CenterHolder(View v) {
        super(v);
        icon = (ImageView) v.findViewById(R.id.my_center_adapter_item_icon);
        title = (TextView) v.findViewById(R.id.my_center_adapter_item_title);
        other = (TextView) v.findViewById(R.id.my_center_adapter_item_other);
    }
}
