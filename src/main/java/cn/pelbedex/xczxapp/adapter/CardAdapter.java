/*
 * Binds a list of channel entities into card rows for a RecyclerView, showing each entity's title,
 * intro and thumbnail. onCreateViewHolder inflates the card layout and hands every new CardHolder
 * the shared click listener. onBindViewHolder fills the views, loading the thumbnail through the
 * Glide image loader singleton.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.holder.CardHolder;

import java.util.List;

import app.image.GlideImageLoader;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class CardAdapter extends RecyclerView.Adapter<CardHolder> {

    public Context context;
    public List<ChannelItemEntity> items;
    public OnItemClickListener clickListener;

    public ScaleAnimation pulseAnimation;

    public static final int CARD_LIMIT = 5;

    public CardAdapter(Context context, List<ChannelItemEntity> items, OnItemClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;

        // The scale runs from 1 to 1.2 on both axes around the view's centre (pivots 0.5 relative
        // to self); with 1000 ms per pass and infinite reverse repeats, one grow-and-shrink cycle
        // takes 2000 ms.
        pulseAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        pulseAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        pulseAnimation.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        // With a null or empty list nothing is bound; otherwise position stays below getItemCount.
        if (items != null && items.size() > 0) {
            ChannelItemEntity itemEntity = items.get(position);
            holder.title.setText(itemEntity.getDocumentNewsTitle());
            holder.intro.setText(itemEntity.getDocumentNewsIntro());
            GlideImageLoader.getInstance().loadImage(holder.image, itemEntity.getThumb());
        }
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, while parent still
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_card_item, parent, false);
        return new CardHolder(view, clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the recycler never asks to bind one.
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }
}
