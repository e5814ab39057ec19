/*
 * Pages through menu tabs, making one fragment per MenuEntity whose kind depends on the menu's
 * type string and passing each fragment the current listMode. setListMode saves a new mode and
 * tells the pager to rebuild every page, so each new fragment is given that mode. setPrimaryItem
 * records the page now shown, which getCurrentItem returns.
 */
package cn.pelbedex.xczxapp.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.fragment.ListAutoPlayFragment;
import cn.pelbedex.xczxapp.fragment.NewsListFragment;
import cn.pelbedex.xczxapp.fragment.WebFragment;

import java.util.List;

public class StarNewsAdapter extends FragmentStatePagerAdapter {
	public List<MenuEntity> menus;
	public FragmentManager fragmentManager;
	/**
	 * The fragment on screen, set each time the pager calls setPrimaryItem; it stays null until
	 * the first call.
	 */
	public Object currentItem;
	public int listMode;

	public StarNewsAdapter(@NonNull FragmentManager fm, int behavior, List<MenuEntity> menus, int listMode) {
		super(fm, behavior);
		this.fragmentManager = fm;
		this.menus = menus;
		this.listMode = listMode;
	}

	public Object getCurrentItem() {
		return currentItem;
	}
	/**
	 * The rebuild works because getItemPosition returns POSITION_NONE, so every page is made again
	 * through getItem with the new mode.
	 */
	public void setListMode(int listMode) {
		this.listMode = listMode;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null or empty menu list gives no pages, so getItem and getPageTitle are never called
		// with an empty list.
		return menus != null && !menus.isEmpty() ? menus.size() : 0;
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		MenuEntity menuEntity = menus.get(position);
		String type = menuEntity.getType();
		// "APP" gives a NewsListFragment and "WEBAPP" a ListAutoPlayFragment; any other type, null
		// included, gives a WebFragment.
		if ("APP".equals(type)) {
			return NewsListFragment.newInstance(menuEntity, listMode);
		} else if ("WEBAPP".equals(type)) {
			return ListAutoPlayFragment.newInstance(menuEntity, listMode);
		} else {
			return WebFragment.newInstance(menuEntity, listMode);
		}
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// forces every page to be recreated on notifyDataSetChanged
		return POSITION_NONE;
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		return menus.get(position).getTitle();
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		this.currentItem = object;
		super.setPrimaryItem(container, position, object);
	}
}
