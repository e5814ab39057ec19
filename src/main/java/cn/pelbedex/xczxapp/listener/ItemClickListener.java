package cn.pelbedex.xczxapp.listener;

import android.view.View;

/**
 * Tap on a news list row or one of its views, with the row's adapter position.
 */
public interface ItemClickListener {
    void onClick(View v, int position);
}
