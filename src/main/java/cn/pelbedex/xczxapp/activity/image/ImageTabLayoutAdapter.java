/*
 * Turns the list of links into pages. Each position gets a new ImageFragment with pulling enabled
 * and the link's value as its address, and the tab title is the link's name. Being a state pager
 * adapter, it may destroy pages that leave the visible range and recreate them later through
 * getItem.
 */
package cn.pelbedex.xczxapp.activity.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.pelbedex.xczxapp.bean.ImageBean;

import java.util.List;

public class ImageTabLayoutAdapter extends FragmentStatePagerAdapter {
    private List<ImageBean.LinkBean> mList;

    public ImageTabLayoutAdapter(FragmentManager fm, List<ImageBean.LinkBean> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; the pager keeps and restores instances itself.
        Fragment fragment = ImageFragment.newInstance(true, mList.get(position).getValue());
        return fragment;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages, so getItem and getPageTitle are not called on a
        // null list.
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (mList != null && mList.size() > 0) ? mList.get(position).getName() : "";
    }


}
