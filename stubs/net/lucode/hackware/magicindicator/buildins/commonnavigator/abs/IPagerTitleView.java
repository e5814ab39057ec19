// Stand-in for MagicIndicator's IPagerTitleView: a title (a View) told how selected it is while the pager moves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** percent 0..1: how far this title has gone from selected to unselected. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** percent 0..1: how far this title has gone from unselected to selected. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
