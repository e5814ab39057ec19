/*
 * Lists MusicBean entries as AudioHolder rows showing name, size, modified time and duration.
 * Tapping a row returns that entry's path string under the extra "audioFile" with RESULT_OK and
 * finishes the hosting activity, which is why the adapter holds an Activity rather than a Context.
 * notifyData swaps in a new list and redraws every row.
 */
package cn.pelbedex.xczxapp.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.bean.MusicBean;

import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<AudioHolder> {
    private Activity context;
    private ArrayList<MusicBean> list;
    private LayoutInflater mInflater;

    public FileAdapter(Activity context, ArrayList<MusicBean> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public void notifyData(ArrayList<MusicBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.audio_list_adapter_item, null);
        AudioHolder holder = new AudioHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AudioHolder holder, int position) {
        // Same guard as getItemCount, which returns 0 for a null or empty list.
        if (list != null && list.size() > 0) {
            final MusicBean bean = list.get(position);
            holder.tvName.setText(bean.getMusicName());
            holder.tvSize.setText(bean.getMusicSize());
            holder.tvLastModified.setText(bean.getMusicLastModified());
            holder.tvDuration.setText(bean.getMusicDuration());
            // Each bind sets a new listener with this row's path, so a recycled view returns the
            // path of the entry it currently shows.
            final String filePath = bean.getMusicPath();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    data.putExtra("audioFile", filePath);
                    // This returns a String path, unlike ChooseVideoAdapter, which passes a File
                    // to a listener. Callers read this result with getStringExtra("audioFile").
                    context.setResult(Activity.RESULT_OK, data);
                    context.finish();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (list != null && list.size() > 0) ? list.size() : 0;
    }
}
