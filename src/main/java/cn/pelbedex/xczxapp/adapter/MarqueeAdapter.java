/*
 * Runs titles from HotSearch items as scrolling marquee rows and counts completed rounds for a
 * caller. The index of the longest title is computed on construction and in resetData. Only that
 * row's marquee reports completion, which increments currentIndex and passes it to the
 * OnAutoScrollListener. Taps on a row go to the item listener with the holder's current position.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.pelbedex.lhl.base.BaseMultiRecyclerAdapter;
import cn.pelbedex.lhl.base.BaseViewHolder;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.HotSearch;
import cn.pelbedex.xczxapp.view.MarqueeTextView;

import java.util.List;

import cn.pelbedex.xczxapp.listener.OnAutoScrollListener;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class MarqueeAdapter extends BaseMultiRecyclerAdapter<HotSearch> {

    public static final int MAX_MARQUEE_ROUNDS = 2;
    public OnAutoScrollListener completeListener;
    /**
     * One Animation instance, loaded once and restarted on every bound marquee view.
     */
    public Animation enterAnimation;
    /**
     * Position of the longest title, or -1 when there is none, in which case no row reports
     * completion.
     */
    public int longestIndex;
    public int currentIndex = 0;
    public OnItemClickListener clickListener;

    public MarqueeAdapter(Context context, List<HotSearch> items, OnAutoScrollListener listener, OnItemClickListener clickListener) {
        super(context, items);
        this.completeListener = listener;
        this.clickListener = clickListener;
        longestIndex = findLongestTitleIndex(items);
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
    }

    @Override
    public int resolveViewType(List<HotSearch> data, int position) {
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_marquee_item;
    }

    /**
     * The strict comparison keeps the first of equal-length titles, so "ab", "abcd", "wxyz"
     * returns 1. A null or empty list, or one holding only empty titles, returns -1.
     */
    public final int findLongestTitleIndex(List<HotSearch> items) {
        int index = -1;
        String longestTitle = "";
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                HotSearch item = items.get(i);
                String title = item.getTitle();
                if (title.length() > longestTitle.length()) {
                    longestTitle = title;
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * currentIndex sets the round counter that later onAutoScroll calls continue from.
     */
    public void resetData(List<HotSearch> data, int currentIndex) {
        // The longest index is recomputed before setDatas, so newly bound rows compare against the
        // new list.
        this.currentIndex = currentIndex;
        longestIndex = findLongestTitleIndex(data);
        setDatas(data);
    }

    /**
     * 用于绑定item里的控件及事件的处理
     *
     * @param holder   ViewHolder
     * @param item     item的数据对象
     * @param position 索引值
     */
    @Override
    public void bindItem(BaseViewHolder holder, HotSearch item, int position, int viewType) {
        if (item != null) {
            MarqueeTextView marqueeView = (MarqueeTextView) holder.findView(R.id.adapter_marquee_item_tv);
            marqueeView.startAnimation(enterAnimation);
            String title = item.getTitle();
            marqueeView.setText(title);
            marqueeView.startScroll();
            marqueeView.setOnMarqueeListener(new MarqueeTextView.OnMarqueeListener() {
                @Override
                public void onComplete() {
                    // position is the value captured at bind time, and completion counts only for
                    // the longest row. For example, after resetData with 0, the first completion
                    // reports 1.
                    if (longestIndex == position) {
                        if (completeListener != null) {
                            currentIndex++;
                            completeListener.onAutoScroll(currentIndex);
                        }
                    }
                }
            });
            marqueeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, holder.getAbsoluteAdapterPosition());
                    }
                }
            });
        }
    }
}
