package cn.pelbedex.xczxapp.listener;

/**
 * ToolBar 其中 title 点击事件
 */
public interface ToolBarOnClickListener {
    /**
     * index tells which title was clicked, and nothing here checks its range.
     */
    void toolbaronClick(int index);
}
