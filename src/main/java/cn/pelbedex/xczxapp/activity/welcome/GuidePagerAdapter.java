/*
 * Pages through a fixed list of prepared views. instantiateItem adds a position's view to the
 * container and returns that view as the page key, and destroyItem removes it again. Each view is
 * therefore in the container only while its page is live.
 */
package cn.pelbedex.xczxapp.activity.welcome;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The guide's pages: one given view per page.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final List<View> views;

    public GuidePagerAdapter(Context context, List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so comparing identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
