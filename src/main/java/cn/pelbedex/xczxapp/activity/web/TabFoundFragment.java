/*
 * Fills the inherited tab pager with every discover link of the G1 config and makes a
 * FoundFragment from each link's URL and target. With no discover links the pager is empty and the
 * strip is hidden.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.support.v4.app.Fragment;

import cn.pelbedex.xczxapp.activity.home.TabLayoutFragment;
import cn.pelbedex.xczxapp.bean.ConfigBean;
import cn.pelbedex.xczxapp.bean.LinkBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's discover tab (NewMainActivity): one FoundFragment per page of the G1 config's
 * discoverBean.discoverLinks, under a tab strip.
 */
public class TabFoundFragment extends TabLayoutFragment {

    public static TabFoundFragment newInstance() {
        return new TabFoundFragment();
    }

    @Override
    protected List<LinkBean> pages(ConfigBean config) {
        List<LinkBean> pages = new ArrayList<>();
        if (config != null && config.getDiscoverBean() != null && config.getDiscoverBean().getDiscoverLinks() != null) {
            pages.addAll(config.getDiscoverBean().getDiscoverLinks());
        }
        return pages;
    }

    @Override
    protected Fragment page(int position, LinkBean link) {
        // Unlike the news pages, this passes the link's target on and does not use position.
        return FoundFragment.newInstance(true, link.getValue(), link.getTarget());
    }
}
