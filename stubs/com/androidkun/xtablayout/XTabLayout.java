// Stand-in for XTabLayout (com.androidkun:XTabLayout, not served): a scrolling tab strip whose tabs show
// a custom view or the pager's page titles, with the selected tab marked (selected state and a line
// under it) and kept in step with a support ViewPager.
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: a custom view, or a title shown as text. */
    public final class Tab {
        private final FrameLayout view;
        private View customView;
        private CharSequence text;

        Tab() {
            view = new FrameLayout(getContext());
            view.setOnClickListener(v -> select());
        }

        public Tab setCustomView(View customView) {
            this.customView = customView;
            view.removeAllViews();
            if (customView != null) {
                view.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            if (customView == null) {
                TextView title = new TextView(getContext());
                title.setText(text);
                title.setGravity(Gravity.CENTER);
                int pad = dp(12);
                title.setPadding(pad, 0, pad, 0);
                view.removeAllViews();
                view.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public int getPosition() {
            return tabs.indexOf(this);
        }

        public boolean isSelected() {
            return selected == this;
        }

        public void select() {
            selectTab(this);
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final Paint indicator = new Paint();
    private Tab selected;
    private OnTabSelectedListener listener;
    private ViewPager viewPager;
    private boolean fromPager;

    public XTabLayout(Context context) {
        this(context, null);
    }

    /**
     * Layout attributes go only to HorizontalScrollView here, so the tab strip's own styling
     * attributes have no effect: the indicator is always this red and 2dp high, and titles keep
     * TextView defaults. The library instead reads its indicator and text attributes from the
     * layout.
     */
    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(0xFFE60012);
        setWillNotDraw(false);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (selected == null) {
            selectTab(tab);
        }
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
        selected = null;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Tabs from the pager's titles; a tab tap turns the pager and a page turn selects its tab. */
    public void setupWithViewPager(final ViewPager pager) {
        this.viewPager = pager;
        populateFromPager();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Tab tab = getTabAt(position);
                if (tab != null && tab != selected) {
                    fromPager = true;
                    selectTab(tab);
                    fromPager = false;
                }
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    populateFromPager();
                }
            });
        }
    }

    private void populateFromPager() {
        removeAllTabs();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Tabs share the width while they fit; more tabs scroll.
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = newTab().setText(adapter.getPageTitle(i));
            tabs.add(tab);
            strip.addView(tab.view, new LinearLayout.LayoutParams(adapter.getCount() > 5 ? LayoutParams.WRAP_CONTENT : 0,
                    LayoutParams.MATCH_PARENT, adapter.getCount() > 5 ? 0f : 1f));
        }
        Tab current = getTabAt(viewPager.getCurrentItem());
        if (current != null) {
            fromPager = true;
            selectTab(current);
            fromPager = false;
        }
    }

    void selectTab(Tab tab) {
        Tab old = selected;
        if (old == tab) {
            if (listener != null) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selected = tab;
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
        }
        if (old != null && listener != null) {
            listener.onTabUnselected(old);
        }
        if (listener != null) {
            listener.onTabSelected(tab);
        }
        if (viewPager != null && !fromPager && viewPager.getCurrentItem() != tab.getPosition()) {
            viewPager.setCurrentItem(tab.getPosition());
        }
        smoothScrollTo(Math.max(0, tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2), 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected != null && selected.view.getWidth() > 0) {
            int h = dp(2);
            canvas.drawRect(selected.view.getLeft(), getHeight() - h, selected.view.getRight(), getHeight(), indicator);
        }
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
