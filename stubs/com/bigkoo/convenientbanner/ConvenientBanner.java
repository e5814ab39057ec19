// Stand-in for ConvenientBanner's ConvenientBanner: a paged, optionally looping and self-turning banner with page dots, over ViewPager2.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

public class ConvenientBanner<T> extends RelativeLayout {
    private final ViewPager2 pager;
    private final LinearLayout dots;
    private List<T> data = new ArrayList<>();
    private CBViewHolderCreator creator;
    private OnItemClickListener clickListener;
    private boolean canLoop = true;
    private boolean turning;
    private long turningTime;
    private int[] indicatorIds;
    private final Runnable turner = new Runnable() {
        @Override
        public void run() {
            if (turning && data.size() > 1) {
                int next = pager.getCurrentItem() + 1;
                pager.setCurrentItem(next < pageCount() ? next : 0);
                postDelayed(this, turningTime);
            }
        }
    };

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        // The attributes reach only RelativeLayout in this stub, while the library also reads its
        // own canLoop attribute from them, so XML can't turn looping off here; only setCanLoop
        // can.
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        int margin = (int) (10 * context.getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        addView(dots, lp);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        pager.setAdapter(new PageAdapter());
        pager.setCurrentItem(firstItem(), false);
        buildDots();
        return this;
    }

    /** Whether paging wraps around from the last page to the first and back. */
    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
            pager.setCurrentItem(firstItem(), false);
        }
        return this;
    }

    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        turningTime = autoTurningTime;
        turning = true;
        removeCallbacks(turner);
        postDelayed(turner, turningTime);
        return this;
    }

    /** Dot drawables: [0] for the other pages, [1] for the current one. */
    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorIds) {
        indicatorIds = pageIndicatorIds;
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) dots.getLayoutParams();
        lp.removeRule(ALIGN_PARENT_LEFT);
        lp.removeRule(ALIGN_PARENT_RIGHT);
        lp.removeRule(CENTER_HORIZONTAL);
        lp.addRule(align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? ALIGN_PARENT_LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        dots.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    private boolean looping() {
        return canLoop && data.size() > 1;
    }

    private int pageCount() {
        return looping() ? Integer.MAX_VALUE : data.size();
    }

    private int firstItem() {
        if (!looping()) {
            return 0;
        }
        int middle = Integer.MAX_VALUE / 2;
        return middle - middle % data.size();
    }

    private void buildDots() {
        dots.removeAllViews();
        if (indicatorIds == null) {
            return;
        }
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            dots.addView(dot);
        }
        updateDots();
    }

    private void updateDots() {
        if (indicatorIds == null || data.isEmpty()) {
            return;
        }
        int current = pager.getCurrentItem() % data.size();
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    /** Turning pauses while a finger is on the banner. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turner);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning) {
            removeCallbacks(turner);
            postDelayed(turner, turningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turner);
        super.onDetachedFromWindow();
    }

    private class PageAdapter extends RecyclerView.Adapter<Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            // ViewPager2 needs every page to fill it.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return creator.createHolder(view);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final int real = position % data.size();
            holder.updateUI(data.get(real));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(real);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return pageCount();
        }
    }
}
