/*
 * Displays browsing-history entries of one bean type (image, news or article history) in a
 * RecyclerView, one row per entry with a title, an optional time and an optional thumbnail. The
 * owner creates it with a list, swaps in new lists through nofifyData, and registers an
 * OnItemClickListener. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder,
 * which checks each item's runtime type. Holder keeps the three row views and forwards row taps to
 * the listener along with the adapter position.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.bean.ImageHistory;
import cn.pelbedex.xczxapp.bean.NewsHistory;
import cn.pelbedex.xczxapp.bean.WzHistory;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class HistoryAdapter<T> extends RecyclerView.Adapter<HistoryAdapter<T>.Holder> {

    private Context context;
    /**
     * Optional; while it is null, row taps do nothing (see Holder.onClick).
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * May be null, as when the fragment passes a list it has not loaded yet; getItemCount then
     * reports zero rows.
     */
    private List<T> mList;
    private LayoutInflater mInflater;

    public HistoryAdapter(Context context, List<T> list) {
        this.context = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes the caller makes to
     * that same list object (such as a removal followed by notifyItemRemoved) are what the adapter
     * shows; it then redraws every row.
     */
    public void nofifyData(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public HistoryAdapter<T>.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the attaching to it.
        View view = mInflater.inflate(R.layout.history_adapter_item, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // T is unbounded, so the item's runtime type decides the binding: only ImageHistory,
        // NewsHistory and WzHistory are matched, and an item of any other type sets none of the
        // row's views.
        T obj = mList.get(position);
        if (obj instanceof ImageHistory) {
            ImageHistory history = (ImageHistory) obj;
            holder.tvTitle.setText(history.getTitle());
            String time = history.getShowTime();
            // Visibility is set on both paths because holders are recycled: a row without a time
            // must hide a view that a previous row may have shown.
            if (!TextUtils.isEmpty(time)) {
                holder.tvTime.setText(time);
                holder.tvTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvTime.setVisibility(View.GONE);
            }
            String pic = history.getPicUrl();
            // A null or empty URL hides the thumbnail; otherwise Glide loads it center-cropped
            // with a cross-fade, showing icon_default while loading and again if the load fails.
            if (pic != null && !"".equals(pic)) {
                holder.ivThumb.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(pic)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.mipmap.icon_default)
                        .error(R.mipmap.icon_default)
                        .into(holder.ivThumb);
            } else {
                holder.ivThumb.setVisibility(View.GONE);
            }
        } else if (obj instanceof NewsHistory) {
            // Same binding steps as the ImageHistory branch, since NewsHistory offers the same
            // title, show-time and picture getters.
            NewsHistory history = (NewsHistory) obj;
            holder.tvTitle.setText(history.getTitle());
            String time = history.getShowTime();
            if (!TextUtils.isEmpty(time)) {
                holder.tvTime.setText(time);
                holder.tvTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvTime.setVisibility(View.GONE);
            }
            String pic = history.getPicUrl();
            if (pic != null && !"".equals(pic)) {
                holder.ivThumb.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(pic)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.mipmap.icon_default)
                        .error(R.mipmap.icon_default)
                        .into(holder.ivThumb);
            } else {
                holder.ivThumb.setVisibility(View.GONE);
            }
        } else if (obj instanceof WzHistory) {
            // Same binding steps again, for article history entries.
            WzHistory history = (WzHistory) obj;
            holder.tvTitle.setText(history.getTitle());
            String time = history.getShowTime();
            if (!TextUtils.isEmpty(time)) {
                holder.tvTime.setText(time);
                holder.tvTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvTime.setVisibility(View.GONE);
            }
            String pic = history.getPicUrl();
            if (pic != null && !"".equals(pic)) {
                holder.ivThumb.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(pic)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.mipmap.icon_default)
                        .error(R.mipmap.icon_default)
                        .into(holder.ivThumb);
            } else {
                holder.ivThumb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, e.g. before the fragment's first
        // database load.
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivThumb;
        private TextView tvTitle;
        private TextView tvTime;

        public Holder(View itemView) {
            super(itemView);
            // The whole row is the click target, not just the title or the thumbnail.
            itemView.setOnClickListener(this);
            ivThumb = (ImageView) itemView.findViewById(R.id.history_adapter_item_thumb);
            tvTitle = (TextView) itemView.findViewById(R.id.history_adapter_item_title);
            tvTime = (TextView) itemView.findViewById(R.id.history_adapter_item_time);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition takes into account removals already reported to the adapter,
                // so after a row above is deleted the listener still gets the right index into the
                // current list.
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }
    }
}
