/*
 * Finds the controls of one attachment row and routes taps on its up, down, delete and add buttons
 * through a single onClick to the ItemActionListener, which tells them apart by the view it
 * receives. The thumbnail, frame, divider and text field are only looked up here; QuanAdapter sets
 * their content and listeners when it binds the row.
 */
package cn.pelbedex.xczxapp.activity.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.ItemActionListener;
import cn.pelbedex.xczxapp.view.MyEditText;

/**
 * 说明：附件列表项控件
 */

public class QuanHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView up;
    public ImageView down;
    public FrameLayout frame;
    public View line;
    public ImageView thumb;
    public ImageButton videoPlay;
    public ImageView delete;
    public ImageView add;
    public MyEditText content;

    private ItemActionListener listener = null;


    public QuanHolder(View v, ItemActionListener listener) {
        super(v);
        this.listener = listener;
        up = (ImageView) v.findViewById(R.id.quan_adapter_item_up);
        down = (ImageView) v.findViewById(R.id.quan_adapter_item_down);
        frame = (FrameLayout) v.findViewById(R.id.quan_adapter_item_frame);
        line = (View) v.findViewById(R.id.quan_adapter_item_line);
        thumb = (ImageView) v.findViewById(R.id.quan_adapter_item_thumb);
        videoPlay = (ImageButton) v.findViewById(R.id.quan_adapter_item_video_play);
        delete = (ImageView) v.findViewById(R.id.quan_adapter_item_delete);
        add = (ImageView) v.findViewById(R.id.quan_adapter_item_add);
        content = (MyEditText) v.findViewById(R.id.quan_adapter_item_content);
        up.setOnClickListener(this);
        down.setOnClickListener(this);
        delete.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is read at tap time, not bind time, so it stays correct after rows
            // move; it is -1 for a row that is being removed. With a null listener, taps are
            // ignored.
            listener.onItemAction(v, getAdapterPosition());
        }
    }
}
