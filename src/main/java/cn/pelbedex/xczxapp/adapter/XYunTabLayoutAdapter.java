/*
 * Gives a ViewPager one web page per subscribed channel. getCount sizes the pager from channels.
 * getItem copies a channel's name and LinkUrl into a new MenuEntity and builds a
 * NestedWebViewFragment with themeColor. getPageTitle supplies the tab text. setPrimaryItem
 * records the page on screen so getCurrentFragment can return it. channels and themeColor are read
 * on each call, so a later page is built from whatever values they hold at that moment.
 */
package cn.pelbedex.xczxapp.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.entity.SubscribeEntity;
import cn.pelbedex.xczxapp.fragment.NestedWebViewFragment;

import java.util.List;

/**
 * One NestedWebViewFragment per subscribed channel, showing the channel's LinkUrl in the theme
 * colour given.
 */
public class XYunTabLayoutAdapter extends FragmentStatePagerAdapter {
	public List<SubscribeEntity> channels;
	public int themeColor;
	public Fragment currentFragment;

	public XYunTabLayoutAdapter(@NonNull FragmentManager fm, int behavior, List<SubscribeEntity> channels, int themeColor) {
		super(fm, behavior);
		this.channels = channels;
		this.themeColor = themeColor;
	}

	/**
	 * The page shown now; null until the pager first sets its primary item.
	 */
	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager shows nothing rather than failing here.
		return channels != null ? channels.size() : 0;
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		// FragmentStatePagerAdapter can drop pages that have moved out of range and call this
		// method again for them, so each call builds a fresh MenuEntity and fragment from the
		// channel at that position.
		SubscribeEntity channel = channels.get(position);
		MenuEntity menuEntity = new MenuEntity();
		menuEntity.setTitle(channel.getChannelName());
		menuEntity.setUrl(channel.getLinkUrl());
		return NestedWebViewFragment.newInstance(menuEntity, themeColor);
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		return channels.get(position).getChannelName();
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// The cast holds because this adapter's pages are the Fragments built in getItem; the
		// field is stored before the superclass call.
		this.currentFragment = (Fragment) object;
		super.setPrimaryItem(container, position, object);
	}
}
