/*
 * Shows the share targets as rows of icon and title in a single layout, using one view type. Each
 * row's click is passed, with the row's position, to the OnItemClickListener given to the
 * constructor.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelbedex.lhl.base.BaseMultiRecyclerAdapter;
import cn.pelbedex.lhl.base.BaseViewHolder;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.ShareItemEntiy;
import cn.pelbedex.xczxapp.view.MaskableImageView;

import java.util.List;

import cn.pelbedex.xczxapp.listener.ClickListener;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class ShareAdapter extends BaseMultiRecyclerAdapter<ShareItemEntiy> {
	public OnItemClickListener listener;

	public ShareAdapter(Context context, List<ShareItemEntiy> list, OnItemClickListener listener) {
		super(context, list);
		this.listener = listener;
	}

	@Override
	public int resolveViewType(List<ShareItemEntiy> dataList, int position) {
		// Every row uses the same view type, so getLayoutId always returns item_share.
		return 0;
	}

	@Override
	public int getLayoutId(int viewType) {
		return R.layout.item_share;
	}

	@Override
	public void bindItem(BaseViewHolder holder, ShareItemEntiy data, int position, int viewType) {
		// A null item leaves the row as it was last bound.
		if(holder==null||data==null){
			return;
		}
		LinearLayout layout = (LinearLayout) holder.findView(R.id.share_adapter_item_layout);
		MaskableImageView icon = (MaskableImageView) holder.findView(R.id.share_adapter_item_icon);
		MyTextView title = (MyTextView) holder.findView(R.id.share_adapter_item_title);
		title.setText(data.getTitle());

		int iconId = data.getIcon();
		// An icon id of -1 keeps the image already in the row; any other value is used as a
		// drawable resource.
		if (iconId != -1) {
			icon.setImageResource(iconId);
		}
		layout.setOnClickListener(new ShareItemClickListener(position));
	}

	/**
	 * Carries the position from bind time so the listener can find which share target was tapped.
	 */
	public class ShareItemClickListener extends ClickListener {
		public int position;

		public ShareItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void click(View v) {
			if (listener != null) {
				listener.onClick(v, position);
			}
		}
	}
}
