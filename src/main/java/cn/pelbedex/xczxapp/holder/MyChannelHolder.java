/*
 * Holds the name view of one channel item and forwards taps on that name, rather than on the whole
 * item, to an OnItemClickListener together with the holder's adapter position.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class MyChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public MyTextView name;
    public OnItemClickListener listener;

    public MyChannelHolder(@NonNull View itemView, OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        name = itemView.findViewById(R.id.item_my_channel_name);
        name.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, taps are ignored.
        if (listener != null) {
            listener.onClick(view, getAdapterPosition());
        }
    }
}
