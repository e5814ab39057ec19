/*
 * Shows a vertically swiped, full-screen video feed in which one shared VideoView is moved into
 * the page holder that is selected and started there. initView reads the launch bundle, builds the
 * pager and player, then starts a refresh that calls loadData. Fetched entries fill the items list
 * that the adapter displays, and playPosition plays the page at currentPosition. When fromType is
 * 2 the feed holds only the passed-in item, with pull-to-refresh turned off and no paging.
 * Otherwise a page-change callback drives preloading through the PageHelper and requests the next
 * page, with lastId as the cursor, once the last item is reached; lifecycle methods pause, resume
 * and release the player.
 */
package cn.pelbedex.xczxapp.activity.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.adapter.Tiktok2Adapter;
import cn.pelbedex.xczxapp.controller.TikTokController;
import cn.pelbedex.xczxapp.db.DaoManager;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.holder.TikTok2Holder;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.MyHeader;

import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.umeng.socialize.UMShareAPI;

import cn.pelbedex.xczxapp.cache.ActivityHelper;
import cn.pelbedex.xczxapp.cache.PageHelper;

import app.util.LogUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

public class TikTok2Activity extends BaseActivity {
    public ImageView backButton;
    public MyTextView keywordView;
    public SmartRefreshLayout refreshLayout;
    public ViewPager2 viewPager;
    public PageHelper proxyCache;
    public RecyclerView recyclerView;
    public VideoView videoView;
    public TikTokController controller;
    public Tiktok2Adapter adapter;
    /**
     * Shared with the adapter through setItems. Later pages are appended to this same list and
     * reported with notifyItemRangeInserted, so it must not be replaced after the first load.
     */
    public List<ChannelItemEntity> items;

    public ChannelItemEntity item;//当前视频实体类
    /**
     * Read from the bundle. A value of 1 selects the realtop endpoint, 2 selects single-item mode
     * with no network request, and any other value selects the list endpoint.
     */
    public int fromType;
    /**
     * True while a paged request is in flight. The scroll callback checks it so a second load-more
     * is not sent before the first one answers.
     */
    public boolean loading = false;
    public int page = 1;
    public int pageSize = 10;//每页条数
    /**
     * Also gates pull-to-refresh, which canRefresh allows only when this is 0 or less.
     */
    public int currentPosition;//记录当前正在播放视频的位置
    public int total;//总条数
    /**
     * Page count reported by the server. A value of 1 makes reaching the last item show a "no
     * more" toast instead of loading again.
     */
    public int totalPages = 0;
    /**
     * Sent as after_id. Every non-null response overwrites it, and a refresh resets it to
     * documentNewsId.
     */
    public int lastId;//上一页 lastId
    /**
     * Together with channelId and documentNewsId, these are defaults used only when the bundle
     * carries no item; otherwise initView overwrites them.
     */
    public int siteId = 15;
    public int channelId = 112249;
    public int documentNewsId = 0;
    public String keyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_tiktok2;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.tiktok2_toolbar)
                .statusBarColor(android.R.color.transparent)
                .navigationBarColor(android.R.color.black)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void initView() {
        super.initView();
        // If the bundle is missing, the defaults stay in place: fromType 0, item null and keyword
        // empty.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            fromType = bundle.getInt("fromType", 0);
            item = bundle.getParcelable("data");
            keyword = bundle.getString("keyWord", "");
            if (item != null) {
                siteId = item.getSiteId();
                channelId = item.getChannelId();
                documentNewsId = item.getDocumentNewsId();
            }
        }
        backButton = (ImageView) findViewById(R.id.tiktok2_back);
        keywordView = (MyTextView) findViewById(R.id.tiktok2_keyword);
        // For example, keyword "cat" shows "#cat". An empty keyword leaves the view's layout text
        // untouched.
        if (!StringUtils.isEmpty(keyword)) keywordView.setText("#" + keyword);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.tiktok2_refresh);
        viewPager = (ViewPager2) findViewById(R.id.tiktok2_viewpager);

        // Obtained before initViewPager, because the page callback registered there calls into it.
        proxyCache = PageHelper.getInstance(this);

        // Must run before the refresh starts. It also captures recyclerView, which playPosition
        // scans.
        initViewPager();
        initVideoView();

        backButton.setOnClickListener(this);
        refreshLayout.setRefreshHeader(new MyHeader(this));
        // Pull-to-refresh works only on the first page. Load-more is never allowed here because
        // later pages are requested from the pager's idle callback instead.
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View view) {
                return currentPosition <= 0;
            }

            @Override
            public boolean canLoadMore(View view) {
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh restarts the cursor from the opening document, and loadData(true) adds
                // after_id_include=1 to the request.
                lastId = documentNewsId;
                loadData(true);
            }
        });
        // autoRefresh fires onRefresh, which makes the first call to loadData(true).
        refreshLayout.autoRefresh();
    }

    public final void loadData(boolean isRefresh) {
        if (fromType == 2) {
            if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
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
            // Posted so that playPosition runs after the pager has laid out its page views.
            // playPosition only finds holders among the children already attached, so running it
            // now would match none.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    playPosition(0);
                }
            });
        } else {
            loading = true;
            Map<String, Object> mapParam = new HashMap<>();
            mapParam.put("siteid", siteId);
            mapParam.put("ChannelId", channelId);
            mapParam.put("after_id", lastId);
            mapParam.put("pagesize", pageSize);
            mapParam.put("fix_poster", 1);
            mapParam.put("keyword", keyword);
            // Only a refresh sends this flag; paging requests leave it out.
            if (isRefresh) mapParam.put("after_id_include", 1);

            String url;
            if (fromType == 1) {
                url = "https://api.example/ugc/uc/doc/realtop";
            } else {
                url = "https://api.example/ugc/uc/doc/list";
            }
            // Used only for the log line below, and it omits pagesize and fix_poster.
            String sampleParam = url + "?siteid=" + siteId + "&ChannelId=" + channelId + "&after_id=" + lastId + "&keyword=" + keyword;
            if (isRefresh) {
                sampleParam = sampleParam + "&after_id_include=1";
            }
            LogUtils.logError("--------tiktok2 getData------------" + sampleParam);
            HttpUtils.getInstance().postNocache(url, mapParam,
                    new LoadCallBack<BaseData<List<ChannelItemEntity>>>(this, false) {
                        @Override
                        public void onFailure(Call call, String errorMsg) {
                            // Each callback first stops the refresh animation, so the spinner ends
                            // whether or not data arrived.
                            if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
                                refreshLayout.finishRefresh();
                            }
                            loading = false;
                            showFailureToast();
                        }

                        @Override
                        public void onSuccess(Call call, Response response, BaseData<List<ChannelItemEntity>> data) {
                            if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
                                refreshLayout.finishRefresh();
                            }
                            if (data != null) {
                                // Updated from any non-null response, even one whose code is not
                                // "ok".
                                lastId = data.getLastId();
                                // New items are applied only when the code is "ok", total is above
                                // zero and the list is non-empty. Every other outcome goes to
                                // showFailureToast, which stays silent when items are already
                                // shown.
                                if ("ok".equals(data.getCode())) {
                                    total = data.getTotal();
                                    if (total > 0) {
                                        totalPages = data.getPages();
                                        List<ChannelItemEntity> list = data.getT();
                                        if (list != null && list.size() > 0) {
                                            if (isRefresh) {
                                                if (items == null) {
                                                    items = new ArrayList<>();
                                                }
                                                items.clear();
                                                items.addAll(list);
                                                if (adapter != null) {
                                                    adapter.setItems(items);
                                                }
                                                // A refresh always restarts playback at the first
                                                // item, even if a different page was visible before.
                                                currentPosition = 0;
                                                viewPager.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        playPosition(currentPosition);
                                                    }
                                                });
                                            } else {
                                                // Appending keeps existing positions. For example,
                                                // with 10 items and 10 new ones,
                                                // notifyItemRangeInserted(10, 10) adds positions 10
                                                // to 19 without rebinding the page that is playing.
                                                int size = items.size();
                                                items.addAll(list);
                                                if (adapter != null) {
                                                    adapter.notifyItemRangeInserted(size, list.size());
                                                }
                                            }
                                        } else {
                                            showFailureToast();
                                        }
                                    } else {
                                        showFailureToast();
                                    }
                                } else {
                                    showFailureToast();
                                }
                            } else {
                                showFailureToast();
                            }
                            // Cleared after every branch so that the next arrival at the end of
                            // the list can load again.
                            loading = false;
                        }
                    }
            );
        }
    }

    /**
     * A single player is reused for all pages. Looping repeats each video until the user swipes,
     * and the controller is attached once while playPosition adds each page's control component.
     */
    public final void initVideoView() {
        videoView = new VideoView(this);
        videoView.setLooping(true);
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
        controller = new TikTokController(this);
        videoView.setVideoController(controller);
    }

    public final void initViewPager() {
        // items may still be null here; the data arrives later through setItems.
        adapter = new Tiktok2Adapter(this, items, keyword);
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (fromType == 2) {
            // Single-item mode keeps one offscreen page. The feed keeps four neighbouring pages
            // alive and is the only mode that registers the page callback.
            viewPager.setOffscreenPageLimit(1);
        } else {
            viewPager.setOffscreenPageLimit(4);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                // Captured when a drag begins; onPageScrolled compares positions against it to set
                // isReverse.
                public int lastPage;//记录上一次滑动的页面
                public boolean isReverse;//是否向前一页滑动

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        lastPage = viewPager.getCurrentItem();
                    }
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        // 停止滑动后恢复预加载
                        proxyCache.resumePreload(currentPosition, isReverse);

                        if (items == null || items.isEmpty()) return;
                        int size = items.size();

                        // 滑到最后一条时加载下一页
                        if (currentPosition == size - 1 && !loading) {
                            // With keyword "cat" the toast reads "#cat没有更多了!"; with no keyword the
                            // prefix is empty.
                            if (totalPages == 1) {
                                String prefix = "";
                                if (!StringUtils.isEmpty(keyword)) {
                                    prefix = "#" + keyword;
                                }
                                CustomToast.INSTANCE.show(prefix + "没有更多了!");
                            } else {
                                loadData(false);
                            }
                        }
                    } else {
                        // 滑动过程中暂停预加载
                        proxyCache.pausePreload(currentPosition, isReverse);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    // The direction changes only once the reported position differs from the drag
                    // start. A lower position means the user is swiping back toward earlier items.
                    if (position == lastPage) return;
                    if (position < lastPage) {
                        isReverse = true;
                    } else {
                        isReverse = false;
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Selecting the page that is already playing, such as page 0 right after a
                    // refresh has played it, is ignored so the video does not restart.
                    if (position == currentPosition) return;
                    playPosition(position);
                }
            });
        }

        // The first child of a ViewPager2 is its internal RecyclerView. It is kept so playPosition
        // can walk the attached page views.
        recyclerView = (RecyclerView) viewPager.getChildAt(0);
    }

    /**
     * Shown only when the feed is empty. A failed load-more leaves the current videos playing
     * without any message.
     */
    public final void showFailureToast() {
        if (items == null || items.isEmpty()) {
            CustomToast.INSTANCE.show("数据获取失败!");
        }
    }

    /**
     * Scans the attached page views for the holder whose position matches. If that page is not
     * attached yet, nothing plays and currentPosition stays unchanged.
     */
    public final void playPosition(int position) {
        int count = recyclerView.getChildCount();
        for (int j = 0; j < count; j++) {
            View view = recyclerView.getChildAt(j);
            TikTok2Holder viewHolder = (TikTok2Holder) view.getTag();
            if (viewHolder.position == position) {
                // The player is stopped and detached from its previous page before being re-added.
                // A view that still has a parent cannot be added to another container.
                videoView.release();
                VideoUtils.removeViewFromParent(videoView);

                ChannelItemEntity channelItemEntity = items.get(position);
                String playVideoUri = channelItemEntity.getDocumentNewsCiteTitle();
                if (!StringUtils.isEmpty(playVideoUri)) {
                    playVideoUri = playVideoUri.trim();
                }
                if (fromType != 2) {
                    //得到缓存代理
                    playVideoUri = proxyCache.getPlayUrl(channelItemEntity.getDocumentNewsCiteTitle());
                }
                videoView.setUrl(playVideoUri);
                controller.addControlComponent(viewHolder.tikTokView, true);
                // Inserted at index 0 so the video sits beneath the page's other children, which
                // stay drawn on top.
                viewHolder.container.addView(videoView, 0);
                videoView.start();
                // Set only once playback starts, so onPageSelected and canRefresh see the page
                // that is actually playing.
                currentPosition = position;
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        BaseVideoView videoView = this.videoView;
        // The player handles the back press first. The activity closes only when the player does
        // not consume it.
        if (videoView != null && !videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides resetting page, this removes all preload tasks, releases the player and closes
        // the shared database and share resources as the activity ends.
        page = 1;
        if (proxyCache != null) {
            proxyCache.removeAllPreloadTasks();
            ActivityHelper.release(this);
        }
        if (videoView != null) videoView.release();
        DaoManager.getInstance().closeConnection();
        UMShareAPI.get(this).release();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Together with onStop, this resumes the player when the activity becomes visible again
        // and pauses it when hidden, keeping the current URL and position.
        if (videoView != null) videoView.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        int id = v.getId();
        // The back button was routed here by the click listener registered in initView.
        if (id == R.id.tiktok2_back) {
            finish();
        }

    }
}
