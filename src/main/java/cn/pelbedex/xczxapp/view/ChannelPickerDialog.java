/*
 * A generic bottom dialog listing items in a RecyclerView, with the row text taken from nameOf.
 * One selection index is shared by the row click, setSelection and binding. It decides which row
 * is drawn red and marked selected. A tap stores the position, closes the dialog and reports the
 * position to the listener.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import java.util.List;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.holder.MyDialogHolder;
import cn.pelbedex.xczxapp.bean.ChannelBean;
import cn.pelbedex.xczxapp.bean.ImageActivity;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;

/**
 * A list to pick one item from (a channel, an album activity…), at the bottom of the screen; the
 * current selection is marked. A tap tells the listener the position and closes the list.
 */
public class ChannelPickerDialog<T> extends Dialog {

    /**
     * The list is kept by reference and read at bind and count time. Changes to it show only after
     * the adapter is notified, and only setSelection notifies here.
     */
    private final List<T> items;
    private final ChannelSelectListener listener;
    private final RecyclerView.Adapter<MyDialogHolder> adapter;
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int selection = -1;

    public ChannelPickerDialog(Context context, List<T> items, ChannelSelectListener listener) {
        super(context, R.style.CommonDialog);
        this.items = items;
        this.listener = listener;
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setBackgroundColor(Color.WHITE);
        adapter = new RecyclerView.Adapter<MyDialogHolder>() {
            @Override
            public MyDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MyDialogHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_dialog_adapter_item, parent, false), position -> {
                    // The tapped position becomes the selection before the dialog closes and the
                    // listener is told.
                    selection = position;
                    dismiss();
                    if (ChannelPickerDialog.this.listener != null) {
                        ChannelPickerDialog.this.listener.onSelect(position);
                    }
                });
            }

            @Override
            public void onBindViewHolder(MyDialogHolder holder, int position) {
                holder.nameView.setText(nameOf(ChannelPickerDialog.this.items.get(position)));
                // Both the selected state and the colour are set on every bind because holders are
                // reused. Without the black branch, a recycled row would stay red.
                holder.nameView.setSelected(position == selection);
                // With selection 2, row 2 turns 0xFFE0312F and every other row stays black.
                holder.nameView.setTextColor(position == selection ? 0xFFE0312F : Color.BLACK);
            }

            @Override
            public int getItemCount() {
                // A null list shows zero rows instead of failing.
                return ChannelPickerDialog.this.items == null ? 0 : ChannelPickerDialog.this.items.size();
            }
        };
        list.setAdapter(adapter);
        setContentView(list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Marks the item at position as the current one. */
    public void setSelection(int position) {
        selection = position;
        // Rebinding every row turns the old red row black again. A position outside the list marks
        // no row.
        adapter.notifyDataSetChanged();
    }

    /**
     * A ChannelBean shows its channel name and an ImageActivity its subject. Anything else shows
     * String.valueOf, so a null item reads "null".
     */
    private static String nameOf(Object item) {
        if (item instanceof ChannelBean) {
            return ((ChannelBean) item).getChannelName();
        } else if (item instanceof ImageActivity) {
            return ((ImageActivity) item).getActivitysubject();
        }
        return String.valueOf(item);
    }
}
