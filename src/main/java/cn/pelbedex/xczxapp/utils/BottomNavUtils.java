package cn.pelbedex.xczxapp.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * 底部导航栏工具：图标、长按提示、文字颜色
 */
public class BottomNavUtils {

    /**
     * Gives the items their tab selectors in menu order. A null slot, or a missing one, keeps the
     * item's own icon.
     */
    public static void setItemIcons(BottomNavigationView navigation, StateListDrawable[] icons) {
        Menu menu = navigation.getMenu();
        for (int i = 0; i < menu.size() && i < icons.length; i++) {
            if (icons[i] != null) {
                menu.getItem(i).setIcon(icons[i]);
            }
        }
    }

    /**
     * Consumes long presses on the items, so no tooltip with the title pops up.
     */
    public static void disableItemLongClick(BottomNavigationView navigation) {
        Menu menu = navigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            View item = navigation.findViewById(menu.getItem(i).getItemId());
            if (item != null) {
                item.setOnLongClickListener(v -> true);
            }
        }
    }

    /**
     * Item colours: the first for the checked item, the second for the others ("#RRGGBB").
     */
    public static ColorStateList createColorStateList(String checkedColor, String normalColor) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        int[] colors = {Color.parseColor(checkedColor), Color.parseColor(normalColor)};
        return new ColorStateList(states, colors);
    }
}
