package cn.pelbedex.xczxapp.listener;

import android.view.View;

/**
 * Scrolling of a view/LoadWebView page.
 */
public interface ScrollChangeListener {

    void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
