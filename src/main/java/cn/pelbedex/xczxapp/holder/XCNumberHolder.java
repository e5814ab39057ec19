/*
 * Holds the views of one item with an icon, a title and a second tappable area, dyLayout. Both the
 * outer layout and dyLayout send taps to this holder, which passes the tapped view and the
 * absolute adapter position to one OnItemClickListener. The receiver must therefore compare the
 * view to know which area was hit.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class XCNumberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public LinearLayout layout;
    public ImageView icon;
    public MyTextView title;
    public LinearLayout dyLayout;
    public OnItemClickListener listener;

    public XCNumberHolder(@NonNull View itemView, OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        layout = itemView.findViewById(R.id.adapter_xc_number_item_layout);
        icon = itemView.findViewById(R.id.adapter_xc_number_item_icon);
        title = itemView.findViewById(R.id.adapter_xc_number_item_title);
        dyLayout = itemView.findViewById(R.id.adapter_xc_number_item_dy);
        layout.setOnClickListener(this);
        dyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With a null listener, taps are dropped.
        if (listener != null) {
            listener.onClick(view,getAbsoluteAdapterPosition());
        }
    }
}
