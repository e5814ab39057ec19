/*
 * Click callback carrying the clicked View and its int position.
 */
package cn.pelbedex.xczxapp.listener;

import android.view.View;

public interface OnItemClickListener {
    void onClick(View view , int position);
}
