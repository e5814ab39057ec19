/*
 * Shows saved notes in the shared history row layout, one row per NoteItem, with the title and the
 * last update time and the intro line hidden. setItems swaps the whole list and redraws it.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.NoteItem;
import cn.pelbedex.xczxapp.holder.HistoryHolder;

import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<HistoryHolder> {
	public Context context;
	public List<NoteItem> items;

	public NoteListAdapter(Context context, List<NoteItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(List<NoteItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
		// getItemCount is 0 for an empty or null list, so this guard only matters if the list is
		// changed without calling setItems.
		if (items != null && items.size() > 0) {
			NoteItem item = items.get(position);
			holder.title.setText(item.getTitle());
			item.getCreatTime();
			holder.intro.setVisibility(View.GONE);
			// The row shows the update time, not the creation time.
			holder.time.setText(item.getUpdateTime());
		}
	}

	@NonNull
	@Override
	public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_history_item, parent, false);
		return new HistoryHolder(itemView);
	}

	@Override
	public int getItemCount() {
		// Returns 0 for a null list, so RecyclerView never asks to bind a row.
		return items != null && items.size() > 0 ? items.size() : 0;
	}
}
