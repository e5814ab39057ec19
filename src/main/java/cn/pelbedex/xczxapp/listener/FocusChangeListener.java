/*
 * Callback reporting a view's focus change together with an int position.
 */
package cn.pelbedex.xczxapp.listener;

import android.view.View;

public interface FocusChangeListener {
    void onFocusChange(View view,boolean hasFocus,int position);
}
