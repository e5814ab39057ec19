/*
 * A fragment that shows a paged, pull-to-refresh list of channel items and plays one of them
 * inline through a single shared VideoView. loadData posts page and pagesize to the menu entity's
 * URL, appends the reply to items and passes it to the adapter, and after a refresh plays row 0.
 * playAt moves that one VideoView into the chosen row's player container. A play click, the list
 * coming to rest after a scroll, or onResume choose the row; a row leaving the window, onPause, or
 * the player reaching STATE_IDLE take it away again. playingPosition and pendingPosition hold the
 * current and last-played row, with -1 meaning none.
 */
package cn.pelbedex.xczxapp.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.adapter.ListAutoPlayAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.ShareUtils;
import cn.pelbedex.xczxapp.view.VodControlView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.listener.OnPlayerClickListener;

import okhttp3.Call;
import okhttp3.Response;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.util.StringUtils;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * 列表视频
 */
public class ListAutoPlayFragment extends BaseImmersionFragment2 implements OnPlayerClickListener, OnItemClickListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * shapeColor is first set from a resource and then overwritten by the "shapeColor" argument;
     * secondaryColor is always white and is the second refresh-header color.
     */
    private int shapeColor, secondaryColor;
    private String url;
    public MenuEntity menuEntity;
    /**
     * One-based page number. It is reset to 1 on refresh and incremented before a load-more;
     * showLoadMessage moves it back when a load-more brings nothing or fails.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Stays null until the first reply that carries data, so every reader must handle null.
     */
    private List<ChannelItemEntity> items;
    private ListAutoPlayAdapter adapter;
    /**
     * One player instance reused for every row; it is moved between row containers rather than
     * created per row.
     */
    private VideoView videoView;

    protected StandardVideoController controller;
    protected ErrorView errorView;
    protected CompleteView completeView;
    protected TitleView titleView;

    /**
     * 当前播放视频的位置
     */
    protected int playingPosition = -1;
    /**
     * 上次播放视频的位置
     */
    protected int pendingPosition = -1;

    /**
     * 初始化player
     */
    private void initPlayer() {
        videoView = new VideoView(getActivity());
        // When the player reports STATE_IDLE it is detached from its row, and the row it was
        // playing is kept in pendingPosition so resumePending can restart it later.
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == VideoView.STATE_IDLE) {
                    VideoUtils.removeFromParent(videoView);
                    pendingPosition = playingPosition;
                    playingPosition = -1;
                }
            }
        });
        //创建自定义Controller
        controller = new StandardVideoController(getActivity());
        // Control components are added to the controller in this order: error, complete, title,
        // vod controls, then gestures.
        errorView = new ErrorView(getActivity());
        controller.addControlComponent(errorView);
        completeView = new CompleteView(getActivity());
        controller.addControlComponent(completeView);

        titleView = new TitleView(getActivity());
        controller.addControlComponent(titleView);
        VodControlView vodControlView = new VodControlView(getActivity());
        controller.addControlComponent(vodControlView);
        controller.addControlComponent(new GestureView(getActivity()));
        videoView.setVideoController(controller);
    }

    /**
     * 释放正在的播放器
     */
    public void releasePlayer() {
        // Releases the player, leaves fullscreen and forces portrait orientation. Clearing
        // playingPosition last means the next playAt for the same row is not skipped by its early
        // return; pendingPosition is left as it is.
        videoView.release();
        if (videoView.isFullScreen()) {
            videoView.stopFullScreen();
        }
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        playingPosition = -1;
    }

    /**
     * 恢复上次播放的位置
     */
    public void resumePending() {
        // -1 means no row has been played yet, so there is nothing to restore.
        if (pendingPosition == -1) return;
        playAt(pendingPosition);
    }

    /**
     * The "data" and "shapeColor" keys set here are the ones onViewInflated reads back.
     */
    public static ListAutoPlayFragment newInstance(MenuEntity menuEntity, int shapeColor) {
        ListAutoPlayFragment fragment = new ListAutoPlayFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", menuEntity);
        args.putInt("shapeColor", shapeColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_autoplay;
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        //创建VideoView实例
        initPlayer();
        shapeColor = ContextCompat.getColor(getActivity(), R.color.shape_end_color);
        secondaryColor = ContextCompat.getColor(getActivity(), R.color.white);
        Bundle bundle = getArguments();
        if (bundle != null) {
            menuEntity = bundle.getParcelable("data");
            // Bundle.getInt returns 0 when the key is absent, so a bundle without it replaces the
            // resource color with 0.
            shapeColor = bundle.getInt("shapeColor");
            if (menuEntity != null) {
                // url stays null when no menu entity was passed; loadData still posts to it.
                url = menuEntity.getUrl();
            }
        }
        if (rootView != null) {
            refreshLayout = rootView.findViewById(R.id.fragment_list_autoplay_refresh);
            recyclerView = rootView.findViewById(R.id.fragment_list_autoplay_recycler);
            // A refresh restarts at page 1 and replaces the list; a load-more asks for the next
            // page and appends to it.
            refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    page++;
                    loadData(false);
                }

                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    page = 1;
                    loadData(true);
                }
            });
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // items may still be null here. The list is created on the first non-empty reply and
            // passed on through updateItems.
            adapter = new ListAutoPlayAdapter(items);
            adapter.setPlayClickListener(this);
            adapter.setItemClickListener(this);
            recyclerView.setAdapter(adapter);
            //给RecyclerView添加子View和RecyclerView本身的Attached监听
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    //这里是释放播放器的核心代码
                    FrameLayout container = view.findViewById(R.id.adapter_list_autoplay_item_player_container);
                    View v = container.getChildAt(0);
                    if (v != null && v == videoView && !videoView.isFullScreen()) {
                        releasePlayer();
                    }
                }
            });
            //给RecyclerView添加滚动监听
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        // A player is picked only once scrolling has stopped, not on every scroll
                        // step.
                        case RecyclerView.SCROLL_STATE_IDLE:
                            playMostVisible(recyclerView);
                            break;
                    }
                }

                // With one child on screen, that row is played. Otherwise the first child whose
                // player container is fully visible is played: for a container 300 px high, a
                // visible rect of 0..300 qualifies and 40..300 does not. Each child's tag is cast
                // to VideoHolder.
                private void playMostVisible(RecyclerView recyclerView) {
                    if (recyclerView == null) return;
                    int childCount = recyclerView.getChildCount();
                    if (childCount == 1) {
                        View childAt = recyclerView.getChildAt(0);
                        if (childAt != null) {
                            ListAutoPlayAdapter.VideoHolder holder = (ListAutoPlayAdapter.VideoHolder) childAt.getTag();
                            playAt(holder.position);
                        }
                    } else {
                        //遍历recycler，找到视频view的top和bottom值与之相等的
                        for (int i = 0; i < childCount; i++) {
                            View childAt = recyclerView.getChildAt(i);
                            if (childAt != null) {
                                ListAutoPlayAdapter.VideoHolder holder = (ListAutoPlayAdapter.VideoHolder) childAt.getTag();
                                Rect rect = new Rect();
                                holder.playerContainer.getLocalVisibleRect(rect);
                                int videoHeight = holder.playerContainer.getHeight();
                                if (rect.top == 0 && rect.bottom == videoHeight) {
                                    //找到视频view的top和bottom值与之相等的
                                    playAt(holder.position);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            setRefreshColors(shapeColor);
        }
    }

    @Override
    public void onPlayClick(int position) {
        playAt(position);
    }

    /**
     * 播放视频
     *
     * @param position 列表位置
     */
    private void playAt(int position) {
        // Asking for the row already playing does nothing; any other playing row is released
        // first.
        if (playingPosition == position) return;
        if (playingPosition != -1) {
            releasePlayer();
        }
        ChannelItemEntity itemEntity = items.get(position);
        // The stream URL comes from getDocumentNewsCiteTitle and the title bar text from
        // getDocumentNewsTitle.
        videoView.setUrl(itemEntity.getDocumentNewsCiteTitle());
        titleView.setTitle(itemEntity.getDocumentNewsTitle());
        View itemView = layoutManager.findViewByPosition(position);
        // If the row is not laid out, playback stops here with the URL set but not started, and
        // playingPosition stays -1.
        if (itemView == null) return;
        ListAutoPlayAdapter.VideoHolder holder = (ListAutoPlayAdapter.VideoHolder) itemView.getTag();
        //把列表中预置的PrepareView添加到控制器中
        controller.addControlComponent(holder.prepareView, true);
        // A View can have only one parent, so the player is detached from its previous row before
        // it is added to this one.
        VideoUtils.removeFromParent(videoView);
        holder.playerContainer.addView(videoView, 0);
        //播放之前将VideoView添加到VideoViewManager
        VideoViewManager.instance().add(videoView, "list");
        videoView.start();
        // Set only after start so that the check at the top of this method recognises the row as
        // playing.
        playingPosition = position;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // autoRefresh triggers onRefresh on the listener, which performs the first load.
        page = 1;
        refreshLayout.autoRefresh();
    }

    private void setRefreshColors(int colorPrimary) {
        // When the color is white, the refresh header keeps its default colors.
        if (colorPrimary != ContextCompat.getColor(getActivity(), R.color.white)) {
            refreshLayout.setPrimaryColors(colorPrimary, secondaryColor);
        }
    }

    private void loadData(boolean refresh) {
        Map<String, Object> map = new HashMap<>();
        map.put("pagesize", pageSize);
        map.put("page", page);
        HttpUtils.getInstance().post(url, map, new LoadCallBack<BaseData<List<ChannelItemEntity>>>(getActivity(), false) {

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<ChannelItemEntity>> obj) {
                // The refresh or load-more indicator is finished first in every success case. A
                // refresh turns load-more back on in case an earlier empty page turned it off.
                if (refresh) {
                    refreshLayout.finishRefresh();
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.finishLoadMore();
                }
                if (obj != null) {
                    if ("ok".equals(obj.getCode())) {
                        List<ChannelItemEntity> data = obj.getT();
                        // The new page is appended after the old one, and the adapter gets the old
                        // size as the start of the change. For example, 10 items plus a load-more
                        // of 10 gives lastSize 10 and 20 items; on refresh the list is cleared
                        // first, so lastSize is 0.
                        if (data != null && !data.isEmpty()) {
                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            if (refresh) {
                                items.clear();
                            }
                            int lastSize = items.size();
                            items.addAll(data);
                            if (adapter != null) adapter.updateItems(lastSize, items, refresh);
                            if (refresh) {
                                // Posted so that it runs after the RecyclerView has laid out the
                                // new rows; before that, findViewByPosition(0) returns null and
                                // playAt returns without starting.
                                recyclerView.post(() -> {
                                    playFirst();
                                });
                            }
                            return;
                        } else {
                            // An empty page is taken as the end of the list.
                            showLoadMessage(refresh, "没有更多了！");
                        }
                    } else {
                        showLoadMessage(refresh, obj.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call call, String msg) {
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                showLoadMessage(refresh, "获取数据失败！");
            }

            private void playFirst() {
                // Releasing first clears playingPosition, so playAt(0) is not skipped when row 0
                // was already playing before the refresh.
                if (playingPosition != -1) releasePlayer();
                playAt(0);
            }
        });
    }

    private void showLoadMessage(boolean refresh, String message) {
        // On a failed or empty load-more, the page increment is undone so the same page is asked
        // for again, and load-more is turned off until the next refresh. A refresh leaves page at
        // 1.
        if (!refresh) {
            page--;
            refreshLayout.setEnableLoadMore(false);
        }
        // An empty message, such as a reply with no msg, shows no toast.
        if (!StringUtils.isEmpty(message)) CustomToast.INSTANCE.show(message);
    }

    @Override
    public void onClick(View v, int position) {
        // The share button builds a share entity from the clicked item with item type 1. Any other
        // click opens TikTok2Activity with the item under "data", inside a bundle passed under the
        // key "bundle".
        if (v.getId() == R.id.adapter_list_autoplay_item_share) {
            if (null != items && items.size() > 0) {
                ChannelItemEntity viewedItem = items.get(position);
                ShareEntiy shareEntiy = new ShareEntiy();
                shareEntiy.setShareUrl(viewedItem.getLinkUrl());
                shareEntiy.setShareTitle(viewedItem.getDocumentNewsTitle());
                shareEntiy.setShareContent(viewedItem.getDocumentNewsIntro());
                shareEntiy.setShareImage(viewedItem.getPoster());
                shareEntiy.setSiteId(viewedItem.getSiteId());
                shareEntiy.setChannelId(viewedItem.getChannelId());
                shareEntiy.setDocumentNewsId(viewedItem.getDocumentNewsId());
                shareEntiy.setItemType(1);
                shareEntiy.setObject(null);
                ShareUtils shareUtils = new ShareUtils(getActivity(), shareEntiy);
                shareUtils.show();
            }
        } else {
            if (null != items && items.size() > 0) {
                ChannelItemEntity viewedItem = items.get(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", viewedItem);
                // The item's class loader is set on the bundle so the Parcelable can be read back.
                bundle.setClassLoader(viewedItem.getClass().getClassLoader());
                navigateToWithKey(TikTok2Activity.class, bundle, "bundle");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released whenever the fragment pauses; onResume then restarts
        // pendingPosition, which the STATE_IDLE listener sets.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePending();
    }
}
