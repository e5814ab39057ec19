/*
 * Shows a vertically paged, full-screen video feed in which a single looping VideoView is moved
 * onto whichever page is selected. initView reads the optional passed item, builds the pager and
 * player, then auto-refreshes, which calls loadData(true); the server response replaces the list,
 * and reaching the last page calls loadData(false) to append. When opened with fromCenter, only
 * the passed item is shown, and refresh and paging are turned off. The activity's position, items,
 * loading and pageHelper are shared between the pager listener, the request callbacks and
 * startPlayback.
 */
package cn.pelbedex.xczxapp.activity.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.adapter.TiktokAdapter;
import cn.pelbedex.xczxapp.controller.TikTokController;
import cn.pelbedex.xczxapp.db.DaoManager;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.MyHeader;
import cn.pelbedex.xczxapp.view.VerticalViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.umeng.socialize.UMShareAPI;

import cn.pelbedex.xczxapp.cache.ActivityHelper;
import cn.pelbedex.xczxapp.cache.PageHelper;

import cn.pelbedex.xczxapp.holder.TikTok2Holder;

import app.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 仿抖音demo
 */
public class TikTokActivity extends BaseActivity {
    public ImageView backButton;
    public SmartRefreshLayout refreshLayout;
    public VerticalViewPager viewPager;

    public VideoView videoView;
    public TikTokController controller;
    public TiktokAdapter adapter;
    public int position;
    public PageHelper pageHelper;
    public List<ChannelItemEntity> items;
    public boolean loading = false;
    public int page = 1;
    public int pageSize = 10;
    public int lastId = 0;
    public int total;
    public int siteId = 15;
    public int channelId = 112249;
    public boolean fromCenter;
    public ChannelItemEntity item;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tiktok;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pads the toolbar below a transparent status bar and uses light status-bar text over the
        // video.
        ImmersionBar.with(this)
                .titleBar(R.id.tiktok_toolbar)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void initView() {
        super.initView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromCenter = bundle.getBoolean("fromCenter", false);
            item = bundle.getParcelable("data");
            if (item != null) {
                siteId = item.getSiteId();
                channelId = item.getChannelId();
                lastId = item.getDocumentNewsId();
            }
        }
        backButton = findViewById(R.id.tiktok_back);
        refreshLayout = findViewById(R.id.tiktok_refresh);
        viewPager = findViewById(R.id.tiktok_viewpager);

        initViewPager();
        initVideoView();

        backButton.setOnClickListener(this);

        refreshLayout.setRefreshHeader(new MyHeader(this));
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View v) {
                return position <= 0;
            }

            @Override
            public boolean canLoadMore(View v) {
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * With fromCenter, the list becomes just the passed item, played at index 0. Otherwise it
     * posts a page request: reload replaces the list and restarts at index 0, while a non-reload
     * appends the result after the existing items.
     */
    public final void loadData(boolean reload) {
        if (fromCenter) {
            // finishRefresh ends the spinner started by autoRefresh; disabling refresh afterwards
            // keeps the single-item view from being pulled again.
            if (null != refreshLayout && refreshLayout.getState() == RefreshState.Refreshing) {
                refreshLayout.finishRefresh();
            }
            refreshLayout.setEnableRefresh(false);

            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            items.add(item);
            if (adapter != null) {
                adapter.setItems(items);
            }
            startPlayback(0);
            return;
        }

        // Cleared in both callbacks; the pager listener checks it so a second next-page request is
        // not sent while one is pending.
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("siteid", siteId);
        params.put("ChannelId", channelId);
        // lastId starts as the passed item's document id, and each response replaces it, so it
        // acts as the cursor for the next page. Only the first page starts at the cursor's own
        // document; a next page starts after the last one shown. A reload starts again from the
        // passed item's document id.
        params.put("after_id", reload ? (item != null ? item.getDocumentNewsId() : 0) : lastId);
        params.put("pagesize", pageSize);
        // Sent only on reload, so a next-page request omits the flag.
        if (reload) params.put("after_id_include", 1);

        System.currentTimeMillis();
        HttpUtils.getInstance().postNocache("https://api.example/ugc/uc/doc/list", params, new LoadCallBack<BaseData<List<ChannelItemEntity>>>(this, false) {
            @Override
            public void onFailure(Call call, String error) {
                if (null != refreshLayout && refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                loading = false;
                checkEmpty();
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<ChannelItemEntity>> base) {
                if (null != refreshLayout && refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (base != null) {
                    // The cursor is taken from any non-null response, even one whose code is not
                    // "ok".
                    lastId = base.getLastId();
                    if ("ok".equals(base.getCode())) {
                        // Compared with items.size() in the pager listener: with total 25 and 25
                        // items loaded, scrolling to the last page shows the no-more toast instead
                        // of requesting.
                        total = base.getTotal();
                        List<ChannelItemEntity> result = base.getT();
                        if (result != null && result.size() > 0) {
                            if (reload) {
                                if (items == null) {
                                    items = new ArrayList<>();
                                }
                                items.clear();
                                // pageHelper is first obtained here, so in feed mode the preload
                                // calls and getPlayUrl depend on a successful reload having
                                // happened first.
                                pageHelper = PageHelper.getInstance(TikTokActivity.this);
                                position = 0;
                                viewPager.setCurrentItem(position);
                                // Posted so it runs after the new items below reach the adapter;
                                // startPlayback only acts on a page whose view is already a child
                                // of the pager.
                                viewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startPlayback(position);
                                    }
                                });
                            }
                            // On a non-reload the new page is appended after the items already
                            // shown, so earlier pages keep their indexes.
                            items.addAll(result);
                            if (adapter != null) {
                                adapter.setItems(items);
                            }
                        } else {
                            // An empty page or an error code only warns when nothing is shown at
                            // all, since checkEmpty stays silent while items remain.
                            checkEmpty();
                        }
                    } else {
                        checkEmpty();
                    }
                } else {
                    checkEmpty();
                }
                loading = false;
            }
        });
    }

    /**
     * 视频播放器
     */
    public final void initVideoView() {
        // One player for the whole activity; startPlayback detaches it from the previous page and
        // attaches it to the next, and setLooping restarts each clip at its end.
        videoView = new VideoView(this);
        videoView.setLooping(true);
        //创建控制器, 显示控制条
        controller = new TikTokController(this);
        //设置控制器
        videoView.setVideoController(controller);
    }

    /**
     * 初始化viewPager
     */
    public final void initViewPager() {
        // items is still null here; the list reaches the adapter later through setItems.
        adapter = new TiktokAdapter(this, items);
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // In single-item mode no page listener is set, so preloading and paging never run.
        if (fromCenter) {
            viewPager.setOffscreenPageLimit(1);
        } else {
            // Keeps up to four pages on each side built, so more holders are children of the pager
            // for startPlayback to find.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                private boolean reverseDrag;
                private int dragPos;

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    LogUtils.logError("-----------onPageScrollStateChanged--------------" + state);
                    // State 1 is the dragging state; the page under the finger when the drag
                    // starts becomes the reference for reverseDrag.
                    if (state == 1) {
                        dragPos = viewPager.getCurrentItem();
                    }
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        pageHelper.resumePreload(position, reverseDrag);
                        int size = items.size();
                        // Uses the activity's position, not a page argument: when the playing page
                        // is the last loaded one, it fetches the next page unless the server total
                        // is already reached.
                        if (position == (size - 1) && !loading) {
                            if (size == total) {
                                CustomToast.INSTANCE.show("没有更多了!");
                            } else {
                                loadData(false);
                            }
                        }
                    } else {
                        // Any non-idle state (dragging or settling) pauses preloading until the
                        // pager rests.
                        pageHelper.pausePreload(position, reverseDrag);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    // From dragPos 3, dragging back reports position 2, so reverseDrag becomes
                    // true; dragging forward reports 3 until the next page passes, then 4 gives
                    // false.
                    if (position == dragPos) {
                        return;
                    }
                    reverseDrag = position < dragPos;
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Skips the page already playing, so the player is not restarted when the same
                    // page is selected again.
                    if (position == TikTokActivity.this.position) {
                        return;
                    }
                    startPlayback(position);
                }
            });
        }
    }

    public final void checkEmpty() {
        // Only an empty list warns, so a failed next-page request leaves the shown videos without
        // a message.
        if (items == null || items.isEmpty()) {
            CustomToast.INSTANCE.show("数据获取失败!");
        }
    }

    /**
     * 播发视频
     * @param position int
     */
    public final void startPlayback(int position) {
        // Searches only the pages currently attached to the pager; if none has a holder with this
        // index, nothing plays and this.position keeps its old value.
        int first = viewPager.getChildCount();
        for (int i = 0; i < first; i++) {
            TikTok2Holder holder = (TikTok2Holder) viewPager.getChildAt(i).getTag();
            if (holder.position == position) {
                // Stops the previous clip and detaches the shared player before it is added to the
                // new holder's container.
                videoView.release();
                VideoUtils.removeFromParent(videoView);
                ChannelItemEntity entity = items.get(position);
                String happyPlayUrl = entity.getDocumentNewsCiteTitle();
                if (!fromCenter) {
                    // In feed mode the URL stored in the item goes through pageHelper, which
                    // returns the address actually played.
                    happyPlayUrl = pageHelper.getPlayUrl(entity.getDocumentNewsCiteTitle());
                }
                videoView.setUrl(happyPlayUrl);

                //把列表中预置的PrepareView添加到控制器中，注意isPrivate此处只能为true。
                controller.addControlComponent(holder.tikTokView, true);
                // Index 0 puts the player beneath the container's other children, which stay on
                // top.
                holder.container.addView(videoView, 0);

                videoView.start();
                this.position = position;
                break;
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        if (v.getId() == R.id.tiktok_back) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != videoView) {
            videoView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != videoView) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown only when pageHelper exists, which happens only after a feed reload has
        // succeeded; single-item mode never creates it.
        page = 1;
        if (null != pageHelper) {
            pageHelper.removeAllPreloadTasks();
            ActivityHelper.release(this);
        }
        if (null != videoView) {
            videoView.release();
        }
        //释放数据库资源
        DaoManager.getInstance().closeConnection();
        //释放分享
        UMShareAPI.get(this).release();
    }
}
