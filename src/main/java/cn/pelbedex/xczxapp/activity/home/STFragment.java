/*
 * Shows a tab strip over a set of paged web list pages, one page per link in the application
 * configuration's getImageHomes list. Each tab is titled by its link's name, and each page loads
 * the link's value. initView reads the configuration, builds the adapter and ties the tabs to the
 * pager. The adapter records whichever page is primary, so notifyPageSwitch can run a JavaScript
 * call in the page now shown. With no configuration or an empty list, the pager has no pages.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.os.Bundle;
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

public class STFragment extends BaseFragment {

    private CustomViewPager viewPager;

    private XTabLayout tabLayout;

    /**
     * Stays null when the configuration is missing; getItem, getCount and getPageTitle treat null
     * and empty alike.
     */
    private List<LinkBean> links;

    private ConfigureBean configure = null;

    private ListPagerAdapter adapter;

    public static STFragment newInstance() {
        STFragment fragment = new STFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView(View root) {
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            links = configure.getImageHomes();
        }
        if (root != null) {
            tabLayout = (XTabLayout) root.findViewById(R.id.fragment_st_tab);
            viewPager = (CustomViewPager) root
                    .findViewById(R.id.fragment_st_viewpager);
            adapter = new ListPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // Runs after setAdapter, so the tab strip is filled from the adapter's count and page
            // titles.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_st;
    }

    @Override
    protected void initListener(View view) {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Asks the web content of the page now shown to run bridgeImpl.onPageSwitch. It does nothing
     * before initView has built the adapter, or before any page has become primary.
     */
    public void notifyPageSwitch() {
        if (adapter != null) {
            STListFragment fragment = adapter.getCurrentFragment();
            if (fragment != null) {
                fragment.webView.loadUrl("javascript:bridgeImpl.onPageSwitch();");
            }
        }
    }

    private class ListPagerAdapter extends FragmentStatePagerAdapter {

        private STListFragment currentFragment;

        public ListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a fresh page from the link at position. The null branch is for an
            // empty list, where getCount already reports no pages.
            return (links != null && links.size() > 0) ? STListFragment.newInstance(links.get(position).getValue()) : null;
        }

        @Override
        public int getCount() {
            return (links != null && links.size() > 0) ? links.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (links != null && links.size() > 0) ? links.get(position).getName() : "";
        }

        /**
         * 在设置主页面时存储当前fragment
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this when the shown page changes, so currentFragment follows the
            // page that notifyPageSwitch addresses. The cast relies on getItem being the source of
            // every page.
            currentFragment = (STListFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public STListFragment getCurrentFragment() {
            return currentFragment;
        }
    }

}
