/*
 * Holds the text view of a colour-picker cell and, when the holder is created, sizes it to an
 * itemSize by itemSize square set by the caller.
 */
package cn.pelbedex.xczxapp.activity.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import app.util.StringUtils;

/**
 * 说明：颜色选择控件
 */

public class ColorHolder extends RecyclerView.ViewHolder {
    public TextView colorText;

    public ColorHolder(View v, int itemSize) {
        super(v);
        colorText = (TextView) v.findViewById(R.id.color_picker_adapter_item);
        StringUtils.setViewSize(colorText, itemSize, itemSize);
    }
}
