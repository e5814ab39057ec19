package cn.pelbedex.xczxapp.listener;

import android.view.View;

/**
 * A tap on one of a row's buttons (QuanHolder: up, down, delete, add), with the row's position.
 */
public interface ItemActionListener {

    void onItemAction(View view, int position);
}
