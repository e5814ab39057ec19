/*
 * Feeds a ViewPager one ImageTabFragment per image tab, with pull-down enabled and that tab's page
 * url, and uses the tab name as the page title. A null or empty list gives zero pages, so getItem
 * and getPageTitle are not asked for any position.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.pelbedex.xczxapp.bean.ImageBean;

import java.util.List;

/**
 * 图片tab viewpager适配器
 */
public class ImageTabAdapter extends FragmentStatePagerAdapter {

    // tabs
    private List<ImageBean.ImageTabBean> mList;

    public ImageTabAdapter(FragmentManager fm, List<ImageBean.ImageTabBean> list) {
        super(fm);
        // The list is kept by reference, so later changes to it are only picked up after
        // notifyDataSetChanged.
        this.mList = list;
    }

    // 加载界面
    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        if (mList != null && mList.size() > 0) {
            f = ImageTabFragment.newInstance(true, mList.get(position).getPageUrl());
        }
        return f;
    }

    // 页面数
    @Override
    public int getCount() {
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    // tab标题
    @Override
    public CharSequence getPageTitle(int position) {
        return mList != null && mList.size() > 0 ? mList.get(position).getName() : "";
    }

}
