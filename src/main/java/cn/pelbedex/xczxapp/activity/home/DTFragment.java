/*
 * Shows a tab strip over a pager of web-list pages, one page per DT link in the application
 * configuration. initView reads the link list, attaches a pager adapter that builds a
 * DTListFragment for each link, and binds the tabs to the pager. The adapter remembers whichever
 * page the pager last made primary. notifyPageSwitch uses that page to run the page-switch
 * JavaScript bridge call in the visible web view.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.LinkBean;
import cn.pelbedex.xczxapp.view.CustomViewPager;

import com.androidkun.xtablayout.XTabLayout;

import java.util.List;

public class DTFragment extends BaseFragment {

    private XTabLayout tabLayout;
    private CustomViewPager viewPager;

    /**
     * Stays null when the configuration is missing, and every adapter method then treats the list
     * as empty, so the pager shows zero pages.
     */
    private List<LinkBean> links;
    private DTPagerAdapter adapter;
    private ConfigureBean configure = null;

    public static DTFragment newInstance() {
        return new DTFragment();
    }

    @Override
    protected void initView(View view) {
        // The configuration may be absent; links then stays null and the pager is built empty.
        configure = MyApplication.get().getConfigure();
        if (configure != null)
            links = configure.getDtLinks();

        if (view != null) {
            tabLayout = (XTabLayout) view.findViewById(R.id.fragment_dt_tab);
            viewPager = (CustomViewPager) view.findViewById(R.id.fragment_dt_viewpager);

            // The child fragment manager nests the pages inside this fragment, so they follow its
            // lifecycle rather than the activity's.
            adapter = new DTPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // This runs after setAdapter so the tabs can take their count and titles from the
            // adapter's getCount and getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
            // A single link would give a tab strip with one title, so it is hidden. Zero links or
            // a null list leave it visible.
            if (links != null && links.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onViewClicked(View view) {
    }

    @Override
    protected void loadData() {
    }

    /**
     * Does nothing until initView has created the adapter and the pager has chosen a primary page.
     */
    public void notifyPageSwitch() {//页面切换事件通知
        if (adapter != null) {
            DTListFragment fragment = adapter.getCurrentFragment();
            if (fragment != null)
                fragment.webView.loadUrl("javascript:bridgeImpl.onPageSwitch();");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dt;
    }

    /**
     * FragmentStatePagerAdapter destroys pages that move out of range and saves their state, so
     * getItem can be asked again for a position it already served.
     */
    private class DTPagerAdapter extends FragmentStatePagerAdapter {

        private DTListFragment currentFragment;

        public DTPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new page whose URL is the link's value.
            return links != null && links.size() > 0 ?
                    DTListFragment.newInstance((links.get(position)).getValue()) : null;
        }

        @Override
        public int getCount() {
            return links != null && links.size() > 0 ? links.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return links != null && links.size() > 0 ?
                    links.get(position).getName() : "";
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the page it currently shows. Caching it here is how
            // getCurrentFragment knows the visible page. The cast holds because getItem creates
            // only DTListFragment pages.
            currentFragment = (DTListFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public DTListFragment getCurrentFragment() {
            return currentFragment;
        }
    }
}
