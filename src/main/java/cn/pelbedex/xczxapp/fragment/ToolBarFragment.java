/*
 * Hosts one of four top-level tabs and chooses its content from the type passed in the arguments
 * and from the app configuration held by AppConfigManager. The audio-visual type gets a swipeable
 * pager of menu entries with a scaling title strip. The other three types get a title image and
 * one embedded page in the container. When no configuration is loaded, initDefaultMenu builds
 * built-in entries instead. onViewInflated must run before setupTabs, showFragment or setAutoPlay,
 * because it finds the views and fills currentEntity or menuList.
 */
package cn.pelbedex.xczxapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.adapter.StarNewsAdapter;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.view.MyViewPager;
import cn.pelbedex.xczxapp.view.ScaleTransitionPagerTitleView;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * 影像、直播、动画、视听选项卡
 */
public class ToolBarFragment extends BaseImmersionFragment2 {

    /**
     * Tab types read from the "type" argument; TYPE_VIDEO is the only one that uses the pager and
     * tab strip.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_ANIMATION = 2;
    public static final int TYPE_VIDEO = 3;
    public Toolbar toolbar;
    public ImageView centerImage;
    public int type;
    public int backgroundColor;
    public MagicIndicator magicIndicator;
    public FrameLayout container;
    /**
     * Configuration entry for the single-page types; stays null for TYPE_VIDEO.
     */
    public MenuEntity currentEntity;
    public MyViewPager viewPager;
    /**
     * Tab entries for TYPE_VIDEO, taken from the configuration or from initDefaultMenu.
     */
    public ArrayList<MenuEntity> menuList;
    public int normalColor;
    public int selectedColor;
    public StarNewsAdapter pagerAdapter;

    /**
     * The type goes into the arguments rather than a field, so onViewInflated can read it back
     * from getArguments().
     */
    public static ToolBarFragment newInstance(int type) {
        ToolBarFragment fragment = new ToolBarFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // titleBar makes ImmersionBar pad the toolbar below the status bar; the status-bar text
        // stays light.
        ImmersionBar.with(this)
                .titleBar(R.id.fragment_toolbar)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_toolbar;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Background colour that is passed to every child page this fragment creates.
        backgroundColor = ContextCompat.getColor(getActivity(), R.color.xz_bg);
        ConfigureEntity entity = AppConfigManager.getInstance().getConfigEntity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to TYPE_IMAGE; with no arguments at all the field keeps its
            // default 0, which is also TYPE_IMAGE.
            type = bundle.getInt("type", TYPE_IMAGE);
        }
        if (view != null) {
            toolbar = view.findViewById(R.id.fragment_toolbar);
            centerImage = view.findViewById(R.id.fragment_toolbar_center_iv);
            magicIndicator = view.findViewById(R.id.fragment_toolbar_magic_indicator);
            container = view.findViewById(R.id.fragment_toolbar_container);
            viewPager = view.findViewById(R.id.fragment_toolbar_viewpager);
        }

        // Only the entry for the current type is taken; a type outside 0 to 3 matches no case and
        // leaves both currentEntity and menuList null.
        if (entity != null) {
            switch (type) {
                case TYPE_IMAGE:
                    currentEntity = entity.getImageEntity();
                    break;
                case TYPE_LIVE:
                    currentEntity = entity.getLiveEntity();
                    break;
                case TYPE_ANIMATION:
                    currentEntity = entity.getAnimationEntity();
                    break;
                case TYPE_VIDEO:
                    menuList = entity.getAudioVisualList();
                    break;
            }
        } else {
            // Without a configuration every type gets a built-in entry, so both branches below
            // have data to work with.
            initDefaultMenu();
        }

        // Video mode swaps the title image and container for the tab strip and pager; the other
        // branch does the reverse.
        if (type == TYPE_VIDEO) {
            centerImage.setVisibility(View.GONE);
            magicIndicator.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // 设置颜色
            normalColor = ContextCompat.getColor(getContext(), R.color.unchecked);
            selectedColor = ContextCompat.getColor(getContext(), R.color.white);
            // 初始化tab
            setupTabs();
        } else {
            // This local String hides the int field, which is why the switch below has to use
            // this.type.
            String type = currentEntity.getType();
            centerImage.setVisibility(View.VISIBLE);
            magicIndicator.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            Fragment fragment = null;
            Fragment appFragment = null;
            // 设置标题图片，类型为 APP 时只有动画有内页
            switch (this.type) {
                case TYPE_IMAGE:
                    centerImage.setImageResource(R.mipmap.ic_xcyx);
                    break;
                case TYPE_LIVE:
                    centerImage.setImageResource(R.mipmap.ic_xczb);
                    break;
                case TYPE_ANIMATION:
                    centerImage.setImageResource(R.mipmap.ic_dh);
                    // Built here but only shown when the entry's type is "APP", so animation is
                    // the only type that can show an in-app list.
                    appFragment = NewsListFragment.newInstanceWithType(currentEntity, backgroundColor, 2);
                    break;
            }
            // An entry type other than "WEB" or "APP", or "APP" on the image or live tab, leaves
            // fragment null and showFragment then does nothing.
            if ("WEB".equals(type)) {
                fragment = WebFragment.newInstanceWithShape(currentEntity, backgroundColor, false);
            } else if ("APP".equals(type)) {
                fragment = appFragment;
            }
            showFragment(fragment);
        }
    }

    public final void setupTabs() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is moved to resumed;
        // the others stop at started.
        pagerAdapter = new StarNewsAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, menuList, backgroundColor);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the entry count keeps every page alive while switching tabs. For
        // example, the three default entries are never destroyed.
        viewPager.setOffscreenPageLimit(menuList.size());
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Up to four titles are stretched to share the strip's width; more than four scroll, and
        // the pivot below keeps the selected title near 65% of the width.
        if (menuList.size() <= 4) {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reports zero titles for a null or empty list, so the navigator builds nothing
                // instead of failing.
                return menuList == null || menuList.isEmpty() ? 0 : menuList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null supplies no indicator view, so only the colour and scale of each
                // title mark the selected tab.
                return null;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setMinScale(1f);
                colorTransitionPagerTitleView.setText(menuList.get(index).getTitle());
                // Exactly four titles use 18dip text so they fit in adjust mode; any other count
                // uses 20dip.
                if (menuList.size() == 4) {
                    colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else {
                    colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                }
                colorTransitionPagerTitleView.setNormalColor(normalColor);
                colorTransitionPagerTitleView.setSelectedColor(selectedColor);
                colorTransitionPagerTitleView.setIncludeFontPadding(false);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped title's index moves the pager, and ViewPagerHelper.bind then
                        // reflects the page change back into the strip.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator so the titles
        // animate as pages are swiped.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Reports true when there is no pager yet.
     */
    public boolean isPagerScrollable() {
        if (viewPager != null) {
            return viewPager.getCanScroll();
        }
        return true;
    }

    /**
     * Built-in fallback entries used when no configuration is loaded. The three single-page types
     * become "WEB" entries, so showFragment always gets a WebFragment. TYPE_VIDEO gets three "WEB"
     * tabs.
     */
    public final void initDefaultMenu() {
        currentEntity = new MenuEntity();
        switch (type) {
            case TYPE_IMAGE:
                currentEntity.setType("WEB");
                currentEntity.setUrl("https://app.citynews.example/html/image/110031/list.html");
                currentEntity.setTitle("影像");
                break;
            case TYPE_LIVE:
                currentEntity.setType("WEB");
                currentEntity.setUrl("https://v.citynews.example/html/111106/index.html");
                currentEntity.setTitle("轻直播");
                break;
            case TYPE_ANIMATION:
                currentEntity.setType("WEB");
                currentEntity.setUrl("https://v.citynews.example/html/111106/vlist.shtml");
                currentEntity.setTitle("视听");
                break;
            case TYPE_VIDEO:
                menuList = new ArrayList<>();
                MenuEntity menuEntity = new MenuEntity();
                menuEntity.setUrl("https://v.citynews.example/html/111106/vlist.shtml");
                menuEntity.setTitle("直播");
                menuEntity.setType("WEB");
                menuList.add(menuEntity);
                menuEntity = new MenuEntity();
                menuEntity.setUrl("https://v.citynews.example/html/114677/vlist.shtml");
                menuEntity.setTitle("视频");
                menuEntity.setType("WEB");
                menuList.add(menuEntity);
                menuEntity = new MenuEntity();
                menuEntity.setUrl("https://v.citynews.example/html/114375/vlist.shtml");
                menuEntity.setTitle("MG动画");
                menuEntity.setType("WEB");
                menuList.add(menuEntity);
                break;
        }
    }

    /**
     * Does nothing unless a pager adapter exists, which happens only in video mode, and its
     * current page is a ListAutoPlayFragment. true resumes pending playback on that page and false
     * releases its player.
     */
    public void setAutoPlay(boolean isPlay) {
        if (pagerAdapter == null ||
                pagerAdapter.getCurrentItem() == null ||
                !(pagerAdapter.getCurrentItem() instanceof ListAutoPlayFragment)) {
            return;
        }
        ListAutoPlayFragment fragment = (ListAutoPlayFragment) pagerAdapter.getCurrentItem();
        if (fragment != null) {
            if (isPlay) {
                fragment.resumePending();
            } else {
                fragment.releasePlayer();
            }
        }
    }

    /**
     * A null fragment is ignored. Otherwise the fragment replaces whatever is in the container,
     * and commitAllowingStateLoss lets the commit go through even after the host state has been
     * saved.
     */
    public final void showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_toolbar_container, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Passes the flag to the pager; before the views are found this is a no-op.
     */
    public void setPagerScrollable(boolean can) {
        if (this.viewPager != null) {
            this.viewPager.setCanScroll(can);
        }
    }
}
