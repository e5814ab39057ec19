/*
 * RecyclerView adapter for lists with several item layouts. getItemViewType asks resolveViewType
 * for each position, onCreateViewHolder maps that type to a layout through getLayoutId and wraps
 * the inflated view in a BaseViewHolder, and onBindViewHolder passes the item, position and type
 * to bindItem. setDatas replaces the whole list and then refreshes every row.
 */
package cn.pelbedex.lhl.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultiRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public Context context;
    public List<T> items;
    public LayoutInflater inflater;

    public BaseMultiRecyclerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public BaseMultiRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        // A null data becomes an empty list, so the adapter starts with zero rows.
        items = data == null ? new ArrayList<>() : data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Asks for the view type again, so bindItem can branch on it without the holder storing
        // it.
        bindItem(holder,items.get(position),position,getItemViewType(position));
    }
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        View view = inflater.inflate(layoutId,parent,false);
        return new BaseViewHolder(view);
    }
    @Override
    public int getItemCount() {
        // items must not be null here; an empty list gives 0, otherwise the list size.
        return items.isEmpty() ? 0 : items.size();
    }
    @Override
    public int getItemViewType(int position) {
        return resolveViewType(items,position);
    }
    public void setDatas(List<T> datas) {
        // Keeps the caller's list by reference without copying it, so later edits to that list
        // need a notify call; the list must be non-null, because getItemCount calls isEmpty on it.
        this.items = datas;
        notifyDataSetChanged();
    }
    public abstract int resolveViewType(List<T> datas, int position);
    public abstract int getLayoutId(@LayoutRes int viewType);
    public abstract void bindItem(BaseViewHolder holder, T item, int position, int viewType);
}
