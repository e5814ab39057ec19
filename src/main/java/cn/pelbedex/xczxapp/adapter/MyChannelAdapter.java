/*
 * Shows subscribed channel names in a RecyclerView, one item_my_channel row per SubscribeEntity,
 * with click handling passed to MyChannelHolder through the listener given at construction.
 * onCreateViewHolder records an inflated row's layout text colors. onBindViewHolder uses those
 * colors to restore recycled rows after position 0 has been tinted with the divider color.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.SubscribeEntity;
import cn.pelbedex.xczxapp.holder.MyChannelHolder;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;

import java.util.ArrayList;

public class MyChannelAdapter extends RecyclerView.Adapter<MyChannelHolder> {

    public Context context;
    public ArrayList<SubscribeEntity> channelList;      //频道集合
    public LayoutInflater inflater;
    public OnItemClickListener listener;                //监听当前item的点击事件
    /**
     * Text colors taken from the most recently created holder. It is null until the first holder
     * is created, and in that case the reset branch in onBindViewHolder is skipped.
     */
    private ColorStateList defaultNameColors;

    public MyChannelAdapter(Context context, ArrayList<SubscribeEntity> channelList, OnItemClickListener listener) {
        this.context = context;
        this.channelList = channelList;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull MyChannelHolder holder, int position) {
        // Guarding on isEmpty keeps get(position) from being called on an empty list.
        if (!channelList.isEmpty()) {
            String name = channelList.get(position).getChannelName();
            holder.name.setText(name);
        }
        // A view tinted for position 0 can be recycled to another position, so the else branch
        // puts back the layout's own colors.
        if (position == 0)
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.divider));
        else if (defaultNameColors != null)
            holder.name.setTextColor(defaultNameColors);
    }

    @Override
    @NonNull
    public MyChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_my_channel, parent, false);
        MyChannelHolder holder = new MyChannelHolder(v, listener);
        defaultNameColors = holder.name.getTextColors();
        return holder;
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows, so onBindViewHolder is never asked to bind one.
        return channelList.isEmpty() ? 0 : channelList.size();
    }
}
