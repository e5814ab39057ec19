/*
 * Builds the home news screen: a tall toolbar holding a top advert, a rotating hot-search
 * switcher, a home button and a tab strip, above a pager whose pages come from a configured or
 * built-in menu list. onViewInflated reads the shared app configuration into fields, finds the
 * views and sizes the toolbar. onLazyLoad then uses those fields to load the header image and
 * colour, fill the switcher, and wire the pager, adapter and navigator together. The gradient end
 * colour is shared by the adapter and the shape view, and the header config colour replaces it
 * when it parses. In gray mode, page selection switches toolbar and gradient saturation.
 */
package cn.pelbedex.xczxapp.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.adapter.StarNewsAdapter;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.GrayEntity;
import cn.pelbedex.xczxapp.entity.HomeConfig;
import cn.pelbedex.xczxapp.entity.HotSearch;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.entity.SearchEntity;
import cn.pelbedex.xczxapp.entity.TopAdvEntity;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.GrayscaleHelper;
import cn.pelbedex.xczxapp.utils.ShapeHelper;
import cn.pelbedex.xczxapp.view.MyTextSwitcher;
import cn.pelbedex.xczxapp.view.MyViewPager;
import cn.pelbedex.xczxapp.view.ScaleTransitionPagerTitleView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.immersionbar.ImmersionBar;

import app.util.ScreenUtils;
import app.util.StringUtils;
import app.image.GlideImageLoader;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class StarNewsFragment extends BaseImmersionFragment2 {

    public Toolbar toolbar;
    public LinearLayout centerLayout;
    public RelativeLayout searchLayout;
    public ImageView advImage;
    public MyTextSwitcher searchSwitcher;
    public ImageView homeImage;
    public MagicIndicator indicator;
    public MyViewPager viewPager;
    /**
     * Search page address from the configuration's search entity; it stays null when none is
     * configured, and openSearch passes it on as is.
     */
    public String searchUrl;
    public List<HotSearch> hotSearchList;
    public View shapeView;

    public int statusBarHeight;
    /**
     * Padding given only to the first tab title; it is negative, -200 dp converted to pixels.
     */
    public int searchPadding;//首页
    /**
     * Top colour of the shape view's gradient, also handed to the adapter; it starts from a colour
     * resource and may be replaced by the header config colour.
     */
    public int gradientEndColor;

    public ArrayList<MenuEntity> menuList;//菜单列表
    public HomeConfig homeConfig;
    public TopAdvEntity topAdv;
    public StarNewsAdapter adapter;//适配器
    public int selectedColor;//选中颜色
    public int normalColor;//未选中颜色
    public CommonNavigator navigator;
    /**
     * Gray mode flag from the configuration; only the value 1 turns on the saturation changes, and
     * it stays 0 when no gray entity exists.
     */
    public int grayEnable;

    public StarNewsFragment() {
    }

    public static StarNewsFragment newInstance() {
        StarNewsFragment fragment = new StarNewsFragment();
        return fragment;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar_star_news)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_star_news;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        statusBarHeight = DeviceUtils.getStatusBarHeight(getContext());
        int screenWidth = ScreenUtils.screenWidth;
        searchPadding = ScreenUtils.dp2px(-200.0F);
        gradientEndColor = ContextCompat.getColor(getActivity(), R.color.shape_end_color);
        normalColor = ContextCompat.getColor(getContext(), R.color.white50);
        selectedColor = ContextCompat.getColor(getContext(), R.color.white);

        // Toolbar height is 409/1080 of the screen width minus the status bar, using integer
        // division: a 1080 px wide screen with a 72 px status bar gives 409 - 72 = 337 px, and a
        // 720 px screen with a 60 px bar gives 272 - 60 = 212 px.
        int toolbarHeight = screenWidth * 409 / 1080 - statusBarHeight;
        // Every configured section is optional; a missing part leaves its field null, or
        // grayEnable at 0.
        ConfigureEntity entity = AppConfigManager.getInstance().getConfigEntity();
        if (entity != null) {
            GrayEntity grayEntity = entity.getGrayEntity();
            if (grayEntity != null) {
                grayEnable = grayEntity.getEnable();
            }
            menuList = entity.getHomeMenuList();
            homeConfig = entity.getHomeConfig();
            SearchEntity searchEntity = entity.getSearchEntity();
            if (searchEntity != null) {
                searchUrl = searchEntity.getApi();
                hotSearchList = searchEntity.getHotList();
            }
            topAdv = entity.getTopAdvEntity();
        }
        // The built-in menu list ensures at least one page exists, which onLazyLoad relies on for
        // the adapter and the offscreen page limit.
        if (menuList == null || menuList.isEmpty()) {
            initDefaultMenus();
        }
        // Views are found and listeners set only when a view is passed; onLazyLoad uses these
        // fields without null checks, so it must run after this method has found them.
        if (view != null) {
            toolbar = view.findViewById(R.id.toolbar_star_news);
            VideoUtils.setViewSize(toolbar, screenWidth, toolbarHeight);
            centerLayout = view.findViewById(R.id.toolbar_star_news_center_layout);
            advImage = view.findViewById(R.id.toolbar_star_news_adv_iv);
            searchLayout = view.findViewById(R.id.toolbar_star_news_search_rl);
            searchSwitcher = view.findViewById(R.id.toolbar_star_news_search_switcher);
            homeImage = view.findViewById(R.id.toolbar_star_news_home_iv);
            indicator = view.findViewById(R.id.toolbar_star_news_magic_indicator);
            viewPager = view.findViewById(R.id.star_news_viewpager);
            shapeView = view.findViewById(R.id.fragment_star_news_shape_view);
            // With a known status bar height, the centre row is pushed below it plus 6 dp;
            // otherwise it is centred vertically in its parent.
            if (statusBarHeight > 0) {
                VideoUtils.setMargins(centerLayout, 0, statusBarHeight + ScreenUtils.dp2px(6.0F), 0, 0);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerLayout
                        .getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            // Clicks are routed through this fragment to onSingleClick, which branches on the view
            // id.
            advImage.setOnClickListener(this);
            searchLayout.setOnClickListener(this);
            searchSwitcher.setOnClickListener(this);
            homeImage.setOnClickListener(this);
        }
        // Paints the gradient once with the resource colour, so the shape view has a background
        // before any header config is loaded.
        applyGradientBackground(gradientEndColor);
    }

    /**
     * Replaces the menu list with three fixed entries: one native APP list that also has a scroll
     * API, and two WEB pages.
     */
    public final void initDefaultMenus() {
        menuList = new ArrayList<>();
        MenuEntity entity = new MenuEntity();
        entity.setType("APP");
        entity.setTitle("热点要闻");
        entity.setUrl("https://api.newsportal.example/ugc//uc/doc/listtop?siteid=15&ChannelId=112249,112123&DocType=0");
        entity.setScrollApi("https://api.newsportal.example/ugc//uc/doc/listtop?siteid=15&ChannelId=112249,112123&DocType=0");
        menuList.add(entity);
        entity = new MenuEntity();
        entity.setType("WEB");
        entity.setTitle("政务资讯");
        entity.setUrl("https://release.newsportal.example/matrix.html");
        menuList.add(entity);
        entity = new MenuEntity();
        entity.setType("WEB");
        entity.setTitle("新闻视频");
        entity.setUrl("https://broadcast.newsportal.example/index_m.html");
        menuList.add(entity);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The header image is loaded only when the home config is enabled with value 1; its
        // colour, if set, then overrides the gradient end colour.
        if (homeConfig != null && homeConfig.getEnable() == 1) {
            String url = homeConfig.getImage();
            Glide.with(this).load(url).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The downloaded image becomes the toolbar background, and onLoadCleared
                    // leaves it in place.
                    toolbar.setBackground(resource);
                    if (!StringUtils.isEmpty(homeConfig.getColor())) {
                        try {
                            // Color.parseColor throws IllegalArgumentException for a colour string
                            // it can't read; returning here keeps the previous colour on both the
                            // adapter and the gradient.
                            gradientEndColor = Color.parseColor(homeConfig.getColor());
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        // If this callback runs before the adapter is created further down, the
                        // updated field is passed to the adapter's constructor instead.
                        if (adapter != null) {
                            adapter.setListMode(gradientEndColor);
                        }
                        applyGradientBackground(gradientEndColor);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed image load still applies the configured colour, so only the toolbar
                    // background is skipped.
                    super.onLoadFailed(errorDrawable);
                    if (!StringUtils.isEmpty(homeConfig.getColor())) {
                        try {
                            gradientEndColor = Color.parseColor(homeConfig.getColor());
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        if (adapter != null) {
                            adapter.setListMode(gradientEndColor);
                        }
                        applyGradientBackground(gradientEndColor);
                    }
                }
            });
        }
        // Advert visibility changes only when an advert entity exists: enable value 1 shows it and
        // loads its small image with a placeholder, and any other value hides it.
        if (topAdv != null) {//顶部广告位
            if (topAdv.getEnable() == 1) {
                advImage.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance()
                        .loadImageWithPlaceholder(advImage, topAdv.getImgSmall(),
                                R.mipmap.ic_xjp);
            } else {
                advImage.setVisibility(View.GONE);
            }
        }
        if (hotSearchList != null && !hotSearchList.isEmpty()) {
            searchSwitcher.setData(hotSearchList);
        }
        // Tapping any switcher item opens the same search page, whatever its position.
        searchSwitcher.setIOnClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View item, int position) {
                openSearch();
            }
        });
        // Uses the menu list filled in onViewInflated and the current gradient colour; an
        // offscreen limit equal to the menu count keeps every page alive once it is created.
        adapter = new StarNewsAdapter(getChildFragmentManager(), 1,
                menuList, gradientEndColor);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(menuList.size());
        viewPager.setTransition(false);

        navigator = new CommonNavigator(getActivity());
        navigator.setScrollPivotX(0.65f);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In gray mode the first page gets saturation 0 and every other page gets 1.
                if (grayEnable == 1) {
                    float alpha;
                    if (position == 0) {
                        alpha = 0;
                    } else {
                        alpha = 1;
                    }
                    applyAlpha(alpha);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null or empty list; the tab strip then has no titles.
                if (menuList == null || menuList.isEmpty()) {
                    return 0;
                }
                return menuList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return null;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                // Only tabs after the first get text, a 16 dp size and the normal and selected
                // colours; the first title has no text and only the negative padding.
                if (index != 0) {
                    titleView.setMinScale(1);
                    titleView.setText(menuList.get(index).getTitle());
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    titleView.setNormalColor(normalColor);
                    titleView.setSelectedColor(selectedColor);
                    titleView.setIncludeFontPadding(false);
                } else {
                    titleView.setPadding(searchPadding, searchPadding, 0, searchPadding);
                }
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects its page; the captured index is the title's
                        // position in menuList.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(navigator);
        // Binding makes the indicator follow the pager's scrolling and selection.
        ViewPagerHelper.bind(indicator, viewPager);
        // The pager starts on page 0, so in gray mode the header begins at saturation 0, matching
        // what onPageSelected does for position 0.
        applyAlpha(0);
    }

    /**
     * 应用渐变色视图背景
     */
    public final void applyGradientBackground(int end) {
        // The gradient runs top to bottom from the given colour to the selected colour; if
        // ShapeHelper returns null, the old background stays.
        int[] colors = new int[2];
        colors[0] = end;
        colors[1] = selectedColor;
        GradientDrawable drawable = ShapeHelper.getInstance().createGradient(colors, GradientDrawable.Orientation.TOP_BOTTOM);
        if (drawable != null) {
            shapeView.setBackground(drawable);
        }
    }

    /**
     * 灰色模式开启时设置工具栏和渐变视图的饱和度
     */
    public final void applyAlpha(float alpha) {
        // Does nothing unless gray mode is enabled, so callers can call it unconditionally.
        if (grayEnable == 1) {
            GrayscaleHelper.getInstance().setSaturation(toolbar, alpha);
            GrayscaleHelper.getInstance().setSaturation(shapeView, alpha);
        }
    }

    public boolean isScrollable() {
        // Reports scrollable when the pager has not been found yet.
        if (viewPager != null) {
            return viewPager.getCanScroll();
        }
        return true;
    }

    /**
     * 设置是否可以滚动
     *
     * @param scrollable true or false
     */
    public void setScrollable(boolean scrollable) {
        // The call is silently ignored before the pager has been found.
        if (viewPager != null) {
            viewPager.setCanScroll(scrollable);
        }
    }

    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);
        // The search row and the switcher share one action; the home button jumps back to the
        // first page.
        switch (view.getId()) {
            case R.id.toolbar_star_news_adv_iv:
                openTopAdv();
                break;
            case R.id.toolbar_star_news_search_rl:
            case R.id.toolbar_star_news_search_switcher://搜索
                openSearch();
                break;
            case R.id.toolbar_star_news_home_iv:
                if (viewPager != null) {//返回首页
                    viewPager.setCurrentItem(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开顶部广告
     */
    public final void openTopAdv() {
        // Nothing opens without an advert entity; "blank" is set to true here, while the search
        // page sets "saveHistory" to false instead.
        if (topAdv != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", topAdv.getUrl());
            bundle.putString("title", topAdv.getTitle());
            bundle.putBoolean("blank", true);
            navigateTo(WebDetailActivity.class, bundle);
        }
    }

    public final void openSearch() {
        Bundle bundle = new Bundle();
        // searchUrl can be null when no search entity was configured.
        bundle.putString("url", searchUrl);
        bundle.putString("title", "搜索");
        bundle.putBoolean("saveHistory", false);
        navigateTo(WebDetailActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flipping follows the visible lifecycle, starting on resume and stopping on stop; the
        // null checks cover calls made before the view is found.
        if (searchSwitcher != null) {
            searchSwitcher.startFlipping();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (searchSwitcher != null) {
            searchSwitcher.stopFlipping();
        }
    }
}
