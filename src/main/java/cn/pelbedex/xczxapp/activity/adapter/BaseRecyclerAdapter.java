/*
 * Supplies a RecyclerView adapter skeleton over a list of beans. It keeps the list and a
 * LayoutInflater, inflates the subclass's layout for each new row, and has the subclass build the
 * holder from that view. Each row's bean then goes to the subclass's bind step. Subclasses replace
 * the list through setData, which redraws every row.
 */
package cn.pelbedex.xczxapp.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 抽象的基础Adapter类
 * @param <B> javabean
 * @param <H> ViewHolder
 */
public abstract class BaseRecyclerAdapter<B,H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H>
{
    private LayoutInflater inflater;
    private List<B> dataList;

    public BaseRecyclerAdapter(Context context, List<B> dataList)
    {
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    /**更新数据*/
    protected void setData(List<B> dataList)
    {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The parent is passed with attachToRoot false, so the layout's params apply but
        // RecyclerView attaches the row itself.
        View view = inflater.inflate(getLayoutId(), parent, false);
        return createViewHolder(view);
    }

    @Override
    public void onBindViewHolder(H holder, int position)
    {
        // A null or empty list binds nothing; getItemCount reports zero in that case.
        if (dataList !=null && dataList.size() > 0)
        {
            bindItem(holder, position, dataList.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        // Null is treated the same as an empty list, so a cleared adapter shows no rows.
        if(dataList != null && dataList.size() > 0){
            return dataList.size();
        }else{
            return 0;
        }
    }

    /**子类布局的layout*/
    protected abstract int getLayoutId();

    /**子类重载，得到相应的ViewHolder*/
    protected abstract H createViewHolder(View view);

    /**子类重载，绑定数据*/
    protected abstract void bindItem(H holder, int position, B item);
}
