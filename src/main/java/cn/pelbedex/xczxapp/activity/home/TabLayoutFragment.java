/*
 * Builds a tabbed pager from the G1 config. initView gets the link list from pages, and
 * createAdapter wraps it in a FragmentStatePagerAdapter whose getItem asks page for each
 * position's fragment. The TabLayout is then bound to the ViewPager and hidden unless there are at
 * least two pages. Subclasses change the list, the page fragments or the adapter by overriding
 * those three methods. updateProgress drives the loading bar from outside.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.web.ColorNewsFragment;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.bean.ConfigBean;
import cn.pelbedex.xczxapp.bean.LinkBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's news tab (NewMainActivity): one page per news channel of the G1 config
 * (newsBean.list, else the home page homeBean.homeBean), under a tab strip when there are several,
 * and a bar that shows the shown page's loading progress.
 */
public class TabLayoutFragment extends BaseFragment {

    /**
     * Null until initView runs, which is why updateProgress checks it.
     */
    private ProgressBar progressBar;

    public static TabLayoutFragment newInstance() {
        return new TabLayoutFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_pages;
    }

    /** The pages, from the config. */
    protected List<LinkBean> pages(ConfigBean config) {
        List<LinkBean> pages = new ArrayList<>();
        if (config != null && config.getNewsBean() != null && config.getNewsBean().getList() != null) {
            pages.addAll(config.getNewsBean().getList());
        }
        // The home page is used only when no news channel is configured. With neither, the list is
        // empty and the pager has no pages.
        if (pages.isEmpty() && config != null && config.getHomeBean() != null && config.getHomeBean().getHomeBean() != null) {
            pages.add(config.getHomeBean().getHomeBean());
        }
        return pages;
    }

    protected Fragment page(int position, LinkBean link) {
        // Returns a new fragment on each call, because the state adapter may ask again for a
        // position whose fragment it dropped.
        return ColorNewsFragment.newInstance(link.getValue(), position, link.getSwipe(), true);
    }

    protected PagerAdapter createAdapter(FragmentManager fm, final List<LinkBean> pages) {
        return new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return page(position, pages.get(position));
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getName();
            }
        };
    }

    @Override
    protected void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.tab_pages_progress);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_pages_tablayout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.tab_pages_viewpager);
        List<LinkBean> pages = pages(ApiConfig.getConfigBean());
        PagerAdapter adapter = createAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Uses the adapter's count, so a subclass adapter still decides. For example, a single
        // channel gives a count of 1 and the strip is gone.
        tabLayout.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /** The shown page's loading progress, 0-100; the bar hides at 100. */
    public void updateProgress(int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // For example, 60 shows the bar at 60. Any value of 100 or more hides it, and a later
            // value below 100 shows it again.
            progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }
}
