/*
 * Holds the four text views of one audio row (name, size, duration and last-modified time), found
 * once when the holder is built so the adapter can fill them directly.
 */
package cn.pelbedex.xczxapp.activity.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;

public class AudioHolder extends RecyclerView.ViewHolder {

    public TextView tvName;

    public TextView tvSize;

    public TextView tvDuration;

    public TextView tvLastModified;

    public AudioHolder(View itemView) {
        super(itemView);

        tvName = (TextView) itemView.findViewById(R.id.audio_adapter_item_name);

        tvSize = (TextView) itemView.findViewById(R.id.audio_adapter_item_size);

        tvDuration = (TextView) itemView.findViewById(R.id.audio_adapter_item_duration);

        tvLastModified = (TextView) itemView.findViewById(R.id.audio_adapter_item_last_modified);
    }
}
