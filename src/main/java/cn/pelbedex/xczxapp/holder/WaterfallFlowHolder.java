/*
 * Holds the views of one waterfall-flow item, a thumbnail with tag, title, source and date texts.
 * It reports taps on its outer layout to an ItemClickListener with the holder's adapter position.
 * The click goes through an anonymous ClickHandler on the layout, and the listener field is read
 * when the tap arrives, so it can be replaced after creation.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

import cn.pelbedex.xczxapp.holder.ClickHandler;

import cn.pelbedex.xczxapp.listener.ItemClickListener;

public class WaterfallFlowHolder extends RecyclerView.ViewHolder {

    public ItemClickListener listener;
    public LinearLayout layout;
    public ImageView thumb;
    public MyTextView tag, title, source, date;

    public WaterfallFlowHolder(@NonNull View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        layout = itemView.findViewById(R.id.adapter_waterfall_flow_item_layout);
        thumb = itemView.findViewById(R.id.adapter_waterfall_flow_item_thumb);
        tag = itemView.findViewById (R.id.adapter_waterfall_flow_item_tag);
        title = itemView.findViewById (R.id.adapter_waterfall_flow_item_title);
        source = itemView.findViewById (R.id.adapter_waterfall_flow_item_source);
        date = itemView.findViewById (R.id.adapter_waterfall_flow_item_date);

        layout.setOnClickListener(new ClickHandler() {
            @Override
            public void click(View view) {
                // A null listener turns taps into no-ops.
                if (WaterfallFlowHolder.this.listener != null) {
                    WaterfallFlowHolder.this.listener.onClick(view, WaterfallFlowHolder.this.getAdapterPosition());
                }
            }
        });
    }
}
