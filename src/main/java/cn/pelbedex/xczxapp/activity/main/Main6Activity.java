/*
 * Runs the home screen: rotating hot-search text, a news marquee showing two headlines per page,
 * and a four-column grid of subscribed channels with an add footer. initViews builds the views and
 * calls loadConfig. loadConfig takes the app configuration from AppConfigManager, or fetches it
 * and caches it to disk. From there, fetchSubscribe picks the subscription ids (from the server
 * when logged in, otherwise from the local store). loadChannelList and applyChannelList then split
 * the channels into selectedItems and hiddenItems, and persistSubscribe writes the resulting order
 * back locally and to the server. Drag reordering, the channel fragment and user-change events all
 * work on those same two lists, while update prompts follow config loading and CheckUpdateEvent.
 */
package cn.pelbedex.xczxapp.activity.main;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.cache.CacheConfig;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.hot.HotListActivity;
import cn.pelbedex.xczxapp.activity.note.NoteListActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.user.MyActivity;
import cn.pelbedex.xczxapp.adapter.Main6GridAdapter;
import cn.pelbedex.xczxapp.adapter.MarqueeAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.GrayEntity;
import cn.pelbedex.xczxapp.entity.GridItemEntity;
import cn.pelbedex.xczxapp.entity.HotSearch;
import cn.pelbedex.xczxapp.entity.SearchEntity;
import cn.pelbedex.xczxapp.entity.UpdateEntity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.fragment.ChannelFragment;
import cn.pelbedex.xczxapp.update.DownloadService;
import cn.pelbedex.xczxapp.update.UpdateDialog;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.AppUtils;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.GrayscaleHelper;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.view.CommonDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.GridDivider;
import cn.pelbedex.xczxapp.view.MyTextSwitcher;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.UMShareAPI;

import cn.pelbedex.xczxapp.event.CheckUpdateEvent;
import cn.pelbedex.xczxapp.event.UserChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.pelbedex.xczxapp.listener.CommonDialogCallback;
import cn.pelbedex.xczxapp.listener.DragListener;
import cn.pelbedex.xczxapp.listener.OnAutoScrollListener;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.listener.OnUpdateFailListener;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtils;
import app.util.LogUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import cn.pelbedex.xczxapp.version.VersionUtils;

/**
 * onViewClick switches on the ids of the views that initViews registers with this activity as
 * their click listener.
 */
public class Main6Activity extends BaseActivity {

    public LinearLayout mainLayout;
    public LinearLayout topLayout;
    public LinearLayout searchLayout;
    public RelativeLayout searchRelativeLayout;
    public ImageView userIcon;
    public MyTextSwitcher searchSwitcher;
    public RecyclerView marqueeRecycler, gridRecycler;
    public ImageView footIcon;
    public MyTextView cleanTextView;

    public boolean loggedIn;//登录
    public boolean needRefresh;//需要刷新

    public int statusBarHeight;
    public static final int REQUEST_CODE = 2000;
    public long lastTime = 0L;

    /**
     * Login tokens copied from the stored or event-supplied UserInfo. gridClickListener puts them
     * into grid URLs in place of the matching placeholders.
     */
    public String userSign, xPanToken, noteToken;
    public UserInfo userInfo;
    public ConfigureEntity config;
    /**
     * selectedItems is what the grid shows, in display order. hiddenItems holds the channels
     * offered for adding but not shown. Both are replaced wholesale by several methods, so any
     * holder of an old list reference can go stale.
     */
    public List<GridItemEntity> selectedItems, hiddenItems;

    public View footerView;
    public CommonDialog commonDialog;
    public ItemTouchHelper itemTouchHelper;
    public ChannelFragment channelFragment;
    public ImageView footerAddView;

    /**
     * A value of 1 turns on grayscale rendering of the whole layout in applyNavigationBar. Any
     * other value leaves colours as they are.
     */
    public int grayEnable;
    public String searchApi;
    /**
     * Comma-separated channel ids, e.g. "3,7,9". These are read from the local store or the server
     * and rewritten by persistSubscribe.
     */
    public String subscribeIds;
    public List<HotSearch> hotSearchList;
    /**
     * scrollList is every marquee headline from the config. pageList is the two-item slice (or one
     * item on an odd last page) currently handed to the marquee adapter.
     */
    public List<HotSearch> scrollList;
    public List<HotSearch> pageList;
    /**
     * Every channel the config offers. applySubscribeIds and loadDefaultChannels build
     * selectedItems and hiddenItems from it.
     */
    public List<GridItemEntity> allItems;
    public UpdateEntity updateEntity;

    public MarqueeAdapter marqueeAdapter;
    public Main6GridAdapter gridAdapter;
    public int pageIndex = 0;  //当前page所在的索引
    public OnAutoScrollListener marqueeCallback = new OnAutoScrollListener() {
        @Override
        public void onAutoScroll(int position) {
            // Each time the marquee reports an auto scroll, the page at that position is loaded
            // five seconds later. This keeps the marquee paging on a fixed rhythm.
            changePage(position, 5 * 1000);
        }
    };

    /**
     * 滚动新闻点击回调事件
     */
    public OnItemClickListener hotSearchClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // position indexes the current page only (pageList), not the full scrollList. The
            // guard skips clicks that come before the first page is set.
            if (pageList != null && pageList.size() > 0) {
                HotSearch searchList = pageList.get(position);
                String title = searchList.getTitle();
                String url = searchList.getUrl();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("url", url);
                bundle.putBoolean("blank", true);
                bundle.putInt("shareFlag", 0);
                openActivity(WebDetailActivity.class, bundle);
            }
        }
    };

    /**
     * Handles a drop by swapping two grid entries. The source index comes from the "pos" extra on
     * the intent in the first ClipData item, and the target index from the drop view's tag. Only
     * the two swapped cells are redrawn.
     */
    public DragListener dragListener = new DragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    ClipData clipData = event.getClipData();
                    ClipData.Item item = clipData.getItemAt(0);
                    Intent intent = item.getIntent();

                    int fromPosition = intent.getIntExtra("pos", -1);
                    int toPosition = (int) v.getTag();
                    LogUtils.logError("-----ACTION_DROP----" + fromPosition + "----" + toPosition);
                    // A missing "pos" extra yields -1, which Collections.swap rejects with an
                    // IndexOutOfBoundsException.
                    Collections.swap(selectedItems, fromPosition, toPosition);
                    gridAdapter.notifyItemChanged(fromPosition);
                    gridAdapter.notifyItemChanged(toPosition);
                    break;
            }
            return true;
        }
    };

    public OnItemClickListener gridClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            GridItemEntity item = selectedItems.get(position);
            String url = item.getUrl();
            String type = item.getType();//类型
            String api = item.getApi();//更多资源接口
            // For web and card items, a "sign" query parameter marks a URL that needs a login
            // token. Example: a URL ending "?sign={U_TOKEN}" needs login first, and then has that
            // placeholder text replaced by userSign. An unrecognised sign value is replaced with
            // an empty string.
            if (type.equals("WEB") || type.equals("CARD")) {
                Uri u = Uri.parse(url);
                String token = u.getQueryParameter("sign");
                boolean blank;
                if (!StringUtils.isEmpty(token)) {
                    if (!loggedIn) {
                        openActivity(LoginActivity.class, null);
                        return;
                    }
                    // String.replace swaps every occurrence of the placeholder text in the URL,
                    // not just the one in the query parameter.
                    url = url.replace(token, token.equals("{U_TOKEN}") ?
                            userSign : (token.equals("{X_TOKEN}") ? xPanToken : (token.equals("{N_TOKEN}") ? noteToken : "")));
                }
                // URLs on this one host open with blank false. Every other URL gets blank true.
                if (url.startsWith("https://nas.newsapp.example")) {
                    blank = false;
                } else {
                    blank = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", item.getTitle());
                bundle.putString("url", url);
                bundle.putBoolean("blank", blank);
                bundle.putInt("shareFlag", 1);
                bundle.putString("type", type);
                bundle.putString("cardApi", api);
                openActivity(WebDetailActivity.class, bundle);
            } else if ("HOT".equals(type)) {//更多热门
                Bundle bundle = new Bundle();
                bundle.putString("url", item.getUrl());
                bundle.putString("title", item.getTitle());
                openActivity(HotListActivity.class, bundle);
            } else if ("NOTE".equals(type)) {
                if (loggedIn) {
                    openActivity(NoteListActivity.class, null);
                } else {
                    openActivity(LoginActivity.class, null);
                }
            }
        }
    };

    /**
     * Receives both lists from a caller such as loadDefaultChannels or applySubscribeIds, shows
     * them in the grid, and ends the loading state. It then saves and uploads the new order
     * through persistSubscribe.
     */
    public void updateChannels(List<GridItemEntity> selectedItems, List<GridItemEntity> hiddenItems) {
        this.selectedItems = selectedItems;
        this.hiddenItems = hiddenItems;
        gridAdapter.setItems(selectedItems);
        hideLoading();
        persistSubscribe();
    }

    /**
     * Uploads the subscription map built by persistSubscribe. Both outcomes are only logged, so a
     * failed upload leaves the server and the local store out of step until the next successful
     * persist.
     */
    public final void postSubscribe(Map<String, Object> maps) {
        HttpUtils.getInstance().post("https://notes.newsapp.example/api/subscribe", maps, new LoadCallBack<String>(this, false) {
            @Override
            public void onFailure(Call call, String errorMsg) {
                LogUtils.logError("------用户订阅数据上传失败-------" + errorMsg);
            }

            @Override
            public void onSuccess(Call call, Response response, String result) {
                LogUtils.logError("------用户订阅数据上传成功-------" + result);
            }
        });
    }

    /**
     * Serves the retry prompt shown after a failed update. The dialog is dismissed first in every
     * case.
     */
    public CommonDialogCallback dialogClickListener = new CommonDialogCallback() {
        @Override
        public void onClick(View v, int flag) {
            if (commonDialog != null) {
                commonDialog.disCommonDialog();
            }
            switch (v.getId()) {
                case R.id.dialog_common_ok:
                    // OK stops any download that is still running before a fresh UpdateDialog
                    // starts its own download service. Otherwise two downloads could run at once.
                    if (DownloadService.isRunning()) {
                        DownloadService service = DownloadService.instance;
                        if (null != service) {
                            service.stop();
                        }
                    }

                    UpdateDialog updateDialog = new UpdateDialog(Main6Activity.this, updateEntity, updateFailListener);
                    updateDialog.show();
                    updateDialog.startDownloadService();
                    break;
                case R.id.dialog_common_cancel:
                    // Cancel closes this activity, not just the dialog.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second registration from throwing if onCreate runs again for the same
        // instance. onDestroy unregisters with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    @Override
    public void initImmersionBar() {
        // Makes the status bar transparent and pads the toolbar with id common_toolbar below it,
        // so the header draws under the status bar.
        ImmersionBar.with(this).titleBar(R.id.common_toolbar)
                .statusBarColor(android.R.color.transparent)
                .navigationBarColor(R.color.home_navigation)
                .init();
    }

    /**
     * Runs after config loading, because grayEnable is only set from the config's gray entry. The
     * navigation bar is recoloured only on devices that have one.
     */
    public final void applyNavigationBar() {
        if (grayEnable == 1) {
            GrayscaleHelper.getInstance().setGrayscale(mainLayout);
            if (ImmersionBar.hasNavigationBar(Main6Activity.this)) {
                ImmersionBar.with(Main6Activity.this).navigationBarColor(R.color.home_nav_gray).init();
            }
        }
    }

    /**
     * Called by UpdateDialog when an update fails, this reopens the shared common dialog as a
     * retry prompt.
     */
    public OnUpdateFailListener updateFailListener = new OnUpdateFailListener() {
        @Override
        public void onUpdateFail(String errMsg) {
            showCommonDialog("提示", "app更新失败，是否重试？");
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        // Sizes are derived from screen width to keep the artwork's proportions. Example: a
        // 1080-pixel-wide screen gives a top height of 302 * 1080 / 750 = 434 by integer division.
        statusBarHeight = DeviceUtils.getStatusBarHeight(this);
        int screenWidth = ScreenUtils.screenWidth;
        int topHeight = 302 * screenWidth / 750;
        mainLayout = (LinearLayout) findViewById(R.id.activity_main6_layout);
        topLayout = (LinearLayout) findViewById(R.id.activity_main6_top_layout);
        searchLayout = (LinearLayout) findViewById(R.id.activity_main6_search_layout);
        searchRelativeLayout = (RelativeLayout) findViewById(R.id.activity_main6_search_relative);
        userIcon = (ImageView) findViewById(R.id.activity_main6_user);
        searchSwitcher = (MyTextSwitcher) findViewById(R.id.activity_main6_search_switcher);
        marqueeRecycler = (RecyclerView) findViewById(R.id.activity_main6_marquee_recycler);
        gridRecycler = (RecyclerView) findViewById(R.id.activity_main6_recycler);
        footIcon = (ImageView) findViewById(R.id.activity_main6_foot_iv);
        cleanTextView = (MyTextView) findViewById(R.id.activity_main6_clean_tv);
        userIcon.setOnClickListener(this);
        searchRelativeLayout.setOnClickListener(this);
        cleanTextView.setOnClickListener(this);

        // Both lists start empty so the adapter and the channel fragment have non-null lists
        // before any config or subscription data arrives.
        selectedItems = new ArrayList<>();
        hiddenItems = new ArrayList<>();
        loggedIn = PreferenceStore.getInstance().isLoggedIn();
        // Tokens are read only for a logged-in user. If the store has no UserInfo, userInfo stays
        // null even though loggedIn is true.
        if (loggedIn) {
            userInfo = PreferenceStore.getInstance().getUserInfo();
            if (userInfo != null) {
                userSign = userInfo.getUserSign();
                xPanToken = userInfo.getxPanToken();
                noteToken = userInfo.getNoteToken();
            }
        }
        cleanTextView.setVisibility(View.GONE);
        marqueeRecycler.setNestedScrollingEnabled(false);
        marqueeRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        marqueeRecycler.setLayoutManager(linearLayoutManager);
        // pageList is still null here; changePage later supplies each page through resetData.
        marqueeAdapter = new MarqueeAdapter(this, pageList, marqueeCallback, hotSearchClickListener);
        marqueeRecycler.setAdapter(marqueeAdapter);

        // Four columns, with 60dp taken off the screen width for spacing. Example: a width of 1080
        // and a 60dp margin of 180 pixels give (1080 - 180) / 4 = 225 wide and 131 * 225 / 167 =
        // 176 high.
        int gridWidth = (ScreenUtils.screenWidth - ScreenUtils.dp2px(60.0F)) / 4;
        int gridHeight = 131 * gridWidth / 167;
        //网格
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_main_grid, null);
        LinearLayout footLayout = (LinearLayout) footerView.findViewById(R.id.footer_main_grid_layout);
        VideoUtils.setSize(footLayout, gridWidth, gridHeight);
        footerAddView = (ImageView) footerView.findViewById(R.id.footer_main_grid_add);
        footerAddView.setOnClickListener(this);
        gridRecycler.setNestedScrollingEnabled(false);
        gridRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        gridRecycler.setLayoutManager(layoutManager);

        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.ic_grid_divider);
        GridDivider dividerDecoration = new GridDivider(4, dividerDrawable);
        gridRecycler.addItemDecoration(dividerDecoration);
        gridAdapter = new Main6GridAdapter(this, selectedItems, gridWidth, gridHeight);
        gridAdapter.setItemClickListener(gridClickListener);
        // The footer is the add button, shown as the last grid cell. Its clicks open the channel
        // fragment through onViewClick.
        gridAdapter.addFooterView(footerView);
        gridRecycler.setAdapter(gridAdapter);

        // Long press starts a drag. Swiping is not enabled, because the swipe flags are always 0.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int pos = viewHolder.getAbsoluteAdapterPosition();
                int viewType = gridAdapter.getItemViewType(pos);
                // Cells of view type 1 and items whose drag value is 1 cannot be moved.
                // Short-circuit evaluation reads the drag value only for positions whose view type
                // is not 1.
                boolean fixed = (viewType == 1) || selectedItems.get(pos).getDrag() == 1;
                if (fixed) return 0;

                // 判断是否能上下拖动
                boolean isStaggered = recyclerView.getLayoutManager() instanceof GridLayoutManager
                        || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager;
                int dragFlags = isStaggered
                        ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                        : ItemTouchHelper.UP | ItemTouchHelper.DOWN; // 禁止左右拖拽
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fPos = viewHolder.getAbsoluteAdapterPosition();
                int tPos = target.getAbsoluteAdapterPosition();
                int tViewType = gridAdapter.getItemViewType(tPos);
                List<GridItemEntity> items = selectedItems;
                // A drop target that is fixed rejects the move, so pinned items and cells of view
                // type 1 keep their places.
                boolean fixed = (tViewType == 1) || selectedItems.get(tPos).getDrag() == 1;
                if (fixed) return false;
                // Adjacent swaps move the dragged item while shifting the ones between. Example:
                // fPos 1 and tPos 3 swap (1,2) and then (2,3), so the item from 1 lands at 3 and
                // the old items at 2 and 3 move up to 1 and 2.
                if (fPos < tPos) {
                    for (int i = fPos; i < tPos; i++) {
                        Collections.swap(items, i, i + 1);
                    }
                } else {
                    for (int i = fPos; i > tPos; i--) {
                        Collections.swap(items, i, i - 1);
                    }
                }
                getMovementFlags(recyclerView, viewHolder);
                gridAdapter.notifyItemMoved(fPos, tPos);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                // While an item is being dragged it is scaled to 130% over 400 ms. clearView
                // shrinks it back.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    ViewCompat.animate(viewHolder.itemView)
                            .setDuration(400)
                            .scaleX(1.3f)
                            .scaleY(1.3f)
                            .start();
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                boolean isStaggered = recyclerView.getLayoutManager() instanceof GridLayoutManager
                        || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager;
                if (isStaggered) {
                    ViewCompat.animate(viewHolder.itemView)
                            .setDuration(400)
                            .scaleX(1f)
                            .scaleY(1f)
                            .start();
                }
                // clearView runs when a drag or its animation ends. Persisting here saves and
                // uploads the new order once per drag, not once per step.
                super.clearView(recyclerView, viewHolder);
                persistSubscribe();
            }
        });
        itemTouchHelper.attachToRecyclerView(gridRecycler);

        VideoUtils.setSize(topLayout, screenWidth, topHeight);
        if (statusBarHeight > 0) {
            VideoUtils.setMargins(searchLayout, 0, statusBarHeight, 0, 0);
        }
        int footHeight = 193 * screenWidth / 750;
        VideoUtils.setSize(footIcon, screenWidth, footHeight);
        VideoUtils.setMargins(cleanTextView, 0, 0, 0, footHeight);
        searchSwitcher.setIOnClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                openSearch();
            }
        });
        showLoading();

        //加载配置数据
        loadConfig();
    }

    /**
     * Both branches do the same setup from a config: the update entity, the gray flag, search
     * data, the first marquee page, all grid items, the subscription chain, the update check and
     * the navigation-bar colour. fetchSubscribe and checkUpdate need config and updateEntity in
     * place, so they come after the fields are set.
     */
    public final void loadConfig() {
        config = AppConfigManager.getInstance().getConfig();
        if (config != null) {
            updateEntity = config.getUpdateEntity();
            GrayEntity grayEntity = config.getGrayEntity();
            if (grayEntity != null) {
                grayEnable = grayEntity.getEnable();
            }
            SearchEntity searchEntity = config.getSearchEntity();
            if (searchEntity != null) {
                hotSearchList = searchEntity.getHotList();
                searchApi = searchEntity.getApi();
                if (hotSearchList != null && hotSearchList.size() > 0) {
                    searchSwitcher.setData(hotSearchList);
                }
            }
            scrollList = config.getScrollList();
            if (scrollList != null && scrollList.size() > 0) {
                // The first page is shown with no delay. Later pages follow through
                // marqueeCallback.
                changePage(pageIndex, 0);
            }
            allItems = config.getHomeDefaultList();
            fetchSubscribe();
            checkUpdate(false);
            applyNavigationBar();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("ver", AppUtils.getVersionName(this));
            // Without a cached config, the current version name is sent with the request. The raw
            // response is written to the cache path before parsing, so later launches take the
            // first branch.
            HttpUtils.getInstance().get("https://u.newsapp.example/xctt5.0/config/?act=AND", map, new LoadCallBack<String>(this, false) {
                @Override
                public void onFailure(Call call, String errorMsg) {
                    showError();
                }

                @Override
                public void onSuccess(Call call, Response response, String jsonData) {
                    if (!StringUtils.isEmpty(jsonData)) {
                        FileUtils.writeStringToFile(CacheConfig.getInstance().configPath, jsonData);
                        config = AppConfigManager.getInstance().parseConfig(jsonData);
                        if (config != null) {
                            SearchEntity searchEntity = config.getSearchEntity();
                            if (searchEntity != null) {
                                hotSearchList = searchEntity.getHotList();
                                searchApi = searchEntity.getApi();
                                if (hotSearchList != null && hotSearchList.size() > 0) {
                                    searchSwitcher.setData(hotSearchList);
                                }
                            }
                            scrollList = config.getScrollList();
                            if (scrollList != null && scrollList.size() > 0) {
                                changePage(pageIndex, 0);
                            }
                            updateEntity = config.getUpdateEntity();
                            GrayEntity grayEntity = config.getGrayEntity();
                            if (grayEntity != null) {
                                grayEnable = grayEntity.getEnable();
                            }
                            allItems = config.getHomeDefaultList();
                            fetchSubscribe();
                            checkUpdate(false);
                            applyNavigationBar();
                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                }
            });
        }
    }

    /**
     * 更新滚动新闻页面
     *
     * @param position 当前页索引
     * @param delay    延迟执行的时间
     */
    public final void changePage(int position, long delay) {
        // Pages hold two headlines each, rounded up. Example: 5 headlines give count 3 and mod 1,
        // so position 2 is the last page and covers indexes 4 to 5 (one headline), while position
        // 3 wraps to 0.
        int indexSize = scrollList.size();
        int count = indexSize / 2;
        int mod = indexSize % 2;
        if (mod != 0) {
            count++;
        }
        int startIndex, endIndex;
        // This local shadows the field. It is one-based and only used for the last-page test; the
        // field gets the zero-based position below.
        // The wrap comes first, so that a single page (one or two headlines) is also cut as the last page.
        if (position + 1 > count) {
            position = 0;
        }
        int pageIndex = position + 1;
        if (pageIndex == count) {//为最后一页
            startIndex = position * 2;
            endIndex = startIndex + 2 - mod;
        } else {
            startIndex = position * 2;
            endIndex = startIndex + 2;
        }
        // subList returns a view backed by scrollList, not a copy.
        pageList = scrollList.subList(startIndex, endIndex);
        this.pageIndex = position;
        if (marqueeAdapter != null) {
            // The runnable reads the fields pageList and pageIndex when it runs, not when it is
            // posted. If another changePage happens first, the delayed call shows the newer page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    marqueeAdapter.resetData(pageList, Main6Activity.this.pageIndex);
                }
            }, delay);
        }
    }

    /**
     * Uses List.contains, so membership follows GridItemEntity equality, not an id comparison.
     */
    private boolean isNotSubscribed(GridItemEntity item) {
        return !selectedItems.contains(item);
    }

    /**
     * True for an item whose agree value is 0 and isDefault value is 1 while it is not in
     * selectedItems. applySubscribeIds appends such items after the chosen ids.
     */
    private boolean isDefaultUnsubscribed(GridItemEntity item) {
        int agree = item.getAgree();
        int isDefault = item.getIsDefault();
        if (agree == 0 && isDefault == 1 && !selectedItems.contains(item)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存当前订阅列表
     */
    public final void persistSubscribe() {
        // Joins ids in grid order with commas. Example: ids 3, 7 and 9 become "3,7,9".
        StringBuilder subscribeBuilder = new StringBuilder();
        int size = selectedItems.size();
        for (int i = 0; i < size; i++) {
            String id = selectedItems.get(i).getId();
            if (i == size - 1) {
                subscribeBuilder.append(id);
            } else {
                subscribeBuilder.append(id).append(",");
            }
        }
        String subscribeIds = subscribeBuilder.toString();
        LogUtils.logError("-------订阅列表--------" + subscribeIds + "------" + this.subscribeIds);
        // An empty grid yields an empty string, which is neither saved nor uploaded. The stored
        // ids are left as they were.
        if (!StringUtils.isEmpty(subscribeIds)) {
            PreferenceStore.getInstance().setSubscribe(subscribeIds);
            this.subscribeIds = subscribeIds;
            if (loggedIn) {
                Map<String, Object> maps = new HashMap<>();
                // When logged in, the server copy is replaced with the same string, sent with the
                // note account's token, id and name.
                maps.put("appid", 10000);
                maps.put("usertoken", userInfo.getNoteToken());
                maps.put("id", userInfo.getNoteUserId());
                maps.put("username", userInfo.getNoteUserName());
                maps.put("subscribe", subscribeIds);
                postSubscribe(maps);
            }
        }
    }

    /**
     * 显示加载失败提示
     */
    public final void showError() {
        hideLoading();
        CustomToast.INSTANCE.show("出错了~");
    }

    public final void showUpdateDialog(boolean showToast) {
        if (updateEntity != null) {
            String currentVersion = AppUtils.getVersionName(this);
            // A result of 1 from compareVersion opens the dialog for the configured client
            // version. Any other result shows the "already latest" toast, but only when the check
            // was requested with showToast.
            int result = VersionUtils.compareVersion(updateEntity.getClientver(), currentVersion);
            if (result == 1) {
                UpdateDialog updateDialog = new UpdateDialog(this, updateEntity, updateFailListener);
                updateDialog.show();
            } else if (showToast) {
                CustomToast.INSTANCE.show("当前已是最新版本！");
            }
        }
    }

    public void checkUpdate(boolean showToast) {
        // While a download service is running, no new dialog opens. A manual check only gets a
        // progress toast.
        if (DownloadService.isRunning() && DownloadService.instance != null) {
            if (showToast) {
                CustomToast.INSTANCE.show("正在更新中...");
            }
        } else {
            showUpdateDialog(showToast);
        }
    }

    /**
     * The dialog is created once and reused, and it is not shown while the activity is finishing.
     * title and content must be non-null, because toString is called on them.
     */
    public final void showCommonDialog(CharSequence title, CharSequence content) {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(this, dialogClickListener);
        }
        if (commonDialog != null && !isFinishing()) {
            commonDialog.showCommonDialog();
            if (!StringUtils.isEmpty(title.toString())) {
                commonDialog.setTitle(title);
            } else {
                commonDialog.setTitle("提示");
            }
            // Empty content leaves whatever text the dialog already showed.
            if (!StringUtils.isEmpty(content.toString())) {
                commonDialog.setContent(content);
            }
            commonDialog.setOk("下载");
            commonDialog.setCancel("下次再说");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main6;
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.activity_main6_user:
                openActivity(MyActivity.class, null);
                break;
            case R.id.activity_main6_search_relative:
                openSearch();
                break;
            case R.id.footer_main_grid_add:
                // Any fragment still attached is dismissed before a new one is made from the
                // current lists. This avoids stacking two channel sheets.
                if (channelFragment != null && channelFragment.isAdded()) {
                    channelFragment.dismissAllowingStateLoss();
                }
                channelFragment = ChannelFragment.newInstance(selectedItems, hiddenItems, gridClickListener);
                channelFragment.show(getSupportFragmentManager(), ChannelFragment.class.getSimpleName());
                break;
            case R.id.activity_main6_clean_tv:
                showLoading();
                // needRefresh makes fetchSubscribe skip the server, so after the local ids are
                // cleared the grid is rebuilt from the config defaults. applyChannelList resets
                // the flag.
                needRefresh = true;
                boolean clear = PreferenceStore.getInstance().setSubscribe("");
                // If the store reports that clearing failed, nothing further runs and the loading
                // indicator stays up.
                if (clear) {
                    fetchSubscribe();//更新订阅列表
                }
                break;
            default:
                break;
        }
    }

    //获取我的订阅列表
    public final void fetchSubscribe() {
        // The locally stored ids are the fallback. A successful server reply with code 200
        // replaces them, while a failure, a parse error or another code keeps them.
        // loadChannelList runs on every path.
        subscribeIds = PreferenceStore.getInstance().getSubscribe();
        if (loggedIn && !needRefresh) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("appid", 10000);
            maps.put("usertoken", userInfo.getNoteToken());
            maps.put("id", userInfo.getNoteUserId());
            maps.put("username", userInfo.getNoteUserName());
            HttpUtils.getInstance().get("https://notes.newsapp.example/api/subscribe", maps, new LoadCallBack<String>(this, false) {
                @Override
                public void onFailure(Call call, String errorMsg) {
                    loadChannelList();
                }

                @Override
                public void onSuccess(Call call, Response response, String jsonData) {
                    if (!StringUtils.isEmpty(jsonData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String channels = data.getString("subscribe");
                                subscribeIds = channels;
                                LogUtils.logError("--------channels---------" + subscribeIds);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    loadChannelList();
                }
            });
        } else {
            loadChannelList();
        }
    }

    public final void fetchChannelList() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("appid", 10000);
        // Integer.MAX_VALUE as the limit requests every matching channel on one page.
        datas.put("limit", Integer.MAX_VALUE);
        datas.put("page", 1);
        datas.put("id", subscribeIds);
        HttpUtils.getInstance().get("https://notes.newsapp.example/api/mp/mplist", datas, new LoadCallBack<BaseData<List<GridItemEntity>>>(Main6Activity.this, false) {
            @Override
            public void onFailure(Call call, String errorMsg) {
                // On failure or a code other than "200", the config's default list takes the place
                // of the fetched channels. The hot list always comes from the config.
                applyChannelList(config.getHomeDefaultList(), config.getHomeHotList());//订阅列表
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<GridItemEntity>> jsonData) {
                if ("200".equals(jsonData.getCode())) {
                    applyChannelList(jsonData.getT(), config.getHomeHotList());//订阅列表
                } else {
                    applyChannelList(config.getHomeDefaultList(), config.getHomeHotList());//订阅列表
                }
            }
        });
    }

    public final void loadChannelList() {
        // Without any stored or fetched ids, no request is made and the config defaults are shown
        // directly.
        if (!StringUtils.isEmpty(subscribeIds)) {
            //获取订阅的频道列表
            fetchChannelList();
        } else {
            applyChannelList(config.getHomeDefaultList(), config.getHomeHotList());//订阅列表
        }
    }

    /**
     * Builds the grid from the fetched channels. The id order sets the display order. Example: ids
     * "5,2" with fetched channels 2, 5 and 8 give [5, 2]. Ids with no matching channel drop out,
     * and persistSubscribe then saves the filtered list.
     */
    public final void applyChannelList(List<GridItemEntity> subscribes, List<GridItemEntity> hotList) {
        if (!StringUtils.isEmpty(subscribeIds)) {
            String[] channels = subscribeIds.split(",");
            // split never returns null, but a string made only of commas, such as ",", yields an
            // empty array and falls back to the unfiltered list.
            if (channels == null || channels.length <= 0) {
                selectedItems = subscribes;//订阅列表
            } else {
                // A new list: selectedItems may still be the config's default list itself.
                selectedItems = new ArrayList<>();
                for (int i = 0; i < channels.length; i++) {
                    String id = channels[i];
                    for (int j = 0; j < subscribes.size(); j++) {
                        GridItemEntity entity = subscribes.get(j);
                        if (entity.getId().equals(id)) {
                            selectedItems.add(entity);
                        }
                    }
                }
            }
        } else {
            selectedItems = subscribes;//订阅列表
        }
        //拖拽列表项排序
        Collections.sort(selectedItems, (item1, item2) -> {
            if (item1.getDrag() == 1 && item2.getDrag() != 1) {
                return -1;
            } else if (item1.getDrag() != 1 && item2.getDrag() == 1) {
                return 1;
            }
            return 0;
        });
        hiddenItems.clear();
        // Hidden channels are the hot-list entries whose id is not already in the grid. They are
        // offered in the channel fragment.
        if (hotList != null && hotList.size() > 0) {
            for (int i = 0; i < hotList.size(); i++) {
                GridItemEntity hot = hotList.get(i);
                String id = hot.getId();
                boolean selected = false;
                for (int j = 0; j < selectedItems.size(); j++) {
                    GridItemEntity subs = selectedItems.get(j);
                    if (subs.getId().equals(id)) {
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    hiddenItems.add(hot);
                }
            }
        }
        gridAdapter.setItems(selectedItems);
        hideLoading();
        persistSubscribe();
        // Cleared only here, at the end of a rebuild, so a refresh started from the clean button
        // affects exactly one fetchSubscribe.
        needRefresh = false;
    }

    public final void fetchChannelDetail(String subscribeIds) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("appid", 10000);
        datas.put("id", subscribeIds);
        datas.put("limit", 100);
        // Requests details for the given ids with at most 100 results. Failures are only logged.
        HttpUtils.getInstance().get("https://notes.newsapp.example/api/mp/mplist", datas, new LoadCallBack<BaseData<List<GridItemEntity>>>(Main6Activity.this, false) {
            @Override
            public void onFailure(Call call, String errorMsg) {
                LogUtils.logError("----获取订阅列表失败------" + errorMsg);
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<GridItemEntity>> jsonData) {
                String code = jsonData.getCode();
                LogUtils.logError("----获取订阅列表成功------" + code);
                if (TextUtils.equals("200", code)) {
                    List<GridItemEntity> data = jsonData.getT();
                }
            }
        });
    }

    //获取用户订阅列表
    public final void syncSubscribe() {
        // Unlike fetchSubscribe, this matches ids against allItems through applySubscribeIds.
        // Every failure path, and a logged-out user, falls back to loadDefaultChannels. Server ids
        // are saved locally before they are applied.
        if (loggedIn) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("appid", 10000);
            maps.put("usertoken", userInfo.getNoteToken());
            maps.put("id", userInfo.getNoteUserId());
            maps.put("username", userInfo.getNoteUserName());
            HttpUtils.getInstance().get("https://notes.newsapp.example/api/subscribe", maps, new LoadCallBack<String>(this, false) {
                @Override
                public void onFailure(Call call, String errorMsg) {
                    loadDefaultChannels();
                }

                @Override
                public void onSuccess(Call call, Response response, String jsonData) {
                    if (!StringUtils.isEmpty(jsonData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String channels = data.getString("subscribe");
                                subscribeIds = channels;
                                LogUtils.logError("--------channels---------" + subscribeIds);
                                if (!StringUtils.isEmpty(channels)) {
                                    String[] sub = channels.split(",");
                                    // As in applyChannelList, only a string made solely of commas
                                    // produces an empty array here.
                                    if (sub == null || sub.length <= 0) {
                                        loadDefaultChannels();
                                    } else {
                                        PreferenceStore.getInstance().setSubscribe(subscribeIds);
                                        applySubscribeIds(sub);
                                    }
                                } else {
                                    loadDefaultChannels();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadDefaultChannels();
                        }
                    } else {
                        loadDefaultChannels();
                    }
                }
            });
        } else {
            loadDefaultChannels();
        }
    }

    /**
     * 打开搜索
     */
    public final void openSearch() {
        Bundle bundle = new Bundle();
        // Opens the configured search API as a web page. If the config had no search entity, the
        // URL is null.
        bundle.putString("url", searchApi);
        bundle.putString("title", "搜索");
        bundle.putBoolean("saveHistory", false);
        openActivity(WebDetailActivity.class, bundle);
    }

    /**
     * Stored ids are applied through applySubscribeIds. Without them, every item in allItems goes
     * into the grid or the hidden list by its isDefault value. updateChannels still runs when
     * allItems is empty, so the loading state ends either way.
     */
    public final void loadDefaultChannels() {
        subscribeIds = PreferenceStore.getInstance().getSubscribe();
        String[] sub = null;
        if (!StringUtils.isEmpty(subscribeIds)) {
            sub = subscribeIds.split(",");
        }
        if (sub != null && sub.length > 0) {
            applySubscribeIds(sub);//应用订阅id
        } else {
            if (allItems != null && allItems.size() > 0) {
                if (selectedItems != null && selectedItems.size() > 0) {
                    selectedItems.clear();
                }
                if (hiddenItems != null && hiddenItems.size() > 0) {
                    hiddenItems.clear();
                }
                for (int i = 0; i < allItems.size(); i++) {
                    GridItemEntity item = allItems.get(i);
                    if (item.getIsDefault() == 1) {
                        selectedItems.add(item);
                    } else {
                        hiddenItems.add(item);
                    }
                }
            }
            updateChannels(selectedItems, hiddenItems);
        }
    }

    /**
     * 加载网格项
     */
    public final void loadGridItems() {
        // Builds bare items from two parallel string-array resources, one name and one icon per
        // index. The icon array must be at least as long as the name array.
        allItems = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.grid_name);
        String[] icons = getResources().getStringArray(R.array.grid_icon);
        if (names != null && names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                GridItemEntity itemEntity = new GridItemEntity();
                itemEntity.setTitle(names[i]);
                itemEntity.setIcon(icons[i]);
                allItems.add(itemEntity);
            }
        }
    }

    /**
     * 应用订阅id
     */
    public final void applySubscribeIds(String[] sub) {
        // With no items in allItems, nothing changes and the loading state is not ended.
        if (allItems != null && allItems.size() > 0) {
            if (selectedItems != null && selectedItems.size() > 0) {
                selectedItems.clear();
            }
            if (hiddenItems != null && hiddenItems.size() > 0) {
                hiddenItems.clear();
            }
            // Selected items follow the order of the ids. Example: all items A (isDefault 1, agree
            // 0), B and C with ids "C" give [C, A], and B goes to hidden.
            List<String> channels = new ArrayList<>(Arrays.asList(sub));
            for (int i = 0; i < channels.size(); i++) {
                String cid = channels.get(i);
                for (int j = 0; j < allItems.size(); j++) {
                    GridItemEntity gridItem = allItems.get(j);
                    String gId = gridItem.getId();
                    if (cid.equals(gId)) {
                        selectedItems.add(gridItem);
                    }
                }
            }
            // API 24 and up use streams and isDefaultUnsubscribed. Older versions compare ids by
            // hand. The defaults are collected before addAll, so the membership test sees only the
            // id-matched items.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<GridItemEntity> defaultGroups = allItems.stream()
                        .filter(item -> isDefaultUnsubscribed(item))
                        .collect(Collectors.toList());
                if (defaultGroups != null && defaultGroups.size() > 0) {
                    selectedItems.addAll(defaultGroups);
                }
            } else {
                for (int j = 0; j < allItems.size(); j++) {
                    GridItemEntity item = allItems.get(j);
                    int agree = item.getAgree();
                    int isDefault = item.getIsDefault();
                    String id = item.getId();
                    boolean haveDefaultId = false;
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i).getId().equals(id)) {
                            haveDefaultId = true;
                            break;
                        }
                    }
                    if (agree == 0 && isDefault == 1 && !haveDefaultId) {
                        selectedItems.add(item);
                    }
                }
            }

            //拖拽列表项排序
            Collections.sort(selectedItems, new Comparator<GridItemEntity>() {
                @Override
                public int compare(GridItemEntity o1, GridItemEntity o2) {
                    if (o1.getDrag() == 1 && o2.getDrag() != 1) {
                        return -1;
                    } else if (o1.getDrag() != 1 && o2.getDrag() == 1) {
                        return 1;
                    }
                    return 0;
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up hiddenItems becomes a new list, while the older path refills
                // the existing one. References held elsewhere, such as the channel fragment's, see
                // the change only in the older path.
                hiddenItems = allItems.stream()
                        .filter(item -> isNotSubscribed(item))
                        .collect(Collectors.toList());
            } else {
                for (int j = 0; j < allItems.size(); j++) {
                    GridItemEntity item = allItems.get(j);
                    String id = item.getId();
                    boolean haveDefaultId = false;
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i).getId().equals(id)) {
                            haveDefaultId = true;
                            break;
                        }
                    }
                    if (!haveDefaultId) {
                        hiddenItems.add(item);
                    }
                }
            }
            updateChannels(selectedItems, hiddenItems);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //分享的时候返回结果所需要
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running update download is stopped together with this screen, so it does not outlive
        // the activity.
        if (DownloadService.isRunning()) {
            DownloadService service = DownloadService.instance;
            if (null != service) {
                service.stop();
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        needRefresh = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserChangeEvent event) {
        // A non-null UserInfo means a login: the tokens are refreshed and loggedIn is set. A null
        // one means a logout. In both cases the subscription chain reruns, so the grid follows the
        // current account.
        if (event != null) {
            UserInfo info = event.userInfo;
            if (info != null) {
                userInfo = info;
                userSign = userInfo.getUserSign();
                xPanToken = userInfo.getxPanToken();
                noteToken = userInfo.getNoteToken();
                loggedIn = true;
            } else {
                loggedIn = false;
                userInfo = null;
            }
            cleanTextView.setVisibility(View.GONE);
            fetchSubscribe();//更新订阅列表
        }
    }

@Subscribe(threadMode = ThreadMode.MAIN)
public void onMessageEvent(CheckUpdateEvent event) {
    if (event != null) {
        checkUpdate(event.isShowToast());
    }
}}
