/*
 * Presents a list of strings as a bottom sheet with a cancel button. The constructor only stores
 * its arguments. onCreate sets the content, anchors the window at the bottom at full width with
 * wrapped height, and calls initWidget to bind the adapter and listeners. Tapping a row passes the
 * raw AdapterView click arguments to MyDialogListener and then closes the dialog, while the cancel
 * button only closes it.
 */
package cn.pelbedex.xczxapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.MyDialogListener;

import java.util.List;

public class MySelectDialog extends Dialog
{
    private List<String> names;
    private MyDialogListener callback;
    private Context mContext;
    private LayoutInflater mInflater;
    private ListView mListView;
    private Button btnCancel;

    public MySelectDialog(@NonNull Context context,List<String> names,MyDialogListener callback)
    {
        super( context, R.style.custom_dialog);
        mContext=context;
        this.names=names;
        this.callback=callback;
        mInflater=LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_select_dialog);

        getWindow().getAttributes().gravity = Gravity.BOTTOM;//设置dialog显示的位置
        // Unlike MyDialog's fixed third of the screen, the height here wraps the list and the
        // button.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);    //使dialog占满整个宽度
        getWindow().setWindowAnimations(R.style.dialog_animation);//添加动画
        initWidget();
    }

    private void initWidget()
    {
        mListView= (ListView) this.findViewById(R.id.my_select_dialog_list);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉滚动条到头部或尾部的阴影
        btnCancel= (Button) this.findViewById(R.id.my_select_dialog_cancel);
        // The adapter field is first assigned here, so it stays null until the dialog is created.
        adapter=new MySelectDialogAdapter();

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }


    private AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (callback!=null)
            {
                // The listener runs before dismiss, so it sees the dialog still showing; with a
                // null listener the dialog still closes.
                callback.onItemClick(parent,view,position,id);
            }
            dismiss();
        }
    };

    private MySelectDialogAdapter adapter;

    private class MySelectDialogAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // names must be non-null by the time the list is laid out, because its size is read
            // without a check.
            return names.size();
        }

        @Override
        public Object getItem(int i)
        {
            return names.get(i);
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
            // A new row caches its TextView in a Holder set as its tag; a recycled row reuses that
            // Holder.
            if (view==null)
            {
                holder=new Holder();
                view=mInflater.inflate(R.layout.my_select_dialog_adapter_item,null);
                holder.tvName= (TextView) view.findViewById(R.id.my_select_dialog_adapter_item_name);
                view.setTag(holder);

            }else{
                holder= (Holder) view.getTag();
            }
            holder.tvName.setText(names.get(i));
            // The background depends on position: a single name gets the only drawable, and with 3
            // names row 0 gets top, row 1 center and row 2 bottom. Every branch sets a background
            // because recycled rows keep the previous one.
            if (1==names.size())
            {
                holder.tvName.setBackgroundResource(R.drawable.dialog_item_bg_only);
            }else{
                if (i==0)
                {
                    holder.tvName.setBackgroundResource(R.drawable.select_dialog_item_bg_top);
                }else if (i==names.size()-1){
                    holder.tvName.setBackgroundResource(R.drawable.select_dialog_item_bg_buttom);
                }else{
                    holder.tvName.setBackgroundResource(R.drawable.select_dialog_item_bg_center);
                }
            }


            return view;
        }

        private class Holder
        {
            TextView tvName;
        }
    }
}
