/*
 * Holds the title, time and intro text views of one history item, looked up once when the holder
 * is created so they can be filled on each bind; it sets up no click handling.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

public class HistoryHolder extends RecyclerView.ViewHolder {

    public MyTextView time, title, intro;

    public HistoryHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.adapter_history_item_title);
        time = itemView.findViewById(R.id.adapter_history_item_time);
        intro = itemView.findViewById(R.id.adapter_history_item_intro);
    }
}
