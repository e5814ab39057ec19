/*
 * Holds the avatar, title, time and content views of one message item and reports taps on the
 * whole item view to an OnItemClickListener. Taps are handled by an anonymous ClickHandler set on
 * itemView, not by this class's own onClick.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

import cn.pelbedex.xczxapp.holder.ClickHandler;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView avatar;
    public MyTextView title, content, time;
    public OnItemClickListener listener;

    public MsgHolder(@NonNull View itemView, OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        avatar = itemView.findViewById(R.id.adapter_msg_item_avatar);
        title = itemView.findViewById(R.id.adapter_msg_item_title);
        time = itemView.findViewById(R.id.adapter_msg_item_time);
        content = itemView.findViewById(R.id.adapter_msg_item_content);

        itemView.setOnClickListener(new ClickHandler() {
            @Override
            public void click(View view) {
                // The listener field is read at tap time, so assigning a new listener later takes
                // effect without rebuilding the holder; a null listener makes taps do nothing.
                if (MsgHolder.this.listener != null) {
                    MsgHolder.this.listener.onClick(view, MsgHolder.this.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
