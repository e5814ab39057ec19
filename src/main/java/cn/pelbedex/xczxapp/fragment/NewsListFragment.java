/*
 * Shows a paged news list for one channel, with an optional banner carousel above it.
 * onViewInflated reads the channel settings from the arguments, fills the list from a per-channel
 * cache file, and wires pull-to-refresh and load-more. onLazyLoad then fetches the banner and the
 * first page. reloadNews is the single request path: refresh replaces the list, load more appends
 * to it, and errors go through showLoadError, which rolls the page counter back. Paging uses
 * either a page number or an after-id cursor depending on itemType. List taps and banner taps both
 * open the video activity or the web detail page, chosen by docType.
 */
package cn.pelbedex.xczxapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.adapter.ListBannerAdapter;
import cn.pelbedex.xczxapp.adapter.NewsListAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.GrayEntity;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.GrayscaleHelper;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.view.CustomToast;

import com.ethanhua.skeleton.Skeleton;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ethanhua.skeleton.SkeletonScreen;

import okhttp3.Call;
import okhttp3.Response;

import app.cache.CacheConfig;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import cn.pelbedex.xczxapp.listener.ItemClickListener;

public class NewsListFragment extends BaseImmersionFragment2 {

    /**
     * Computed once in onViewInflated and applied to the banner view there.
     */
    private int bannerHeight;

    private LinearLayout bannerLayout;
    private Banner banner;
    private List<ChannelItemEntity> bannerList;
    private ListBannerAdapter bannerAdapter;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SkeletonScreen skeletonScreen;

    private List<ChannelItemEntity> newsList;
    private NewsListAdapter newsAdapter;

    private MenuEntity menuEntity;
    private String requestUrl, scrollApi;
    /**
     * A value of 2 selects after-id paging and turns caching off. Every other value pages by page
     * number and caches the first page.
     */
    private int itemType;
    private int themeColor;//主题颜色
    private int whiteColor;
    private int grayEnabled;

    /**
     * keyWord and fromType come from the entity and are forwarded to the video activity on taps.
     * initialAfterId is the cursor that every refresh restarts from.
     */
    private String keyWord = "";
    private int fromType = 0;
    private int initialAfterId = 0;

    //数据请求的参数
    private int lastId, afterId, pageSize = 10, pageNumber = 1;

    /**
     * Leaves itemType out, so onViewInflated falls back to 0 and the list pages by number with
     * caching.
     */
    public static NewsListFragment newInstance(MenuEntity menuEntity,int color) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", menuEntity);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    public static NewsListFragment newInstanceWithType(MenuEntity menuEntity,int color,int itemType) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", menuEntity);
        args.putInt("color", color);
        args.putInt("itemType",itemType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        // grayEnabled stays 0 when there is no config or gray entity; only a value of 1 turns
        // grayscale on further down.
        ConfigureEntity configureEntity = AppConfigManager.getInstance().getConfigEntity();
        if (configureEntity != null) {
            GrayEntity grayEntity = configureEntity.getGrayEntity();
            if (grayEntity != null) {
                grayEnabled = grayEntity.getEnable();
            }
        }

        //主题颜色
        themeColor = ContextCompat.getColor(getActivity(), R.color.shape_end_color);
        whiteColor = ContextCompat.getColor(getActivity(), R.color.white);

        Bundle bundle = getArguments();
        if (bundle != null) {
            menuEntity = bundle.getParcelable("data");
            // When arguments are present, "color" replaces the resource default, and getInt gives
            // 0 if the key was absent.
            themeColor = bundle.getInt("color");
            itemType = bundle.getInt("itemType", 0);
            if (menuEntity != null) {
                requestUrl = menuEntity.getUrl();
                scrollApi = menuEntity.getScrollApi();
                keyWord = menuEntity.getKeyWord();
                fromType = menuEntity.getFromType();
                initialAfterId = menuEntity.getAfterId();
            }
        }

        // The banner takes the screen width minus 40dp of margins, at a 250:125 ratio. For
        // example, a width of 1080 px with 40dp = 120 px gives (1080-120)*125/250 = 480.
        // Multiplying before dividing keeps the integer result exact here.
        bannerHeight = (ScreenUtils.screenWidth - ScreenUtils.dp2px(40.0F)) * 125 / 250;

        //读取缓存列表数据，最新列表不缓存
        if (itemType != 2) {
            //读取本地的缓存
            String json = FileUtils.readFileToString(getNewsCachePath());
            if (json != null) {
                Gson gson = new Gson();
                newsList = gson.fromJson(json, new com.google.gson.reflect.TypeToken<ArrayList<ChannelItemEntity>>() {
                }.getType());
            }
        }

        refreshLayout = view.findViewById(R.id.fragment_news_list_refresh);
        // onRefresh restarts from initialAfterId and page 1. onLoadMore moves to the next page
        // before requesting it.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                afterId = initialAfterId;
                pageNumber = 1;
                reloadNews(true);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNumber++;
                reloadNews(false);
            }
        });
        applyThemeColor(themeColor);

        bannerLayout = view.findViewById(R.id.fragment_news_list_banner_layout);
        banner = view.findViewById(R.id.fragment_news_list_banner);
        VideoUtils.setViewSize(banner, ScreenUtils.screenWidth, bannerHeight);

        recyclerView = view.findViewById(R.id.fragment_news_list_recycler);
        //创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        if (newsList == null) {
            newsList = new ArrayList<>();
        }
        newsAdapter = new NewsListAdapter(getActivity(), newsList, itemClickListener, itemType);

        // The skeleton placeholder covers the real adapter until the first refresh answers,
        // whether it succeeds or fails.
        skeletonScreen = Skeleton.bind(recyclerView).adapter(newsAdapter).load(R.layout.item_skeleton_list).color(R.color.gray).shimmer(true).duration(1000).frozen(false).show();

        // Cached items make the placeholder unnecessary, so it is hidden at once.
        if (newsList != null && newsList.size() > 0 && skeletonScreen != null) {
            skeletonScreen.hide();
        }

        //如果是灰色模式
        if (grayEnabled == 1) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                // Grayscale is applied only when this list sits inside a StarNewsFragment, and it
                // covers the whole refresh layout.
                if (parentFragment instanceof StarNewsFragment) {
                    GrayscaleHelper.getInstance().setGrayscale(refreshLayout);
                }
            }
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        loadBanner();
        // Same reset as pull-to-refresh, so the first load and every later refresh send the same
        // starting parameters.
        afterId = initialAfterId;
        pageNumber = 1;
        reloadNews(true);
    }

    private void loadBanner() {
        // Without scrollApi no banner request is made, and bannerLayout keeps whatever visibility
        // the layout gives it.
        if (StringUtils.isNotEmpty(scrollApi)) {
            HttpUtils.getInstance().get(scrollApi, new LoadCallBack<BaseData<List<ChannelItemEntity>>>(getActivity(), false) {
                @Override
                public void onSuccess(Call call, Response response, BaseData<List<ChannelItemEntity>> result) {
                    if (result != null) {
                        String code = result.getCode();
                        if ("ok".equals(code)) {
                            bannerList = result.getT();
                            // The banner is shown only for an "ok" code with at least one item. An
                            // empty list, any other code, or onFailure leaves it as it was.
                            if (bannerList != null && bannerList.size() > 0) {
                                bannerLayout.setVisibility(View.VISIBLE);
                                bannerAdapter = new ListBannerAdapter(bannerList);
                                banner.setAdapter(bannerAdapter);
                                banner.setBannerGalleryEffect(10, 10);
                                //单页面文章点击
                                banner.setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(Object data, int position) {

                                        //点击频率控制
                                        if (isClickAllowed()) {
                                            if (data != null) {
                                                ChannelItemEntity channelItemEntity = (ChannelItemEntity) data;
                                                int docType = channelItemEntity.getDocType();
                                                Bundle bundle = new Bundle();
                                                // Same routing as itemClickListener. docType 10
                                                // opens the video activity with the channel's
                                                // keyWord and fromType; any other docType opens the
                                                // web detail page with the item's title and link.
                                                if (docType == 10) {
                                                    bundle.putParcelable("data", channelItemEntity);
                                                    bundle.putString("keyWord", keyWord);
                                                    bundle.putInt("fromType", fromType);
                                                    // Sets the entity's class loader on the bundle, so
                                                    // the parcelable can be read back out of it on the
                                                    // receiving side.
                                                    bundle.setClassLoader(channelItemEntity.getClass().getClassLoader());
                                                    navigateToWithKey(TikTok2Activity.class, bundle, "bundle");
                                                } else {
                                                    bundle.putString("title", channelItemEntity.getDocumentNewsTitle());
                                                    bundle.putString("url", channelItemEntity.getLinkUrl());
                                                    navigateTo(WebDetailActivity.class, bundle);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, String errMsg) {

                }
            });
        }
    }

    /**
     * @describe 获取列表数据
     * @param isRefresh 是否是刷新的动作
     */
    private void reloadNews(final boolean isRefresh) {
        Map<String, Object> map = new HashMap<>();
        // itemType 2 sends only after_id, never page, and adds after_id_include=1 only on refresh.
        // Every other type sends only page.
        if (itemType == 2) {
            //最新文章以afterId为分页参数
            map.put("after_id", afterId);
            if (isRefresh) {
                map.put("after_id_include", 1);//刷新第一次加载所有
            }
        } else {
            //News数据请求参数,以page为分页参数
            map.put("page", pageNumber);
        }

        HttpUtils.getInstance().post(requestUrl, map, new LoadCallBack<BaseData<List<ChannelItemEntity>>>(getActivity(), false) {

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<ChannelItemEntity>> result) {

                // The spinners end before the result is checked, so they stop even on a null
                // result or an error code. Only a refresh re-enables load more, undoing a disable
                // set earlier by showLoadError.
                if (isRefresh) {
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.finishLoadMore();
                }

                if (result != null) {
                    String code = result.getCode();
                    // afterId is read from any non-null result, before the code check, so the next
                    // load-more continues from the returned last id even after an error code.
                    afterId = result.getLastId();
                    if ("ok".equals(code)) {
                        List<ChannelItemEntity> list = result.getT();
                        if (list != null && !list.isEmpty()) {

                            //缓存数据存储，第一页，并且不是最新（最新文章不进行缓存）
                            if (pageNumber == 1 && itemType != 2) {
                                Gson gson = new Gson();
                                String strJson = gson.toJson(list);
                                if (!StringUtils.isEmpty(strJson)) {
                                    FileUtils.writeStringToFile(getNewsCachePath(), strJson);
                                }
                            }

                            // Refresh clears and refills the same list object; load more appends
                            // to it. The adapter is then given that same list.
                            if (isRefresh) {
                                if (newsList == null) {
                                    newsList = new ArrayList<>();
                                }
                                newsList.clear();
                            }
                            newsList.addAll(list);
                            if (newsAdapter != null) {
                                newsAdapter.updateItems(newsList);
                            }
                        } else {
                            // An empty page is treated as an error, so a load-more rolls its page
                            // back and stops further load-more.
                            showLoadError(isRefresh, "没有更多了！");
                        }
                    } else {
                        String msg = result.getMsg();
                        showLoadError(isRefresh, msg);
                    }
                }
            }

            @Override
            public void onFailure(Call call, String errMsg) {
                // Unlike success, failure skips setEnableLoadMore(true) on refresh.
                if (isRefresh) {
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                showLoadError(isRefresh, "获取数据失败！");
            }
        });
    }

    //设置刷新背景主题颜色
    public void applyThemeColor(int color) {
        if (color != ContextCompat.getColor(getActivity(), R.color.white)) {
            //刷新的颜色设置
            refreshLayout.setPrimaryColors(color, whiteColor);
        }
    }

    /**
     * position indexes newsList directly, so the adapter must show items in the same order as
     * newsList.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(View v, int position) {
            // Taps on a null or empty list are ignored.
            if (newsList != null && !newsList.isEmpty()) {
                ChannelItemEntity channelItemEntity = newsList.get(position);
                //docType:10-微视频
                int docType = channelItemEntity.getDocType();
                Bundle bundle = new Bundle();
                //微视频
                if (docType == 10) {
                    bundle.putParcelable("data", channelItemEntity);
                    bundle.putString("keyWord", keyWord);
                    bundle.putInt("fromType", fromType);
                    bundle.setClassLoader(channelItemEntity.getClass().getClassLoader());
                    navigateToWithKey(TikTok2Activity.class, bundle, "bundle");
                } else {
                    bundle.putString("title", channelItemEntity.getDocumentNewsTitle());
                    bundle.putString("url", channelItemEntity.getLinkUrl());
                    navigateTo(WebDetailActivity.class, bundle);
                }
            }
        }
    };

    // One cache file per channel, keyed by the channel's title.
    private String getNewsCachePath() {
        // String.valueOf turns a missing entity or title into "null", so such channels all share
        // one file. Otherwise the title's hashCode is appended to the base path from CacheConfig.
        return CacheConfig.getInstance().newsListCachePath + "_" + String.valueOf(menuEntity == null ? null : menuEntity.getTitle()).hashCode();
    }

    /**
     * Only load-more errors roll back: pageNumber is decremented and load more is turned off until
     * a successful refresh turns it back on. For example, if page 3 comes back empty, pageNumber
     * returns to 2. A null or empty message shows no toast.
     */
    private void showLoadError(boolean isRefresh, String msg) {
        if (!isRefresh) {
            pageNumber--;
            refreshLayout.setEnableLoadMore(false);
        }
        if (!StringUtils.isEmpty(msg)) {
            CustomToast.INSTANCE.show(msg);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // banner is null until onViewInflated. The carousel is started here and stopped in onStop,
        // following the fragment's visible lifetime.
        if (banner != null) {
            banner.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stop();
        }
    }
}
