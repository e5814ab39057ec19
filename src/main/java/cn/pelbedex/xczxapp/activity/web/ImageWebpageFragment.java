/*
 * Reuses the TabLayoutFragment pager for one picture page. pages yields at most the home link, and
 * page makes an ImageTabFragment from its URL. createAdapter copies each link's name and URL into
 * an ImageBean.ImageTabBean for ImageTabAdapter. With one page or none, the inherited initView
 * hides the tab strip.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import cn.pelbedex.xczxapp.activity.home.TabLayoutFragment;
import cn.pelbedex.xczxapp.bean.ConfigBean;
import cn.pelbedex.xczxapp.bean.ImageBean;
import cn.pelbedex.xczxapp.bean.LinkBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's picture tab (NewMainActivity): the picture home page of the G1 config
 * (imageBean.homeBean) in an ImageTabFragment, through ImageTabAdapter.
 */
public class ImageWebpageFragment extends TabLayoutFragment {

    public static ImageWebpageFragment newInstance() {
        return new ImageWebpageFragment();
    }

    @Override
    protected List<LinkBean> pages(ConfigBean config) {
        List<LinkBean> pages = new ArrayList<>();
        // Without a home link the list stays empty, so the pager shows nothing.
        if (config != null && config.getImageBean() != null && config.getImageBean().getHomeBean() != null) {
            pages.add(config.getImageBean().getHomeBean());
        }
        return pages;
    }

    @Override
    protected Fragment page(int position, LinkBean link) {
        return ImageTabFragment.newInstance(true, link.getValue());
    }

    @Override
    protected PagerAdapter createAdapter(FragmentManager fm, List<LinkBean> pages) {
        List<ImageBean.ImageTabBean> tabs = new ArrayList<>();
        // Each link becomes a tab bean carrying the link's name as the tab name and its value as
        // the page URL.
        for (LinkBean link : pages) {
            ImageBean.ImageTabBean tab = new ImageBean.ImageTabBean();
            tab.setName(link.getName());
            tab.setPageUrl(link.getValue());
            tabs.add(tab);
        }
        return new ImageTabAdapter(fm, tabs);
    }
}
