/*
 * Binds ChannelItemEntity items to two-column card holders. Each card's picture gets the column
 * width and a height taken from the item's size string, then loads through GlideImageLoader;
 * title, source, date and an optional coloured tag are filled in next. setData swaps the list and
 * redraws everything, and the click listener is handed to each holder it creates.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.GlideImageLoader;
import app.util.ScreenUtils;
import app.util.StringUtils;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.TagEntity;
import cn.pelbedex.xczxapp.holder.WaterfallFlowHolder;
import cn.pelbedex.xczxapp.listener.ItemClickListener;
import cn.pelbedex.xczxapp.utils.VideoUtils;

import java.util.List;

/**
 * 瀑布流适配器：两列，图片按TitleImageSize的宽高比缩放到列宽，角标取ICON
 */
public class WaterfallFlowAdapter extends RecyclerView.Adapter<WaterfallFlowHolder> {

    public Context context;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    public List<ChannelItemEntity> items;
    public ItemClickListener listener;
    /**
     * Column width in pixels, fixed at construction. For example, a 1080 px screen with 45dp at
     * 135 px gives (1080 - 135) / 2 = 472.
     */
    public int itemWidth;

    public WaterfallFlowAdapter(Context context, List<ChannelItemEntity> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Two columns share the width left after the decoration's gaps (15dp outside, 15dp between).
        this.itemWidth = (ScreenUtils.screenWidth - ScreenUtils.dp2px(45.0F)) / 2;
    }

    public void setData(List<ChannelItemEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WaterfallFlowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_waterfall_flow_item, parent, false);
        return new WaterfallFlowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull WaterfallFlowHolder holder, int position) {
        ChannelItemEntity item = items.get(position);
        // "w,h" gives the picture's height at the column width; without it the picture is square.
        int height = itemWidth;
        String size = item.getImageSize();
        try {
            if (!StringUtils.isEmpty(size) && size.contains(",")) {
                String[] wh = size.split(",");
                int w = Integer.parseInt(wh[0].trim());
                int h = Integer.parseInt(wh[1].trim());
                if (w > 0 && h > 0) {
                    // Keeps the w:h ratio at the column width. For example, "600,900" with
                    // itemWidth 472 gives 472 * 900 / 600 = 708; multiplying before dividing
                    // avoids losing the ratio to integer division.
                    height = itemWidth * h / w;
                }
            }
        } catch (Exception e) {
            // A malformed number, or nothing after the comma as in "600,", ends up here.
            // Non-positive sizes also leave the square height.
            e.printStackTrace();
        }
        // Set on every bind because a recycled holder still has the previous item's height.
        VideoUtils.setViewSize(holder.thumb, itemWidth, height);
        GlideImageLoader.getInstance().loadImage(holder.thumb, item.getPoster());
        holder.title.setText(item.getDocumentNewsTitle());
        holder.source.setText(item.getSourceName());
        holder.date.setText(item.getShowDate());
        TagEntity tag = item.getTagEntity();
        if (tag != null && !StringUtils.isEmpty(tag.getText())) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(tag.getText());
            try {
                // parseColor throws on a null or unknown colour string, which falls back to the
                // main colour resource.
                holder.tag.setBackgroundColor(Color.parseColor(tag.getColor()));
            } catch (Exception e) {
                holder.tag.setBackgroundResource(R.color.main);
            }
        } else {
            // Hidden explicitly so a recycled holder does not keep the previous item's tag.
            holder.tag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
