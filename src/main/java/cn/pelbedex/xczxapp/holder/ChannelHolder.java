/*
 * Holds one channel tile, a fixed-size layout with a name and an edit icon, and forwards taps on
 * the layout to an OnItemClickListener with the absolute adapter position. The selected flag is
 * fixed at construction and only chooses the icon: a plus when selected, a close mark otherwise.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.utils.VideoUtils;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public OnItemClickListener listener;
    public FrameLayout layout;
    public MyTextView name;
    public ImageView editIcon;
    public int itemWidth, itemHeight;
    public boolean selected;

    public ChannelHolder(@NonNull View itemView, OnItemClickListener listener, boolean selected) {
        super(itemView);
        this.listener = listener;
        this.selected = selected;
        layout = itemView.findViewById(R.id.adapter_channel_item_my_layout);
        name = itemView.findViewById(R.id.adapter_channel_item_my_name);
        editIcon = itemView.findViewById(R.id.adapter_channel_item_my_edit_iv);
        // Four tiles share the screen width minus dp2px(50). If screenWidth is 1080 and dp2px(50)
        // returns 150, each tile is 930 / 4 = 232 pixels wide after integer division.
        itemWidth = (ScreenUtils.screenWidth - ScreenUtils.dp2px(50.0F)) / 4;
        itemHeight = ScreenUtils.dp2px(40.0F);
        VideoUtils.setSize(layout, itemWidth, itemHeight);
        layout.setOnClickListener(this);

        if (selected) {
            editIcon.setBackgroundResource(R.mipmap.ic_plus);
        } else {
            editIcon.setBackgroundResource(R.mipmap.ic_close);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view, getAbsoluteAdapterPosition());
        }
    }
}
