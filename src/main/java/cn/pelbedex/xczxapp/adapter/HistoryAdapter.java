/*
 * Shows history records in a RecyclerView, one row per History with its title, an optional intro
 * and an optional relative timestamp. setHistories replaces the list and redraws all rows. A null
 * or empty list yields zero rows, and binding returns early for it.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.db.History;
import cn.pelbedex.xczxapp.holder.HistoryHolder;
import cn.pelbedex.xczxapp.utils.DateUtils2;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {

    public Context context;
    public List<History> histories;

    public HistoryAdapter(Context context, List<History> histories) {
        this.context = context;
        this.histories = histories;
    }

    /**
     * Keeps the caller's list reference and rebinds every row.
     */
    public void setHistories(List<History> histories) {
        this.histories = histories;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        if (histories == null || histories.isEmpty()) {
            return;
        }
        History history = histories.get(position);
        holder.title.setText(history.getTitle());
        String intro = history.getIntro();
        String time = history.getShowTime();
        // An empty intro collapses its view with GONE, so the layout closes the gap instead of
        // leaving blank space.
        if (!StringUtils.isEmpty(intro)) {
            holder.intro.setVisibility(View.VISIBLE);
            holder.intro.setText(intro);
        } else {
            holder.intro.setVisibility(View.GONE);
        }
        // The time view is hidden first because holders are reused. It becomes visible only when
        // the show time is non-empty and parses to a positive millisecond value, so an unparsable
        // string leaves it hidden.
        holder.time.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(time)) {
            long millis = DateUtils2.parseToMillis(time);
            if (millis > 0) {
                holder.time.setText(DateUtils.getRelativeTimeSpanString(millis));
                holder.time.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.adapter_history_item, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both report zero rows.
        if (histories == null || histories.isEmpty()) {
            return 0;
        }
        return histories.size();
    }
}
