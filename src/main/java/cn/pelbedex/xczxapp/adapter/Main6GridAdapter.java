/*
 * Drives a grid of icon tiles from GridItemEntity data, with an optional footer view after the
 * last tile. getItemCount, getItemViewType and onCreateViewHolder all read footerView: once
 * addFooterView sets it, the last position becomes the footer type and is served by a holder that
 * wraps that same view. Tiles load their icon asynchronously, show a VIP badge for one flag value,
 * and pass taps to the item listener with the current adapter position.
 */
package cn.pelbedex.xczxapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.GlideImageLoader;
import app.util.ScreenUtils;
import app.util.StringUtils;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.GridItemEntity;
import cn.pelbedex.xczxapp.utils.VideoUtils;

import java.util.List;

import cn.pelbedex.xczxapp.listener.DragListener;
import cn.pelbedex.xczxapp.callback.ImageLoadCallback;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;

/**
 * Grid adapter that reserves one slot after the items for a footer view once one is added.
 */
public class Main6GridAdapter extends RecyclerView.Adapter<Main6GridAdapter.ItemHolder> {

    public List<GridItemEntity> items;
    public Context context;
    public View footerView;
    public DragListener gridClickListener;
    public OnItemClickListener itemClickListener;
    /**
     * Icon size in pixels, applied in each tile holder. The tile's height is the icon height plus
     * a small dp margin.
     */
    public int iconWidth, iconHeight;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_FOOTER = 1;

    public Main6GridAdapter(Context context, List<GridItemEntity> items, int iconWidth, int iconHeight) {
        this.context = context;
        this.items = items;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    /**
     * Swaps the list reference and rebinds all positions, the footer included.
     */
    public void setItems(List<GridItemEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null || items.size() <= 0) return 0;
        // The + 1 is the footer slot, for example 6 items and a footer report 7 positions. An
        // empty or null list reports 0, so no footer is shown then.
        return footerView == null ? items.size() : items.size() + 1;
    }

    @Override
    public int getItemViewType(int i) {
        // Without a footer, every position is a tile. With one, only the last position is the
        // footer, for example position 6 when there are 6 items.
        if (footerView == null) {
            return VIEW_TYPE_ITEM;
        }
        if (i == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The footer holder has none of the tile fields set, so it must return here before any of
        // them are touched.
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) return;
        if (items == null || items.size() <= 0) return;
        GridItemEntity item = items.get(position);
        String title = item.getTitle();
        String icon = item.getIcon();
        // The title is filled in and shown only when the icon fails to load, together with the
        // default icon. A successful load shows the icon alone.
        GlideImageLoader.getInstance().loadImageWithCallback(holder.icon, icon, new ImageLoadCallback() {
            @Override
            public void onFailure() {
                if (!StringUtils.isEmpty(title)) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(title);
                }
                holder.icon.setImageResource(R.mipmap.ic_item_default);
            }

            @Override
            public void onSuccess(Drawable d) {
                holder.icon.setImageDrawable(d);
            }
        });
        // The listener reads the holder's position at click time, so a tile reports its current
        // index even if items have moved since it was bound.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(view, holder.getAbsoluteAdapterPosition());
                }
            }
        });
        String iconFlag = item.getIconFlag();
        // Only the value "1" shows the VIP badge. A reused holder hides it first.
        holder.iconFlag.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(iconFlag)) {
            if ("1".equals(iconFlag)) {
                holder.iconFlag.setVisibility(View.VISIBLE);
                holder.iconFlag.setImageResource(R.mipmap.ic_vip);
            }
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Every footer-type request returns a holder around the one shared footerView instance
        // instead of inflating a layout.
        if (footerView != null && viewType == VIEW_TYPE_FOOTER) {
            return new ItemHolder(footerView);
        }
        View view = layoutInflater.inflate(R.layout.adapter_main6_grid_item, parent, false);
        return new ItemHolder(view);
    }

    public void setGridClickListener(DragListener gridClickListener) {
        this.gridClickListener = gridClickListener;
    }

    public void addFooterView(View footerView) {
        this.footerView = footerView;
        // With the footer set, getItemCount counts its slot, so its last index is the footer position.
        if (getItemCount() > 0) {
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemInserted(0);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public ImageView icon, iconFlag;
        public MyTextView title;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            // For the footer, the lookups and sizing are skipped, so layout, icon, iconFlag and
            // title stay null.
            if (itemView == footerView) return;
            layout = itemView.findViewById(R.id.adapter_main6_grid_item_layout);
            icon = itemView.findViewById(R.id.adapter_main6_grid_item_icon);
            iconFlag = itemView.findViewById(R.id.adapter_main6_grid_item_icon_flag);
            title = itemView.findViewById(R.id.adapter_main6_grid_item_title);
            // For example, an iconHeight of 120 with dp2px(4f) returning 12 gives a row 132 pixels
            // tall at full parent width.
            int height = iconHeight + ScreenUtils.dp2px(4f);
            VideoUtils.setViewSize(layout, ViewGroup.LayoutParams.MATCH_PARENT, height);
            VideoUtils.setViewSize(icon, iconWidth, iconHeight);
            title.setTypeface(Typeface.DEFAULT);
        }
    }
}
