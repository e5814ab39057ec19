/*
 * Turns a tap on a dialog list row's name into a ChannelSelectListener.onSelect call that carries
 * the row's position.
 */
package cn.pelbedex.xczxapp.activity.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;

/**
 * 说明：对话框列表项控件
 */

public class MyDialogHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView nameView;
    private ChannelSelectListener listener;

    public MyDialogHolder(View v, ChannelSelectListener listener) {
        super(v);
        this.listener = listener;
        nameView = (TextView) v.findViewById(R.id.my_dialog_adapter_item_name);
        nameView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Read at tap time, so it follows moved rows; it is -1 while the row is being removed,
            // and a null listener makes the tap do nothing.
            int pos = getAdapterPosition();
            listener.onSelect(pos);
        }
    }
}
