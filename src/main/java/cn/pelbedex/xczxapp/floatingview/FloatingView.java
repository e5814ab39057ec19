package cn.pelbedex.xczxapp.floatingview;

import android.view.View;

/**
 * Operations on the app-wide floating view. The click listener receives the id of the tapped child
 * region.
 */
public interface FloatingView {
    /**
     * 显示
     */
    void show();

    /**
     * 隐藏
     */
    void hide();

    /**
     * 获取浮窗View
     *
     * @return View
     */
    View getView();

    /**
     * 设置浮动View点击事件
     *
     * @param listener 事件
     */
    void setClickListener(DkFloatingView.OnRegionClickListener listener);

    boolean isShowing();
}
