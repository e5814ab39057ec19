/*
 * Looks up the container, thumbnail, title and time views of a history list row once, when the
 * holder is created, so binding code can set them directly through these public fields.
 */
package cn.pelbedex.xczxapp.activity.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;

/**
 * 说明：历史记录控件
 */

public class HistoryHolder extends RecyclerView.ViewHolder {
    public LinearLayout layout;
    public ImageView thumb;
    public TextView title;
    public TextView time;

    public HistoryHolder(View v) {
        super(v);
        layout = (LinearLayout) v.findViewById(R.id.history_adapter_item_layout);
        thumb = (ImageView) v.findViewById(R.id.history_adapter_item_thumb);
        title = (TextView) v.findViewById(R.id.history_adapter_item_title);
        time = (TextView) v.findViewById(R.id.history_adapter_item_time);
    }
}
