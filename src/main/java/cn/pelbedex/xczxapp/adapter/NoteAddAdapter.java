/*
 * Lists the parts of a note being written, one row per NoteItem, each with an optional thumbnail
 * and its text. With no items it still shows one row in which only the top icon is visible, so
 * there is always a row to act on. Clicks go to the OnItemClickListener, which is handed to each
 * NoteAddHolder.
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
import cn.pelbedex.xczxapp.holder.NoteAddHolder;

import com.luck.picture.lib.config.PictureMimeType;

import app.image.GlideImageLoader;
import app.util.ScreenUtils;
import app.util.StringUtils;

import java.util.List;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class NoteAddAdapter extends RecyclerView.Adapter<NoteAddHolder> {
	public Context context;
	public List<NoteItem> items;
	public OnItemClickListener listener;
	public int padding;

	public NoteAddAdapter(Context context, List<NoteItem> items, OnItemClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		// 8dp in pixels; this class does not read it anywhere.
		this.padding = ScreenUtils.dp2px(8.f);
	}

	public void setItems(List<NoteItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull NoteAddHolder holder, int position) {
		// Rows are recycled, so every view's visibility is set on each bind rather than only when
		// it changes.
		if (items != null && items.size() > 0) {
			holder.layout.setVisibility(View.VISIBLE);
			holder.bottomIcon.setVisibility(View.VISIBLE);
			// Only the first row shows the top icon; every row shows the bottom icon.
			if (position == 0) {
				holder.topIcon.setVisibility(View.VISIBLE);
			} else {
				holder.topIcon.setVisibility(View.GONE);
			}
			NoteItem item = items.get(position);
			String src = item.getSrc();
			String mimeType = item.getMimeType();
			// Plain text parts have no thumbnail; other types show one, with a play mark when the
			// MIME type holds video.
			if ("text/plain".equals(mimeType) || "text".equals(mimeType)) {
				holder.thumbLayout.setVisibility(View.GONE);
			} else {
				holder.thumbLayout.setVisibility(View.VISIBLE);
				if (PictureMimeType.isHasVideo(mimeType)) {
					holder.play.setVisibility(View.VISIBLE);
				} else {
					holder.play.setVisibility(View.GONE);
				}
				// A part with no source shows the add image; a source that fails to load shows the
				// link failure image.
				if (StringUtils.isEmpty(src)) {
					GlideImageLoader.getInstance().loadImage(holder.thumb, R.mipmap.ic_add_bg);
				} else {
					GlideImageLoader.getInstance().loadImageWithPlaceholder(holder.thumb, src, R.mipmap.ic_link_failure);
				}
			}
			String content = item.getContent();
			if (!StringUtils.isEmpty(content)) {
				holder.content.setText(content);
			}else{
				// Cleared so a recycled row does not keep the text of the note part it showed
				// before.
				holder.content.setText("");
			}
		} else {
			holder.layout.setVisibility(View.GONE);
			holder.bottomIcon.setVisibility(View.GONE);
			holder.topIcon.setVisibility(View.VISIBLE);
		}
	}

	@NonNull
	@Override
	public NoteAddHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_note_add_item, parent, false);
		return new NoteAddHolder(itemView, listener);
	}

	@Override
	public int getItemCount() {
		// Never returns 0: an empty or null list still gives the one placeholder row bound above.
		return items != null && items.size() > 0 ? items.size() : 1;
	}
}
