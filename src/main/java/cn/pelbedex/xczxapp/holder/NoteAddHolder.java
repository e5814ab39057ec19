/*
 * Holds the views of one note item: up and down icons, a content text, a thumbnail with play and
 * delete overlays, and a number label. Five of them (topIcon, bottomIcon, thumb, delete and
 * content) send taps to this holder. The holder then forwards the tapped view and the absolute
 * adapter position to a single OnItemClickListener.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class NoteAddHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView topIcon, bottomIcon;
    public LinearLayout layout;
    public FrameLayout thumbLayout;
    public ImageView thumb, play, delete;
    public MyTextView content, number;
    public OnItemClickListener listener;

    public NoteAddHolder(@NonNull View itemView, OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        topIcon = itemView.findViewById(R.id.adapter_note_add_item_top_iv);
        bottomIcon = itemView.findViewById(R.id.adapter_note_add_item_bottom_iv);
        layout = itemView.findViewById(R.id.adapter_note_add_item_layout);
        thumbLayout = itemView.findViewById(R.id.adapter_note_add_item_thumb_layout);
        thumb = itemView.findViewById(R.id.adapter_note_add_item_thumb);
        play = itemView.findViewById(R.id.adapter_note_add_item_play);
        delete = itemView.findViewById(R.id.adapter_note_add_item_delete);
        content = itemView.findViewById(R.id.adapter_note_add_item_content);
        number = itemView.findViewById(R.id.adapter_note_add_item_number);

        // All five share one listener, so the receiver must tell them apart by the view it gets,
        // for example by its id. The play, number, layout and thumbLayout views get no click
        // handler here.
        topIcon.setOnClickListener(this);
        bottomIcon.setOnClickListener(this);
        thumb.setOnClickListener(this);
        delete.setOnClickListener(this);
        content.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view, getAbsoluteAdapterPosition());
        }
    }
}
