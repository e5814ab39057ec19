/*
 * Resolves the five views of a home list row once, when the holder is created: its container,
 * icon, check-mark image, title and lead title. The adapter then sets their content and visibility
 * through these public fields on each bind.
 */
package cn.pelbedex.xczxapp.activity.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;

/**
 * 说明：首页列表控件
 */

public class HomeListHolder extends RecyclerView.ViewHolder {
    public LinearLayout layout;
    public ImageView icon;
    public ImageView check;
    public TextView title;
    public TextView leadTitle;

    public HomeListHolder(View v) {
        super(v);
        layout = (LinearLayout) v.findViewById(R.id.home_list_adapter_item_layout);
        icon = (ImageView) v.findViewById(R.id.home_list_adapter_item_icon);
        check = (ImageView) v.findViewById(R.id.home_list_adapter_item_check);
        title = (TextView) v.findViewById(R.id.home_list_adapter_item_title);
        leadTitle = (TextView) v.findViewById(R.id.home_list_adapter_item_leadtitle);
    }
}
