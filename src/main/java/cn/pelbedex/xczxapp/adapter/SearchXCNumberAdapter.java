/*
 * Shows search results as rows with an icon and a title, one row per GridItemEntity. Each row also
 * has a layout whose visibility depends on the item's isDy value. Clicks are handled in
 * XCNumberHolder through the OnItemClickListener passed in here.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.GridItemEntity;
import cn.pelbedex.xczxapp.holder.XCNumberHolder;

import app.image.GlideImageLoader;

import java.util.List;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class SearchXCNumberAdapter extends RecyclerView.Adapter<XCNumberHolder> {
	public Context context;
	public List<GridItemEntity> items;
	public LayoutInflater inflater;
	public OnItemClickListener listener;

	public SearchXCNumberAdapter(Context context, List<GridItemEntity> items, OnItemClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		// Built once from the context and reused for every row.
		this.inflater = LayoutInflater.from(context);
	}

	public void setItems(List<GridItemEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull XCNumberHolder holder, int position) {
		if (items != null && items.size() > 0) {
			GridItemEntity itemEntity = items.get(position);
			holder.title.setText(itemEntity.getTitle());
			// Items with no icon, or whose icon fails to load, show the default item image.
			GlideImageLoader.getInstance().loadImageWithPlaceholder(holder.icon, itemEntity.getIcon(), R.mipmap.ic_item_default);
			int isDy = itemEntity.getIsDy();
			// Only isDy equal to 1 hides the layout; 0 or any other value shows it, and both cases
			// are set so recycled rows do not keep the old state.
			if (isDy == 1) {
				holder.dyLayout.setVisibility(View.GONE);
			} else {
				holder.dyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@NonNull
	@Override
	public XCNumberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.adapter_xc_number_item, parent, false);
		return new XCNumberHolder(itemView, listener);
	}

	@Override
	public int getItemCount() {
		// A null or empty list gives no rows at all.
		return items != null && items.size() > 0 ? items.size() : 0;
	}
}
