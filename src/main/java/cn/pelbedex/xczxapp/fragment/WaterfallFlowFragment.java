/*
 * Shows a two-column staggered list of channel items that is loaded page by page from an API with
 * an after-id cursor. Arguments supply a MenuEntity and a gradient colour; onViewInflated reads
 * them, sets up the list and wires pull-to-refresh and load-more. refreshData resets the cursor,
 * loadMoreData continues from the lastId returned by the previous response, and both go through
 * fetchData, which merges results into itemList and passes them to the adapter. Tapping an item
 * opens the short-video player or a web detail page, depending on its doc type.
 */
package cn.pelbedex.xczxapp.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.list.WaterfallFlowActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.adapter.WaterfallFlowAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.utils.ShapeHelper;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.StaggeredGridDecoration;

import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.util.LogUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import cn.pelbedex.xczxapp.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 瀑布流片段
 */
public class WaterfallFlowFragment extends BaseImmersionFragment2 {


    public int defaultPage = 1;
    /**
     * Page count from the last response; it is 0 until the first response arrives, and a value of
     * 1 makes load-more stop without a request.
     */
    public int totalPages;
    public int pageSize = 20;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public WaterfallFlowAdapter adapter;
    public List<ChannelItemEntity> itemList;
    public MenuEntity menuEntity;
    /**
     * Cursor sent as after_id; each response overwrites it with the server's last id, so the next
     * load-more continues from there.
     */
    public int lastId;
    // 起始id
    public int initialAfterId = 0;
    public int shapeColor;
    public int shapeEndColor;
    public View shapeView;
    /**
     * Only the first request shows the loading indicator; both callbacks clear this flag.
     */
    public boolean showLoading = true;
    public WaterfallFlowActivity activity;
    public String keyWord = "";
    public int fromType = 0;
    /**
     * Default endpoint, replaced by the entry's URL when a MenuEntity argument is present.
     */
    public String apiUrl = "https://icms3api.citynews.example/ugc//uc/doc/list?siteid=15&ChannelId=112249&DocType=10";

    /**
     * The entity travels as a Parcelable and the colour as an int; onViewInflated reads both back
     * under the same keys.
     */
    public static WaterfallFlowFragment newInstance(MenuEntity entity, int shapeStartColor) {
        WaterfallFlowFragment fragment = new WaterfallFlowFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", entity);
        bundle.putInt("shapeColor", shapeStartColor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_waterfall_flow;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        FragmentActivity activity = getActivity();
        // The host is kept only when it is a WaterfallFlowActivity, so that the top banner can be
        // updated from responses.
        if (activity != null && activity instanceof WaterfallFlowActivity) {
            this.activity = (WaterfallFlowActivity) activity;
        }
        shapeColor = ContextCompat.getColor(getActivity(), R.color.shape_end_color);
        shapeEndColor = ContextCompat.getColor(getActivity(), R.color.white);
        Bundle bundle = getArguments();
        if (bundle != null) {
            menuEntity = bundle.getParcelable("data");
            // Overrides the resource colour; if the key is missing, getInt returns 0, which is not
            // white, so applyShapeColor still draws a gradient.
            shapeColor = bundle.getInt("shapeColor");
            if (menuEntity != null) {
                apiUrl = menuEntity.getUrl();
                keyWord = menuEntity.getKeyWord();
                fromType = menuEntity.getFromType();
                // Becomes the cursor every refresh starts from; without an entity it stays 0.
                initialAfterId = menuEntity.getAfterId();
            }
        }
        refreshLayout = view.findViewById(R.id.fragment_waterfall_flow_refresh);
        shapeView = view.findViewById(R.id.fragment_waterfall_flow_shape_view);
        recyclerView = view.findViewById(R.id.fragment_waterfall_flow_recycler);
        //设置渐变颜色
        applyShapeColor(shapeColor);
        // 设置瀑布流模式
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the manager does not close column gaps by itself; the idle-scroll
        // listener below reassigns spans and redraws the spacing instead.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.addItemDecoration(new StaggeredGridDecoration(ScreenUtils.dp2px(15.0F)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).invalidateSpanAssignments();
                    recyclerView.invalidateItemDecorations();
                }
            }
        });
        // The adapter shares itemList with the fragment; fetchData later passes the filled list
        // through setData.
        adapter = new WaterfallFlowAdapter(getActivity(), itemList, itemClickListener);
        recyclerView.setAdapter(adapter);
        // 下拉刷新与上拉加载
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The first load runs on the lazy-load hook rather than at inflation, and it uses the
        // refresh path so the cursor starts at initialAfterId.
        refreshData();
    }

    /**
     * isRefresh selects which refresh-layout animation is finished and whether itemList is cleared
     * before the new items are appended.
     */
    public final void fetchData(boolean isRefresh) {
        // 传参
        Map<String, Object> params = new HashMap<>();
        params.put("after_id", lastId);
        params.put("keyword", keyWord);
        // Rebuilt only for the log line; the request itself sends the values through params.
        String print = apiUrl + "&after_id=" + lastId + "&keyword=" + keyWord;
        // When fromType is 1, a refresh also asks for the item at the starting id itself, so that
        // item appears first.
        if (fromType == 1 && isRefresh) {
            params.put("after_id_include", 1);
            print += "&after_id_include=1";
        }
        LogUtils.logError("-----------getData------------" + print);
        HttpUtils.getInstance().post(apiUrl, params, new LoadCallBack<BaseData<List<ChannelItemEntity>>>(getActivity(), showLoading) {

            @Override
            public void onFailure(Call call, String msg) {
                // Cleared on failure as well, so retries never show the loading indicator again.
                WaterfallFlowFragment.this.showLoading = false;
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                CustomToast.INSTANCE.show("获取数据失败！");
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<ChannelItemEntity>> data) {
                WaterfallFlowFragment.this.showLoading = false;
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                if (data != null) {
                    String code = data.getCode();
                    // The cursor and page count are updated before the code is checked, so a
                    // non-"ok" reply still moves the cursor.
                    lastId = data.getLastId();
                    totalPages = data.getPages();
                    if ("ok".equals(code)) {
                        if (WaterfallFlowFragment.this.activity != null) {
                            WaterfallFlowFragment.this.activity.updateTopBanner(data.getImage(), data.getDesc());
                        }
                        List<ChannelItemEntity> list = data.getT();
                        // An empty page on refresh shows nothing (the message is null); on
                        // load-more it shows the "no more" toast.
                        if (list == null || list.isEmpty()) {
                            showLoadFeedback(isRefresh, null);
                        } else {
                            if (itemList == null) {
                                itemList = new ArrayList<>();
                            }
                            // A refresh replaces the list; load-more appends. For example, 20
                            // items plus a 20-item page gives 40.
                            if (isRefresh) {
                                itemList.clear();
                            }
                            itemList.addAll(list);
                            if (WaterfallFlowFragment.this.adapter != null) {
                                WaterfallFlowFragment.this.adapter.setData(itemList);
                            }
                        }
                    } else {
                        // Server message for a non-"ok" code; it is shown only on refresh, while
                        // load-more shows the "no more" toast instead.
                        String message = data.getMsg();
                        showLoadFeedback(isRefresh, message);
                    }
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    public final void refreshData() {
        // Restarting from initialAfterId (0 by default) drops the cursor left by earlier load-more
        // calls.
        lastId = initialAfterId;
        fetchData(true);
    }

    /**
     * 加载更多数据
     */
    public final void loadMoreData() {
        // With a single page there is nothing left to fetch, so after one second the load-more
        // animation is ended and "no more" is shown without a request.
        if (totalPages == 1) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishLoadMore();//完成上拉加载
                    showLoadFeedback(false, null);
                }
            }, 1000);
        } else {
            fetchData(false);
        }
    }

    /**
     * The position indexes straight into itemList, which is the same list the adapter shows.
     */
    public ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onClick(View itemView, int position) {
            if (itemList != null && !itemList.isEmpty()) {
                ChannelItemEntity entity = itemList.get(position);
                int docType = entity.getDocType();
                Bundle bundle = new Bundle();
                // Doc type 10 goes to the swipe video player with the keyword and fromType so it
                // can continue the same feed; every other type opens the item's link in a web
                // page.
                if (docType == 10) {
                    // 短视频
                    bundle.putParcelable("data", entity);
                    bundle.putString("keyWord", keyWord);
                    bundle.putInt("fromType",fromType);
                    // Sets the entity's class loader on the bundle so the Parcelable can be read
                    // back after it is nested under the "bundle" key.
                    bundle.setClassLoader(entity.getClass().getClassLoader());
                    navigateToWithKey(TikTok2Activity.class, bundle, "bundle");
                } else {
                    bundle.putString("title", entity.getDocumentNewsTitle());
                    bundle.putString("url", entity.getLinkUrl());
                    navigateTo(WebDetailActivity.class, bundle);
                }
            }
        }
    };

    public void applyShapeColor(int startColor) {
        // A white start colour is skipped, because a white-to-white gradient would look the same
        // as no gradient. Any other colour also tints the refresh header and paints a
        // top-to-bottom gradient ending in shapeEndColor.
        if (startColor != ContextCompat.getColor(getActivity(), R.color.white)) {
            refreshLayout.setPrimaryColors(startColor, shapeEndColor);
            int[] colors = {startColor, shapeEndColor};
            GradientDrawable drawable = ShapeHelper.getInstance().createGradient(colors, GradientDrawable.Orientation.TOP_BOTTOM);
            if (drawable != null) {
                shapeView.setBackground(drawable);
            }
        }
    }

    /**
     * On refresh, a toast appears only when msg is non-empty. On load-more, "no more" is always
     * shown and msg is ignored.
     */
    public final void showLoadFeedback(boolean isRefresh, String msg) {
        if (isRefresh) {
            if (!StringUtils.isEmpty(msg)) {
                CustomToast.INSTANCE.show(msg);
            }
        } else {
            CustomToast.INSTANCE.show("没有更多了！");
        }
    }

    /**
     * fromType 为 1 时使用透明状态栏和深色状态栏字体
     */
    @Override
    public void initImmersionBar() {
        if (fromType == 1) {
            ImmersionBar.with(this)
                    .statusBarColor(android.R.color.transparent)
                    .statusBarDarkFont(true)
                    .init();
        } else {
            super.initImmersionBar();
        }
    }
}
