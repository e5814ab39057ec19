/*
 * Single-layout RecyclerView adapter: every row is inflated from getLayoutId, wrapped by the
 * subclass's createViewHolder, and filled by bindItem with its position and model. items may be
 * null, which shows as an empty list, and setItems replaces the list and refreshes every row.
 */
package cn.pelbedex.lhl.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<B,H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    public List<B> items;
    public LayoutInflater inflater;
    public void setItems(List<B> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public BaseRecyclerAdapter(Context ctx, List<B> items) {
        this.items = items;
        // The list is kept by reference and may be null; getItemCount and onBindViewHolder both
        // treat null as empty.
        inflater = LayoutInflater.from(ctx);
    }
    @Override
    public int getItemCount() {
        //对象可能为空
        return (items != null && items.size() > 0 ) ? items.size() : 0;
    }
    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        //对象可能为空
        if (items != null && items.size() > 0)
            bindItem(holder, position, items.get(position));
    }
    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = getLayoutId();//获取布局文件
        View view = inflater.inflate(layoutId, parent, false);//创建View
        // The subclass constructs the holder, because this class cannot create the generic type H
        // itself.
        return createViewHolder(view);//返回H的具体子类实现
    }
    public abstract int getLayoutId();
    public abstract H createViewHolder(View view);
    public abstract void bindItem(H holder, final int i, final B model);
}
