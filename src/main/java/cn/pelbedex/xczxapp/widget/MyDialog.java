/*
 * Shows a list of beans in a dialog anchored to the bottom and one third of the screen tall, and
 * reports the tapped row's index through IDialogCallback. The constructor stores the list, the
 * callback and the TYPE tag. onCreate sizes the window and calls initWidget, which builds the
 * adapter. MyDialogAdapter takes each row's label from whichever bean getter matches the item's
 * runtime type, and colors the row chosen through setLastPosition blue. The adapter reads the
 * caller's list directly rather than a copy.
 */
package cn.pelbedex.xczxapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.bean.CircleTypeEntiy;
import cn.pelbedex.xczxapp.bean.CommonChannel;
import cn.pelbedex.xczxapp.bean.ImageActivityBean;
import cn.pelbedex.xczxapp.bean.ImageTagBean;
import cn.pelbedex.xczxapp.bean.NewsChannel;
import cn.pelbedex.xczxapp.bean.WzTypeBean;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
import cn.pelbedex.xczxapp.utils.Utils;

import java.util.List;

/**
 * 使用类似popupwindow效果的dialog
 */
public class MyDialog<T> extends Dialog
{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<T> mList;
    private ListView mListView;
    private IDialogCallback callback;
    private int height=0;
    /**
     * Returned with every click so that one IDialogCallback can tell which dialog a position
     * belongs to; it is -1 until the constructor sets it.
     */
    private int TYPE=-1;//点击回调时传回的类型

    public MyDialog(@NonNull Context context,List<T> list,IDialogCallback listener,int type)
    {
        super( context, R.style.custom_dialog);
        this.setCanceledOnTouchOutside(true);
        mContext=context;
        mList = list;
        callback = listener;
        TYPE=type;
        // Fixed window height applied in onCreate: a third of what Utils.getScreenHeight reports,
        // so 1920 gives 640, with integer division dropping any remainder.
        height=Utils.getScreenHeight(mContext)/3;
        mInflater=LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);

        // The window is pinned to the bottom and given the constructor's fixed height, so a long
        // list scrolls inside it instead of making the dialog taller.
        getWindow().getAttributes().gravity = Gravity.BOTTOM;//设置dialog显示的位置
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);    //使dialog占满整个宽度
        getWindow().setWindowAnimations(R.style.dialog_animation);//添加动画
        initWidget();
    }

    private MyDialogAdapter adapter;

    /**
     * -1 means no row is highlighted.
     */
    private int lastPosition=-1;
    /**
     * Before onCreate the adapter is still null, so only the index is stored and the first getView
     * pass applies it; after that, notifyDataSetChanged makes the visible rows rebind and recolor.
     */
    public void setLastPosition(int lastPosition)
    {
        this.lastPosition=lastPosition;
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }

    private void initWidget()
    {
        mListView= (ListView) this.findViewById(R.id.custom_dialog_list);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉滚动条到头部或尾部的阴影
        adapter=new MyDialogAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Forwards only the position and TYPE; the dialog stays open and the highlight stays the same
     * unless the callback itself calls setLastPosition or dismiss.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (callback!=null)
            {
                callback.onItemClick(position,TYPE);
            }
        }
    };

    private class MyDialogAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // A null list and an empty list both yield 0 rows, so no row is bound and getItem is
            // not reached.
            return mList!=null&&mList.size()>0?mList.size():0;
        }

        @Override
        public Object getItem(int i)
        {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            Holder holder=null;
            // Rows are recycled: a new row caches its TextView in a Holder set as its tag, and a
            // reused row reads it back instead of calling findViewById.
            if (view==null)
            {
                holder=new Holder();
                view=mInflater.inflate(R.layout.popup_select_layout_item,null);
                holder.tv= (TextView) view.findViewById(R.id.popup_select_layout_item_name);
                view.setTag(holder);
            }else{
                holder= (Holder) view.getTag();
            }

            // Color is set in every branch because a recycled row may still be blue from another
            // index; with lastPosition 2, row 2 is blue and rows 0, 1 and 3 use tab_normal.
            if (lastPosition!=-1)
            {
                if (lastPosition==i)
                {
                    holder.tv.setTextColor(ContextCompat.getColor(mContext,R.color.blue));
                }else{
                    holder.tv.setTextColor(ContextCompat.getColor(mContext,R.color.tab_normal));
                }
            }else{
                holder.tv.setTextColor(ContextCompat.getColor(mContext,R.color.tab_normal));
            }

            if (mList!=null&&mList.size()>0)
            {
                Object obj=getItem(i);

                // The label getter is chosen by the item's runtime type rather than by T, so one
                // dialog class serves six bean types; an item of any other type gets no setText
                // call and keeps the row's previous text.
                if (obj instanceof ImageTagBean)
                {
                    ImageTagBean tagBean = (ImageTagBean) obj;
                    String name=tagBean.getTag();
                    holder.tv.setText(name);
                }else if (obj instanceof ImageActivityBean){
                    ImageActivityBean bean = (ImageActivityBean) obj;
                    String name=bean.getActivitysubject();
                    holder.tv.setText(name);
                }else if (obj instanceof NewsChannel){
                    NewsChannel channel = (NewsChannel) obj;
                    String name = channel.getChannelName();
                    holder.tv.setText(name);
                }else if (obj instanceof WzTypeBean){
                    WzTypeBean bean = (WzTypeBean) obj;
                    String name = bean.getCName();
                    holder.tv.setText(name);
                }else if (obj instanceof CommonChannel){
                    CommonChannel channel = (CommonChannel) obj;
                    String name = channel.getCommonName();
                    holder.tv.setText(name);
                }else if (obj instanceof CircleTypeEntiy){
                   CircleTypeEntiy entiy = (CircleTypeEntiy) obj;
                   holder.tv.setText(entiy.getTitle());
                }
            }

            return view;
        }

        private class Holder
        {
            TextView tv;
        }
    }

}
