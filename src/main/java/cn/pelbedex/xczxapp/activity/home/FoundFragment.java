/*
 * Discover screen: a tab strip over a pager of FoundListFragment pages built from the
 * configuration's discover links, plus a plus button that opens the "more" link in
 * WebPageActivity. initView reads the links and the default tab index, attaches the adapter, binds
 * the tabs and selects the default tab. The fragment stays registered with EventBus from onCreate
 * to onDestroy, so a posted ChannelEvent can switch to the tab whose name matches. The adapter
 * tracks the primary page, which notifyPageSwitch uses for the page-switch JavaScript bridge call.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.DiscoverBean;
import cn.pelbedex.xczxapp.bean.LinkBean;
import cn.pelbedex.xczxapp.event.ChannelEvent;
import cn.pelbedex.xczxapp.view.CustomViewPager;

import com.androidkun.xtablayout.XTabLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发现页面
 */
public class FoundFragment extends BaseFragment {

    private XTabLayout tabLayout;
    private CustomViewPager viewPager;
    private ImageView plusButton;

    private ConfigureBean configure = null;
    private DiscoverBean discoverBean;

    private List<LinkBean> links;

    private FoundPagerAdapter adapter;
    /**
     * Stays 0 when there is no configuration. A negative configured value skips selection and
     * leaves the pager on its first page.
     */
    private int defaultItem = 0;//默认打开的频道

    public static FoundFragment newInstance() {
        return new FoundFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so channel events are handled while the
        // view is rebuilt. EventBus throws if the same object registers twice, so the pair must
        // stay balanced.
        EventBus.getDefault().register(this);//订阅事件
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(View view) {
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            discoverBean = configure.getDiscoverBean();
            links = discoverBean.getDiscoverLinks();
            defaultItem = discoverBean.getDefaultItem();
        }
        if (view != null) {
            tabLayout = (XTabLayout) view.findViewById(R.id.fragment_found_tablayout);
            plusButton = (ImageView) view.findViewById(R.id.fragment_found_plus);
            plusButton.setOnClickListener(this);

            viewPager = (CustomViewPager) view.findViewById(R.id.fragment_found_viewpager);
            adapter = new FoundPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // ViewPager clamps an index past the end. For example, a default of 5 with 3 links
            // selects the last tab, index 2.
            if (defaultItem >= 0) {
                viewPager.setCurrentItem(defaultItem);
            }
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onViewClicked(View view) {
        // With no configuration, discoverBean was never read, so the button does nothing.
        if (view.getId() == R.id.fragment_found_plus && configure != null) {
            LinkBean moreLink = discoverBean.getDiscoverMore();
            if (moreLink != null) {
                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                // The link's value is passed under the "url" extra.
                intent.putExtra("url", moreLink.getValue());
                startActivity(intent);
            }
        }
    }

    /**
     * Delivered on the main thread because selectChannel moves the pager, which is a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelEvent event) {//监听切换Tab事件
        if (event != null)
            selectChannel(event.getChannelName());
    }

    /**
     * Scans the tabs in order, and the first tab whose name equals the channel wins. With
     * duplicate names, later tabs are never reached. With no match, or with no links, the pager
     * stays where it is.
     */
    private void selectChannel(String channel) {//切换Tab
        if (links != null && links.size() > 0) {
            for (int i = 0; i < links.size(); i++) {
                if (channel.equals(links.get(i).getName())) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    public void notifyPageSwitch() {//页面切换事件通知
        // Does nothing before initView has built the adapter or before the pager has made a page
        // primary.
        if (adapter != null) {
            FoundListFragment fragment = adapter.getCurrentFragment();
            if (fragment != null)
                fragment.webView.loadUrl("javascript:bridgeImpl.onPageSwitch();");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_found;
    }


    private class FoundPagerAdapter extends FragmentStatePagerAdapter {

        private FoundListFragment currentFragment;

        public FoundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (links != null && links.size() > 0) {
                LinkBean linkBean = links.get(position);//这里position为当前切换的页面位置
                if (linkBean != null) {
                    // The page gets the link's URL, target and swipe height. FoundListFragment
                    // reads these back from its arguments.
                    return FoundListFragment.newInstance(linkBean.getValue(),
                            linkBean.getTarget(), linkBean.getSwipe());
                }
            }
            return null;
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
            // The pager reports its visible page here. The cast holds because getItem creates only
            // FoundListFragment pages.
            currentFragment = (FoundListFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public FoundListFragment getCurrentFragment() {
            return currentFragment;
        }
    }

}
