/*
 * A dialog that shows a list of color strings as a four-column grid of square swatches and passes
 * the tapped color to a callback before closing. The constructor derives the dialog width, gap and
 * swatch size from the screen. onCreate applies the width and builds the RecyclerView, whose
 * adapter and view holders read those sizes and the list from the enclosing dialog.
 */
package cn.pelbedex.xczxapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.ColorpickerListener;
import cn.pelbedex.xczxapp.utils.Utils;

import com.lzy.imagepicker.view.GridSpacingItemDecoration;

import java.util.List;

/**
 * Colorpicker 颜色选择器
 */

public class Colorpicker extends Dialog {

    private Context mContext;
    private int width = 0;
    private int height = 0;

    private TextView tvCancel;
    private RecyclerView recyclerView;
    private LayoutInflater mInflater;

    private List<String> colorsList;
    private ColorpickerAdapter adapter;
    private ColorpickerListener listener = null;

    private int space = 0;
    /**
     * Side of each square swatch in pixels; every holder sizes its item to it.
     */
    private int itemWith = 0;
    private int listHeight = 0;

    public Colorpicker(@NonNull Context context, List<String> list, ColorpickerListener callback) {
        super(context, R.style.tip_dialog);
        mContext = context;
        colorsList = list;
        listener = callback;

        // Four fifths of the screen width; with a 1080-pixel screen this is 864.
        width = Utils.getScreenWidth(mContext) * 4 / 5;
        height = Utils.getScreenHeight(mContext) * 2 / 5;

        space = Utils.dip2px(mContext, 10);
        // Four swatches share the width left after five gaps: if space is 30, (864 - 150) / 4 =
        // 178, with the remainder dropped by integer division.
        itemWith = (width - space * 5) / 4;
        // Fixed height for two rows and one gap, 178 * 2 + 30 = 386 in the example; a list longer
        // than eight colors scrolls inside it.
        listHeight = itemWith * 2 + space;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);

        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Applies the precomputed width; the height follows the content.
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        initView();
    }

    private void initView() {
        tvCancel = (TextView) findViewById(R.id.dialog_color_picker_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Set before the adapter is attached, because onCreateViewHolder inflates with it.
        mInflater = LayoutInflater.from(mContext);
        recyclerView = (RecyclerView) findViewById(R.id.dialog_color_picker_list);
        Utils.setLayout(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
        adapter = new ColorpickerAdapter();
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(manager);
        // false leaves no spacing on the grid's outer edges.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, space, false)); //设置网格间隔
        recyclerView.setAdapter(adapter);
    }

    private class ColorpickerAdapter extends RecyclerView.Adapter<ColorpickerAdapter.ColorHolder> {

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.color_picker_adapter_item, parent, false);
            ColorHolder holder = new ColorHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            if (colorsList != null && colorsList.size() > 0) {
                final String color = colorsList.get(position);

                // Color.parseColor throws IllegalArgumentException for text it cannot parse, such
                // as a value without its leading #.
                holder.tv.setBackgroundColor(Color.parseColor(color));
                holder.tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The callback runs before the dialog closes; with no callback a tap
                            // just closes it.
                            listener.onClick(color);
                        }

                        dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so no items are bound.
            return colorsList != null && colorsList.size() > 0 ? colorsList.size() : 0;
        }

        public class ColorHolder extends RecyclerView.ViewHolder {

            public TextView tv;

            public ColorHolder(View itemView) {
                super(itemView);

                tv = (TextView) itemView.findViewById(R.id.color_picker_adapter_item);
                // Reads itemWith from the enclosing dialog, which the constructor has already set.
                Utils.setLayout(tv, itemWith, itemWith);
            }
        }
    }
}
