/*
 * Builds a home tab screen with a collapsing header, a search box, a sliding tab bar over a view
 * pager, and an optional pull-down advert header. onViewInflated finds the views, sizes the
 * images, reads menu, search, advert and banner settings from the shared AppConfigManager, and
 * wires the refresh and scroll listeners. onLazyLoad then builds the pager and tabs from menuList,
 * which onViewInflated guarantees is non-empty, and starts the image loads. The advert header is
 * shown by driving SmartRefreshLayout's refresh state: openHeader starts a refresh, closeHeader
 * ends it, and the return to the idle state slides the small header icon back in.
 */
package cn.pelbedex.xczxapp.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.adapter.NavigationMenuAdapter;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.HomeConfig;
import cn.pelbedex.xczxapp.entity.HotSearch;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.entity.SearchEntity;
import cn.pelbedex.xczxapp.entity.TopAdvEntity;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.view.MyTextSwitcher;
import cn.pelbedex.xczxapp.view.MyViewPager;
import cn.pelbedex.xczxapp.view.ScaleTransitionPagerTitleView;

import app.image.GlideImageLoader;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

import cn.pelbedex.xczxapp.listener.ClickListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshFooter;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

/**
 * Fields are filled in onViewInflated and read later by onLazyLoad, the click handler and the
 * listeners, so the view references are only usable after inflation.
 */
public class XXiangFragment extends BaseImmersionFragment2 {

    public SmartRefreshLayout smartRefreshLayout;

    public ImageView homeIcon;//返回首页的icon

    public MagicIndicator magicIndicator;

    public CommonNavigator commonNavigator;

    public RelativeLayout searchLayout;

    public MyTextSwitcher textSwitcher;

    public ImageView bannerImage;

    public ImageView headerIcon;

    public ImageView headerImage;

    public MyTextView searchText;

    public MyViewPager viewPager;

    public ArrayList<MenuEntity> menuList;

    public NavigationMenuAdapter menuAdapter;

    public AppBarLayout appBarLayout;

    public Toolbar toolbar;

    /**
     * Tab titles use this one color for both normal and selected state.
     */
    public int textColor;//不变颜色

    /**
     * Passed to the menu adapter and replaced by the banner's configured color once the banner
     * image loads.
     */
    public int themeColor;//变化颜色

    public ConfigureEntity configure;

    public HomeConfig homeConfig;

    public Animation leftInAnimation;

    public SearchEntity searchEntity;

    /**
     * Entries rotated by textSwitcher; stays null when no search settings are configured.
     */
    public List<HotSearch> hotSearchList;

    /**
     * Starts as a built-in address and is overwritten by the configured search API when search
     * settings exist.
     */
    public String searchUrl;

    /**
     * When present with enable equal to 1, turns on the pull-down advert header and its small
     * reopen icon.
     */
    public TopAdvEntity topAdv;



    public static XXiangFragment newInstance() {
        return new XXiangFragment();
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // Binds the toolbar as the title bar so it is padded below the status bar, with light
        // status bar icons over the header.
        ImmersionBar.with(this)
                .titleBar(R.id.fragment_xxiang_toolbar)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xxiang;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Loaded here but not started anywhere in this class.
        leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.fragment_xxiang_smart);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.fragment_xxiang_app_bar_layout);
        toolbar = (Toolbar) view.findViewById(R.id.fragment_xxiang_toolbar);
        bannerImage = (ImageView) view.findViewById(R.id.fragment_xxiang_banner);
        homeIcon = (ImageView) view.findViewById(R.id.fragment_xxiang_home_iv);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.fragment_xxiang_tablayout);
        viewPager = (MyViewPager) view.findViewById(R.id.fragment_xxiang_viewpager);
        searchLayout = (RelativeLayout) view.findViewById(R.id.fragment_xxiang_search);
        textSwitcher = (MyTextSwitcher) view.findViewById(R.id.fragment_xxiang_text_switcher);
        searchText = (MyTextView) view.findViewById(R.id.fragment_xxiang_search_tv);
        headerIcon = (ImageView) view.findViewById(R.id.fragment_xxiang_header_icon);
        headerImage = (ImageView) view.findViewById(R.id.fragment_xxiang_header);

        // Both images span the screen width with fixed aspect ratios, computed in integer
        // arithmetic: on a 1080 px screen the banner is 1080*532/1080 = 532 px high and the header
        // 1080*447/950 = 508 px (482760/950 truncated); on 720 px the banner is 383040/1080 = 354
        // px.
        int bw = ScreenUtils.screenWidth;
        int pxHeight = (int) (bw * 532 / 1080);

        VideoUtils.setSize(headerImage, bw, (int) (bw * 447 / 950));
        VideoUtils.setSize(bannerImage, bw, pxHeight);

        searchUrl = "https://www.portal.example/search.html";
        // Each config part is optional; a missing config or missing part leaves the matching field
        // null and the code below falls back or skips that feature.
        configure = AppConfigManager.getInstance().getConfigEntity();
        if (configure != null) {
            homeConfig = configure.getHomeConfig();
            menuList = configure.getHomeMenuList();
            searchEntity = configure.getSearchEntity();
            if (searchEntity != null) {
                searchUrl = searchEntity.getApi();
                hotSearchList = searchEntity.getHotList();
            }
            topAdv = configure.getTopAdvEntity();
        }
        // Guarantees menuList holds at least one entry, since onLazyLoad calls size() and get() on
        // it without a null check.
        if (menuList == null || menuList.isEmpty()) {
            initDefaultMenu();
        }

        textColor = ContextCompat.getColor(getActivity(), R.color.white);
        themeColor = ContextCompat.getColor(getActivity(), R.color.shape_end_color);
        // Refresh starts disabled so the user cannot pull the header open; it is only switched on
        // briefly by onLazyLoad or the header icon click, and switched off again when the header
        // returns to idle.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnMultiListener(new OnMultiListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Any refresh, whether pulled or started by openHeader, keeps the advert header
                // open for 2 seconds and then closes it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeHeader();
                    }
                }, 2000);
            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int offset, int headerHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int offset, int footerHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int offset, int headerHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean isSuccess) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean isSuccess) {

            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                // From the first state change on, header image clicks go to AdvClickListener
                // instead of this fragment's own handler.
                if (headerImage != null) {
                    headerImage.setOnClickListener(new AdvClickListener());
                }
                // None is the idle state reached after closeHeader; the header is locked again
                // and, if the icon was hidden by a click, it is shown and slid in from its own
                // width off the left edge to 0.
                if (newState == RefreshState.None) {
                    smartRefreshLayout.setEnableRefresh(false);
                    if (headerIcon.getVisibility() == View.GONE) {
                        headerIcon.setVisibility(View.VISIBLE);
                        int width = headerIcon.getWidth();
                        // A view just switched from GONE to VISIBLE may not be measured yet,
                        // giving width 0; in that case the slide waits for the next layout pass
                        // and the listener removes itself so it runs once.
                        if (width > 0) {
                            float[] x = {-width, 0};
                            animateHeaderIcon(x, true);
                        } else {
                            headerIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    headerIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    float[] x = {-headerIcon.getWidth(), 0};
                                    animateHeaderIcon(x, true);
                                }
                            });
                        }
                    }
                }
            }
        });
        // Start fully expanded: the large search box is visible and the compact search text
        // hidden; the offset listener cross-fades them.
        searchText.setAlpha(0);
        searchLayout.setAlpha(1.0f);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //verticalOffset为负值
                //计算当前的滑动距离占可滑动距离的比例，作为搜索框和搜索文字的透明度
                int total = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 (expanded) to minus the scroll range (collapsed);
                // with a range of 300 and an offset of -150, value is 0.5 and both views sit at
                // half opacity.
                float value = Math.abs(verticalOffset * 1.0f) / total;
                searchLayout.setAlpha(1.0f - value);
                searchText.setAlpha(value);
            }
        });
        // All these views route through onSingleClick, which switches on the view id.
        searchText.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        headerIcon.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The adapter gets themeColor as it is at this moment; a later banner color is pushed in
        // through setMenuPosition.
        menuAdapter = new NavigationMenuAdapter(getChildFragmentManager(), 1, menuList, themeColor);
        viewPager.setAdapter(menuAdapter);
        // Keeps every menu page alive instead of recreating pages on swipe; with four entries the
        // limit is 4.
        viewPager.setOffscreenPageLimit(menuList.size());
        viewPager.setCanScroll(true);
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        // Up to four tabs are spread evenly across the width; more than four switch to a
        // scrollable row, with the selected tab scrolled toward 65 percent of the width.
        if (menuList.size() > 4) {
            commonNavigator.setAdjustMode(false);
        } else {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return menuList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                // The first tab is left with no text or styling; page 0 is reached through
                // homeIcon or a tap on the empty first title.
                if (index != 0) {
                    colorTransitionPagerTitleView.setText(menuList.get(index).getTitle());
                    colorTransitionPagerTitleView.setTextSize(22);
                    colorTransitionPagerTitleView.setNormalColor(textColor);
                    colorTransitionPagerTitleView.setSelectedColor(textColor);
                    colorTransitionPagerTitleView.setIncludeFontPadding(false);
                }
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });

                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator object is supplied, so selection is shown only through the title
                // views.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the tab bar and pager in sync in both directions: swipes move the tabs and tab
        // taps set the pager item.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        if (hotSearchList != null && hotSearchList.isEmpty() == false) {
            textSwitcher.setData(hotSearchList);
        }
        // Tapping any rotating hot-search entry opens the same search page; pos is not used.
        textSwitcher.setIOnClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                openSearch();
            }
        });

        // Enables refresh so openHeader can expand the header, loads both advert images with local
        // placeholders, and after 2 seconds opens the header; onRefresh then closes it 2 seconds
        // later, which leads back to the idle state handled in onStateChanged.
        if (topAdv != null && topAdv.getEnable() == 1) {
            smartRefreshLayout.setEnableRefresh(true);
            GlideImageLoader.getInstance().loadImageWithPlaceholder(headerImage, topAdv.getImgBig(), R.mipmap.xxsk);
            GlideImageLoader.getInstance().loadImageWithPlaceholder(headerIcon, topAdv.getImgSmall(), R.mipmap.ic_xxsk);
            smartRefreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openHeader();
                }
            }, 2000);
        }

        if (homeConfig != null && homeConfig.getEnable() == 1) {
            Glide.with(this)
                    .load(homeConfig.getImage())
                    .placeholder(R.mipmap.ic_banner)
                    .error(R.mipmap.ic_banner)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            try {
                                // An unparsable color string throws IllegalArgumentException;
                                // themeColor then keeps its resource value and the adapter is not
                                // updated.
                                themeColor = Color.parseColor(homeConfig.getColor());
                            } catch (IllegalArgumentException e) {
                                return false;
                            }
                            if (menuAdapter != null) {
                                menuAdapter.setMenuPosition(themeColor);
                            }
                            // Returning false lets Glide still place the drawable into bannerImage
                            // itself; this listener only reads the color.
                            return false;
                        }
                    })
                    .into(bannerImage);
        }

    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);
        switch (v.getId()) {
            case R.id.fragment_xxiang_search_tv:
                // Both search controls stay clickable while faded, so each opens search only when
                // it is not fully transparent; at full collapse only the compact text responds, at
                // full expansion only the box.
                if (searchText.getAlpha() != 0) {
                    openSearch();
                }
                break;
            case R.id.fragment_xxiang_search:
                if (searchLayout.getAlpha() != 0) {
                    openSearch();
                }
                break;
            case R.id.fragment_xxiang_header_icon:
                // Refresh must be enabled before autoRefresh can open the header; at the same time
                // the icon slides left by its own width and is set GONE, so onStateChanged can
                // bring it back once the header closes.
                smartRefreshLayout.setEnableRefresh(true);
                openHeader();
                animateHeaderIcon(new float[]{0, -headerIcon.getWidth()}, false);
                break;
            case R.id.fragment_xxiang_home_iv:
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
        }
    }

    /**
     * Opens the advert header by starting a refresh; it only takes effect while refresh is
     * enabled.
     */
    public void openHeader() {
        if (smartRefreshLayout != null) {
            smartRefreshLayout.autoRefresh();
        }
    }

    /**
     * 单独设置透明度
     */
    public int applyAlpha(int color, float alpha) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb((int) (Color.alpha(color) * alpha), red, green, blue);
    }


    /**
     * Ends the refresh so the header collapses, then disables refresh 600 ms later so the user
     * cannot pull it open again; the delay leaves time for the collapse before the lock.
     */
    public void closeHeader() {
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    smartRefreshLayout.setEnableRefresh(false);
                }
            }, 600);
        }
    }

    /**
     * Opens the configured search URL in the web detail screen with a fixed title and history
     * saving turned off.
     */
    public final void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putString("url", searchUrl);
        bundle.putString("title", "搜索");
        bundle.putBoolean("saveHistory", false);
        navigateTo(WebDetailActivity.class, bundle);
    }

    /**
     * Opens the advert's own URL and title in the web detail screen with the blank flag set; does
     * nothing when no advert is configured.
     */
    public final void openTopAdv() {
        if (topAdv != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", topAdv.getUrl());
            bundle.putString("title", topAdv.getTitle());
            bundle.putBoolean("blank", true);
            navigateTo(WebDetailActivity.class, bundle);
        }
    }

    //没有配置菜单时使用的默认菜单
    public final void initDefaultMenu() {
        // Builds four entries: an APP entry with an empty title at index 0, matching the untitled
        // first tab, then three WEB list pages.
        menuList = new ArrayList<>();
        MenuEntity menuEntity = new MenuEntity();
        menuEntity.setTitle("");
        menuEntity.setUrl("https://cmsapi.portal.example/ugc//uc/doc/list?siteid=15&ChannelId=112249&DocType=10");
        menuEntity.setType("APP");
        menuList.add(menuEntity);
        MenuEntity menuEntity0 = new MenuEntity();
        menuEntity0.setTitle("看");
        menuEntity0.setType("WEB");
        menuEntity0.setUrl("https://app.portal.example/html/114061/list.html");
        menuList.add(menuEntity0);
        MenuEntity menuEntity1 = new MenuEntity();
        menuEntity1.setTitle("听");
        menuEntity1.setType("WEB");
        menuEntity1.setUrl("https://app.portal.example/html/114062/list.html");
        menuList.add(menuEntity1);
        MenuEntity menuEntity2 = new MenuEntity();
        menuEntity2.setTitle("玩");
        menuEntity2.setType("WEB");
        menuEntity2.setUrl("https://app.portal.example/html/114063/list.html");
        menuList.add(menuEntity2);
    }

    /**
     * 图标平移动画
     */
    public final void animateHeaderIcon(final float[] x, final boolean open) {
        // Animates translationX from x[0] to x[1] over 300 ms; [-width, 0] slides the icon in from
        // the left and [0, -width] slides it out.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(headerIcon, "translationX", x);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animator != null) {
                    animator.clone();
                }
                // After sliding out the icon is set GONE, which is the condition onStateChanged
                // checks before sliding it back in.
                if (!open) {
                    headerIcon.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Header image click handler installed by onStateChanged that opens the top advert.
     */
    public class AdvClickListener extends ClickListener {

        public AdvClickListener() {
        }

        @Override
        public void click(View v) {
            openTopAdv();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hot-search rotation runs only while the fragment is resumed; the null checks cover calls
        // made before the switcher has been found.
        if (textSwitcher != null) {
            textSwitcher.startFlipping();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (textSwitcher != null) {
            textSwitcher.stopFlipping();
        }
    }
}
