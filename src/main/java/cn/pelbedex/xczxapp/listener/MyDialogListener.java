/*
 * Item-click callback with the same parameters as AdapterView's onItemClick.
 */
package cn.pelbedex.xczxapp.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * 弹出页面的点击事件
 */
public interface MyDialogListener {
    void  onItemClick(AdapterView<?> parent, View view, int position, long id);
}
