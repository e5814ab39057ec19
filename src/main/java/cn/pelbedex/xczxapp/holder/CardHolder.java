/*
 * Holds the views of one card item and forwards taps on its outer layout to an
 * OnItemClickListener, along with the item's absolute adapter position. The constructor looks up
 * every view once and registers the holder as the layout's click handler. It also installs a
 * one-shot layout listener that sizes the image from the item's measured size.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LogUtils;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.utils.VideoUtils;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public LinearLayout layout;
    public ImageView image, downIcon;
    public MyTextView title, intro, detail;
    public OnItemClickListener listener;

    public CardHolder(@NonNull View itemView, OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        layout = itemView.findViewById(R.id.adapter_card_item_layout);
        image = itemView.findViewById(R.id.adapter_card_item_iv);
        downIcon = itemView.findViewById(R.id.adapter_card_item_down);
        title = itemView.findViewById(R.id.adapter_card_item_title);
        intro = itemView.findViewById(R.id.adapter_card_item_intro);
        detail = itemView.findViewById(R.id.adapter_card_item_detail);

        layout.setOnClickListener(this);
        // Once laid out, size the image to the item's width and two fifths of its height
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtils.logError("----------" + itemView.getHeight());
                // The arithmetic is integer: an item 300 by 500 pixels gives an image 300 by 200,
                // and a height of 333 gives 666 / 5 = 133.
                VideoUtils.setSize(image, itemView.getWidth(), itemView.getHeight() * 2 / 5);
                // Removing the listener makes the sizing run on the first layout only, so later
                // relayouts of this reused view keep that first size.
                itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view, getAbsoluteAdapterPosition());
        }
    }
}
