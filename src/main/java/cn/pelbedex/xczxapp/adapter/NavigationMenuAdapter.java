/*
 * Supplies one fragment per MenuEntity to a ViewPager: menus of type "APP" get a
 * WaterfallFlowFragment, and all others get a NestedWebViewFragment, each created with the current
 * menuPosition. setMenuPosition stores a new value and calls notifyDataSetChanged. Because
 * getItemPosition always returns POSITION_NONE, the pager then discards its existing pages and
 * rebuilds them with the new position. setPrimaryItem records the page currently shown, for
 * getPrimaryItem.
 */
package cn.pelbedex.xczxapp.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.fragment.NestedWebViewFragment;
import cn.pelbedex.xczxapp.fragment.WaterfallFlowFragment;

import java.util.List;

public class NavigationMenuAdapter extends FragmentStatePagerAdapter {

    public FragmentManager fragmentManager;
    public List<MenuEntity> menus;
    /**
     * Passed into each fragment that getItem creates. Existing pages only see a change through the
     * refresh in setMenuPosition.
     */
    public int menuPosition;
    public Object primaryItem;

    public NavigationMenuAdapter(@NonNull FragmentManager fm, int behavior, List<MenuEntity> menus, int pathPosition) {
        super(fm, behavior);
        this.fragmentManager = fm;
        this.menus = menus;
        this.menuPosition = pathPosition;
    }

    public Object getPrimaryItem() {
        return primaryItem;
    }

    public void setMenuPosition(int menuPosition) {
        this.menuPosition = menuPosition;
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Stored before delegating, so getPrimaryItem returns the object the pager has just made
        // primary.
        primaryItem = object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null or empty menu list gives zero pages, so getItem and getPageTitle are not asked
        // for any position.
        return menus != null && !menus.isEmpty() ? menus.size() : 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        MenuEntity entity = menus.get(position);
        // Calling equals on the literal means a null type doesn't throw. Null and any non-"APP"
        // type both fall through to the web fragment.
        if ("APP".equals(entity.getType())) {
            return WaterfallFlowFragment.newInstance(entity, menuPosition);
        }
        return NestedWebViewFragment.newInstance(entity, menuPosition);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // 在notifyDataSetChanged时强制更新fragment
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return menus.get(position).getTitle();
    }

}
