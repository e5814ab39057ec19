/*
 * Builds the home screen: a pull-to-refresh page with a collapsing app bar, a looping image banner
 * and a swipeable set of menu pages driven by a tab indicator. onViewInflated finds the views and
 * wires the listeners, and onLazyLoad uses those fields, so it expects onViewInflated to have run
 * first. onLazyLoad fills the banner and menu lists, builds the pager and indicator, and 2 s later
 * starts a refresh. The refresh listener waits another 2 s, then playHeaderAnimation ends the
 * refresh, turns pull-to-refresh off 600 ms later and slides the header icon in. The search bar
 * fades in as the app bar collapses, and pauseWebView/resumeWebView forward to the web view of the
 * page now shown.
 */
package cn.pelbedex.xczxapp.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.adapter.NavigationMenuAdapter;
import cn.pelbedex.xczxapp.entity.BannerEntity;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.holder.BannerHolder;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.MyViewPager;
import cn.pelbedex.xczxapp.view.ScaleTransitionPagerTitleView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.util.ScreenUtils;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class HomeFragment extends BaseImmersionFragment2 {

    public SmartRefreshLayout refreshLayout;
    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    public RelativeLayout searchBar;
    public ImageView headerIcon; //头部logo
    public ImageView headerImage; //头部图片
    public ImageView addButton; //添加

    public ConvenientBanner banner; //轮播图
    public MagicIndicator magicIndicator;
    public CommonNavigator commonNavigator;
    public MyViewPager viewPager;

    /**
     * Banner and menu data, rebuilt by initData on each lazy load; menuList sets the pager page
     * count, the offscreen limit and the number of tab titles.
     */
    public List<BannerEntity> bannerList;
    public ArrayList<MenuEntity> menuList;
    public Animation leftInAnimation;
    /**
     * Black and white tab-title colours, resolved once in onViewInflated; selectedColor is also
     * the indicator line colour.
     */
    public int normalColor, selectedColor;
    public NavigationMenuAdapter menuAdapter;
    public FullDialogFragment fullDialogFragment;

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .titleBar(R.id.fragment_home_toolbar)
                .init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
        normalColor = ContextCompat.getColor(getActivity(), R.color.black);
        selectedColor = ContextCompat.getColor(getActivity(), R.color.white);
        refreshLayout = view.findViewById(R.id.fragment_home_smartrefresh);
        appBarLayout = view.findViewById(R.id.fragment_home_app_bar_layout);
        toolbar = view.findViewById(R.id.fragment_home_toolbar);
        banner = view.findViewById(R.id.fragment_home_banner);
        magicIndicator = view.findViewById(R.id.fragment_home_tablayout);
        viewPager = view.findViewById(R.id.fragment_home_viewpager);
        addButton = view.findViewById(R.id.fragment_home_add);
        searchBar = view.findViewById(R.id.fragment_home_search);
        headerIcon = view.findViewById(R.id.fragment_home_header_icon);
        headerImage = view.findViewById(R.id.fragment_home_header);
        // Only pull-to-refresh is used; loading more at the bottom is switched off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Keeps the refresh header showing for 2 s before playHeaderAnimation closes it
                // and shows the header icon.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playHeaderAnimation();
                    }
                }, 2000);
            }
        });
        // The search bar starts invisible and appears only as the app bar collapses.
        searchBar.setAlpha(0);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //verticalOffset这个值为负表示向上滑动的距离
                LogUtils.logError("---------OnOffsetChangedListener---------" + verticalOffset);
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                ScreenUtils.dp2px(50.0F);
                totalScrollRange = appBarLayout.getTotalScrollRange();
                // Fraction of the app bar scrolled away, from 0 when expanded to 1 when fully
                // collapsed; e.g. with a range of 300 px, an offset of -150 gives 0.5.
                float v = Math.abs(verticalOffset * 1.0f) / totalScrollRange;
                searchBar.setAlpha(v);
            }
        });
        addButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        headerIcon.setOnClickListener(this);
        searchBar.setOnClickListener(this);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        initData();
        getArguments();
        // Each BannerEntity is shown by a BannerHolder inflated from item_banner; the banner loops
        // and turns every 3000 ms.
        banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public int getLayoutId() {
                        return R.layout.item_banner;
                    }

                    @Override
                    public Holder createHolder(View view) {
                        return new BannerHolder(view);
                    }
                }, bannerList)
                .setCanLoop(true)
                .startTurning(3000)
                .setPageIndicator(new int[]{R.drawable.shape_indicator_normal, R.drawable.shape_indicator_focus})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        CustomToast.INSTANCE.show("轮播图" + position);
                    }
                });
        // The adapter gets menuList and the normal colour to build one child page per menu entry.
        menuAdapter = new NavigationMenuAdapter(getChildFragmentManager(), 1, menuList, normalColor);
        viewPager.setAdapter(menuAdapter);
        // Keeps every menu page alive off screen; with the six entries from initData, none of them
        // is destroyed while swiping.
        viewPager.setOffscreenPageLimit(menuList.size());
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        // Up to five titles share the bar width evenly; more titles, as with the six here, make
        // the bar scroll, with 0.65 setting where the selected title is held.
        if (menuList.size() <= 5) {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return menuList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(menuList.get(position).getTitle());
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setSelectedColor(selectedColor);
                // Tapping a title moves the pager to that position, and the binding below then
                // updates the indicator.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(selectedColor);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Links pager scrolling and page selection to the indicator so that both stay in step.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Starts the first refresh 2 s after loading; it goes through the same listener as a pull.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 2000);


    }

    public final void initData() {
        // Hard-coded content: five banner entries of image and title, and six menu entries of
        // title and page URL.
        bannerList = new ArrayList<>();
        BannerEntity entity = new BannerEntity();
        entity.setImage("https://res.portal.example/upload/8/document_news/110033/20201029/title_pic1_5f9a77d1d10fb.jpg");
        entity.setTitle("习近平活动报道集");
        bannerList.add(entity);
        BannerEntity entity1 = new BannerEntity();
        entity1.setImage("https://res.portal.example/upload/8/document_news/110033/20210312/title_pic1_604b076eb0dc6.png");
        entity1.setTitle("奋斗百年路 启航新征程");
        bannerList.add(entity1);
        BannerEntity entity2 = new BannerEntity();
        entity2.setImage("https://res.portal.example/upload/8/document_news/110033/20200708/title_pic1_5f05bc2009ce5.jpg");
        entity2.setTitle("学习参考");
        bannerList.add(entity2);
        BannerEntity entity3 = new BannerEntity();
        entity3.setImage("https://res.portal.example/upload/4/document_news/175/20200713/title_pic1_5f0c279c1a605.jpg");
        entity3.setTitle("诗话桥");
        bannerList.add(entity3);
        BannerEntity entity4 = new BannerEntity();
        entity4.setImage("https://res.portal.example/upload/8/document_news/110033/20210312/title_pic1_604b07de8277b.jpg");
        entity4.setTitle("长沙联播");
        bannerList.add(entity4);

        menuList = new ArrayList<>();
        MenuEntity menuEntity1 = new MenuEntity();
        menuEntity1.setTitle("红色");
        menuEntity1.setUrl("https://news.portal.example/xctt/html/110040/list.shtml");
        menuList.add(menuEntity1);
        MenuEntity menuEntity2 = new MenuEntity();
        menuEntity2.setTitle("绿色");
        menuEntity2.setUrl("https://news.portal.example/xctt/html/110187/list.shtml");
        menuList.add(menuEntity2);
        MenuEntity menuEntity3 = new MenuEntity();
        menuEntity3.setTitle("橙色");
        menuEntity3.setUrl("https://news.portal.example/xctt/html/110186/list.shtml");
        menuList.add(menuEntity3);
        MenuEntity menuEntity4 = new MenuEntity();
        menuEntity4.setTitle("黑色");
        menuEntity4.setUrl("https://news.portal.example/xctt/html/110188/list.shtml");
        menuList.add(menuEntity4);
        MenuEntity menuEntity5 = new MenuEntity();
        menuEntity5.setTitle("专题");
        menuEntity5.setUrl("https://news.portal.example//html/175/list_p.html");
        menuList.add(menuEntity5);
        MenuEntity menuEntity6 = new MenuEntity();
        menuEntity6.setTitle("微观");
        menuEntity6.setUrl("https://news.portal.example//html/100131/list_p.html");
        menuList.add(menuEntity6);
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);
        switch (v.getId()) {
            case R.id.fragment_home_header_icon:
            case R.id.fragment_home_header: {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://news.portal.example/zt2020/html/113251/index1.html");
                bundle.putString("title", "学习时刻");
                navigateTo(WebDetailActivity.class, bundle);
            }
            break;
            case R.id.fragment_home_search: {
                // While the search bar is still fully transparent, a tap on it does nothing.
                if (searchBar.getAlpha() != 0) {
                    CustomToast.INSTANCE.show("搜索");
                }
            }
            break;
        }
    }

    /**
     * Starts an automatic refresh, which leads to playHeaderAnimation 2 s later; the null check
     * covers a call made before the views are bound.
     */
    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Pauses media only when the page now shown by the pager is a NestedWebViewFragment; other
     * page types and a missing adapter are ignored.
     */
    public void pauseWebView() {
        if (menuAdapter != null) {
            Object primaryItem = menuAdapter.getPrimaryItem(); //切换的fragment
            if (primaryItem != null && primaryItem instanceof NestedWebViewFragment) {
                NestedWebViewFragment webViewFragment = (NestedWebViewFragment) primaryItem;
                webViewFragment.webView.onPause(); //pause音乐或者视频
            }
        }
    }

    /**
     * Counterpart of pauseWebView: resumes the web view of the page now shown, under the same
     * checks.
     */
    public void resumeWebView() {
        if (menuAdapter != null) {
            Object primaryItem = menuAdapter.getPrimaryItem(); //切换的fragment
            if (primaryItem != null && primaryItem instanceof NestedWebViewFragment) {
                NestedWebViewFragment webViewFragment = (NestedWebViewFragment) primaryItem;
                webViewFragment.webView.onResume(); //resume音乐或者视频
            }
        }
    }

    /**
     * Scales only the alpha channel and keeps the RGB values; e.g. opaque black (alpha 255) with
     * factor 0.5 gives alpha 127, since the cast truncates 127.5.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = (int) (Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Ends the refresh, disables further pulls 600 ms later, and slides the header icon in from
     * the left.
     */
    public void playHeaderAnimation() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            // Refresh is disabled after a delay rather than at once, so the header can finish
            // closing first.
            refreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setEnableRefresh(false);
                }
            }, 600);
        }
        headerIcon.setVisibility(View.VISIBLE);
        // The icon's width is known only after layout, so the animation starts from a one-shot
        // global layout listener.
        headerIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so later layout passes do not restart the slide.
                headerIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = headerIcon.getWidth();
                LogUtils.logError("------width---------" + width);
                // 定义动画的起始位置和结束位置
                float startX = -width;
                float endX = 0;

                // 创建属性动画
                ObjectAnimator animator = ObjectAnimator.ofFloat(headerIcon, "translationX", startX, endX);
                animator.setDuration(500);
                animator.start();
            }
        });
    }

    /**
     * Creates the fragment with the given string stored under the "title" argument key.
     */
    public static HomeFragment newInstance(String data) {
        HomeFragment mListFragment = new HomeFragment();
        Bundle varArgs = new Bundle();
        varArgs.putString("title", data);
        mListFragment.setArguments(varArgs);
        return mListFragment;
    }
}
