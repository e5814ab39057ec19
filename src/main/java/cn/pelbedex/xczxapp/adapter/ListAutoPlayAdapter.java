/*
 * Feeds a video list in which each row shows a title, a date and a poster thumbnail sized to the
 * video's aspect ratio at full screen width, with a player container sized the same way.
 * VideoHolder routes clicks: taps on the player container go to the play listener, and other wired
 * clicks go to the item listener, each with the row's bound position. Both listeners must be set
 * before rows are created, because the holder decides at construction whether to attach click
 * handlers.
 */
package cn.pelbedex.xczxapp.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.GlideImageLoader;
import app.util.ScreenUtils;
import app.util.StringUtils;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.utils.VideoUtils;

import java.util.List;

import xyz.doikki.videocontroller.component.PrepareView;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.listener.OnPlayerClickListener;

public class ListAutoPlayAdapter extends RecyclerView.Adapter<ListAutoPlayAdapter.VideoHolder> {

    public List<ChannelItemEntity> items;
    public OnPlayerClickListener playClickListener;
    public OnItemClickListener itemClickListener;
    /**
     * Row width in pixels, read once from ScreenUtils.screenWidth. Every row's height is derived
     * from it.
     */
    public int itemWidth;

    public ListAutoPlayAdapter(List<ChannelItemEntity> items) {
        this.items = items;
        itemWidth = ScreenUtils.screenWidth;
    }

    /**
     * With refresh false, only the range starting at position is redrawn, and its count is the new
     * list's full size. With refresh true, every row is rebound.
     */
    public void updateItems(int position, List<ChannelItemEntity> items, boolean refresh) {
        this.items = items;
        if (refresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(position, items.size());
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        if (items != null && items.size() > 0) {
            ChannelItemEntity entity = items.get(position);
            holder.titleView.setText(entity.getDocumentNewsTitle());
            holder.dateView.setText(entity.getShowDate());
            // imageSize is read as "width,height". For example, "abc,2" fails to parse and the
            // exception is caught, leaving both sizes 0. "5," leaves height 0 because the split
            // yields only one part. Either case takes the 4:3 fallback.
            String imageSize = entity.getImageSize();
            int width = 0, height = 0;
            if (!StringUtils.isEmpty(imageSize) && imageSize.contains(",")) {
                try {
                    String[] sizes = imageSize.split(",");
                    if (sizes != null && sizes.length > 0) {
                        width = Integer.parseInt(sizes[0]);
                        height = Integer.parseInt(sizes[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int itemHeight;
            // Height keeps the source aspect ratio in integer math. With width 1080, "1920,1080"
            // gives 1080*1080/1920 = 607, and a missing or unusable size gives 1080*3/4 = 810.
            if (width > 0 && height > 0) {
                itemHeight = itemWidth * height / width;
            } else {
                itemHeight = itemWidth * 3 / 4;
            }
            VideoUtils.setViewSize(holder.playerContainer, itemWidth, itemHeight);
            VideoUtils.setViewSize(holder.thumbView, itemWidth, itemHeight);
            String poster = entity.getPoster();
            // GIF posters, chosen by their file suffix, use the GIF load path. All other posters
            // use the still-image path, and both loads use a transparent placeholder.
            if (poster.endsWith(".gif")) {
                GlideImageLoader.getInstance().loadGifWithPlaceholder(holder.thumbView, poster, R.color.transparent);
            } else {
                GlideImageLoader.getInstance().loadImageNoAnimateWithPlaceholder(holder.thumbView, poster, R.color.transparent);
            }
        }
        // The position is set even when the list is empty, because onClick reports this field
        // rather than asking the adapter.
        holder.position = position;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_autoplay_item, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    public void setPlayClickListener(OnPlayerClickListener playClickListener) {
        this.playClickListener = playClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public FrameLayout playerContainer;
        public MyTextView titleView;
        public LinearLayout shareView;
        public MyTextView dateView;
        public PrepareView prepareView;
        public ImageView thumbView;
        public int position;

        public VideoHolder(@NonNull View view) {
            super(view);
            playerContainer = view.findViewById(R.id.adapter_list_autoplay_item_player_container);
            titleView = view.findViewById(R.id.adapter_list_autoplay_item_title);
            shareView = view.findViewById(R.id.adapter_list_autoplay_item_share);
            dateView = view.findViewById(R.id.adapter_list_autoplay_item_date);
            prepareView = view.findViewById(R.id.adapter_list_autoplay_item_prepare_view);
            thumbView = prepareView.findViewById(R.id.thumb);
            // Listeners are checked only here, so a listener set after this holder exists gets no
            // clicks from it. The share view is always wired.
            if (playClickListener != null) {
                playerContainer.setOnClickListener(this);
            }
            if (itemClickListener != null) {
                view.setOnClickListener(this);
            }
            shareView.setOnClickListener(this);
            // Stores the holder on its root view, so code that has only the view can reach the
            // holder and its position.
            view.setTag(this);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Any click not from the player container, including one on the share view, reaches
            // the item listener, which can tell the sources apart by the passed view's id.
            if (viewId == R.id.adapter_list_autoplay_item_player_container) {
                if (playClickListener != null) {
                    playClickListener.onPlayClick(position);
                }
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onClick(view, position);
                }
            }
        }
    }
}
