package cn.pelbedex.xczxapp.drag;

/**
 * Adapter side of the channel drag: ItemDragHelperCallback reports a drag over another item as a
 * move and a swipe-away as a dismiss.
 */
public interface DragSortAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss();
}
