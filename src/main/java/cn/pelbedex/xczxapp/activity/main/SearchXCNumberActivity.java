/*
 * Searches entries by keyword and lists them in pages of ten, marking the ones the user already
 * subscribes to. The keyboard's search action clears the list and requests page 1; the load-more
 * gesture requests the next page, and each response is appended to the shared items list the
 * adapter displays. searchSerial is bumped on every new search so responses to an earlier search
 * are dropped. Tapping an item's subscribe area hides it and posts a ChannelChangeEvent. Login
 * state and user tokens come from PreferenceStore on creation and are reread on resume after the
 * login state changes.
 */
package cn.pelbedex.xczxapp.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.adapter.SearchXCNumberAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.GridItemEntity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.view.CustomToast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.util.LogUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cn.pelbedex.xczxapp.event.ChannelChangeEvent;

public class SearchXCNumberActivity extends BaseActivity {


    public EditText searchEdit;
    public MyTextView cancelView;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public SearchXCNumberAdapter adapter;
    public String keyword;
    public String channels;

    /**
     * Channel ids from the stored subscription string, rebuilt on each search; markSubscribed
     * checks item ids against it.
     */
    public List<String> subscribedChannels;

    /**
     * Login state last seen; onResume compares it with the stored state and reloads tokens only
     * after a change.
     */
    public boolean isLoggedIn;
    public String userSign, xPanToken, noteToken;


    /**
     * Asks the input method manager whether any view is currently active in the input method.
     */
    public final boolean isKeyboardActive() {
        return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_search_xc_number;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before loadUserInfo, which branches on it.
        isLoggedIn = PreferenceStore.getInstance().isLoggedIn();
        loadUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = PreferenceStore.getInstance().isLoggedIn();
        // E.g. the user logs in on another screen and comes back: false becomes true and the
        // tokens are loaded.
        if (isLogin != isLoggedIn) {
            isLoggedIn = isLogin;
            loadUserInfo();
        }
    }

    /**
     * Logged out sets the three values to empty strings; logged in with no stored UserInfo leaves
     * them as they were, which is null before the first load.
     */
    public final void loadUserInfo() {
        if (isLoggedIn) {
            UserInfo userInfo = PreferenceStore.getInstance().getUserInfo();
            if (userInfo != null) {
                userSign = userInfo.getUserSign();
                xPanToken = userInfo.getxPanToken();
                noteToken = userInfo.getNoteToken();
            }
        } else {
            userSign = "";
            xPanToken = "";
            noteToken = "";
        }
    }


    @Override
    public void initView() {
        super.initView();

        searchEdit = (EditText) findViewById(R.id.nav_search_et);
        cancelView = (MyTextView) findViewById(R.id.nav_search_cancel);

        // Focus plus showSoftInput with flag 1 (SHOW_IMPLICIT) opens the keyboard on entry.
        searchEdit.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 1);

        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            return onSearchAction(v, actionId, event);
        });

        cancelView.setOnClickListener(v -> {
            onCancelClick(v);
        });

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.search_xc_number_layout);
        recyclerView = (RecyclerView) findViewById(R.id.search_xc_number_recycler);

        // Only load-more paging is used; pull to refresh stays off.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        // Created before the adapter so the adapter and the callbacks share one list, which later
        // searches clear in place instead of replacing.
        items = new ArrayList<>();
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request; onFailure steps it back so the next
                // load-more retries it.
                page = page + 1;
                requestSearch(page);

            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // itemClickListener is already set here because field initializers run when the activity
        // is constructed.
        adapter = new SearchXCNumberAdapter(this, items, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * i is the row position in items. Only a tap on the subscribe area acts: the row's view is
     * found through the layout manager, and if it is off screen the lookup gives null and nothing
     * happens. Otherwise the area is hidden, a toast shown and the item posted on EventBus.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int i) {
            if (items != null && items.size() > 0) {
                GridItemEntity item = items.get(i);
                LogUtils.logError("------点击了-------" + item.getTitle());
                if (view.getId() == R.id.adapter_xc_number_item_dy) {

                    View childView = recyclerView.getLayoutManager().findViewByPosition(i);
                    if (childView != null) {
                        LinearLayout layout = (LinearLayout) childView.findViewById(R.id.adapter_xc_number_item_dy);
                        if (layout != null) {
                            layout.setVisibility(View.GONE);
                            CustomToast.INSTANCE.show("订阅成功！");

                            EventBus.getDefault().post(new ChannelChangeEvent(item));
                        }
                    }


                }

            }
        }


    };

    /**
     * Sent as limit; a page shorter than this ends paging.
     */
    public int pageSize = 10;
    /**
     * One-based page of the newest request.
     */
    public int page = 1;
    /**
     * Incremented for each new search; each request keeps the value it started with, and its
     * callbacks return early once it differs. E.g. search A with serial 1 is still loading when
     * search B makes it 2, so A's late response is ignored.
     */
    private int searchSerial;
    public List<GridItemEntity> items;

    /**
     * 软键盘搜索键（actionId 3）触发搜索，关键字至少2个字符
     *
     * @return 始终返回 false
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == 3) {
            keyword = searchEdit.getText().toString();
            if (keyword.length() >= 2) {

                // Subscriptions are stored as a comma-separated id string, e.g. "12,35" gives
                // ["12","35"]; if it is empty, the list from an earlier search is kept.
                channels = PreferenceStore.getInstance().getSubscribe();
                LogUtils.logError("------channels------" + channels);
                if (!StringUtils.isEmpty(channels)) {
                    String[] array = channels.split(",");
                    if (array != null && array.length > 0) {
                        subscribedChannels = Arrays.asList(array);
                    }
                }


                // A new search drops earlier results and starts again from page 1, paging again.
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showLoading();
                page = 1;
                // The new serial makes responses to the previous search stale, and load-more is
                // re-enabled because the previous search may have turned it off at its last page.
                searchSerial++;
                refreshLayout.setEnableLoadMore(true);
                requestSearch(page);


            } else {
                CustomToast.INSTANCE.show("至少输入2个关键字");
            }
        }


        return false;
    }

    /**
     * 只点击返回
     */
    private void onCancelClick(View v) {
        finish();
    }


    /**
     * Fetches one page for the current keyword and appends it to items; the keyword is read when
     * the request is built, and appid is sent as a fixed value.
     */
    public final void requestSearch(int pageNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", 10000);
        params.put("limit", pageSize);
        params.put("page", pageNumber);
        params.put("desc", keyword);
        // Captured so both callbacks can tell whether a newer search started meanwhile.
        final int serial = searchSerial;
        HttpUtils.getInstance().get("https://notes.example/api/mp/mplist", params,
                new LoadCallBack<BaseData<List<GridItemEntity>>>(this, false) {
                    @Override
                    public void onFailure(Call call, String e) {
                        if (serial != searchSerial) {
                            return;
                        }
                        SearchXCNumberActivity.this.hideLoading();
                        refreshLayout.finishLoadMore();

                        CustomToast.INSTANCE.show("网络请求失败！");
                        // Only pages past the first are stepped back: a failed page 3 leaves page
                        // at 2, so the next load-more asks for 3 again, while a failed page 1
                        // stays at 1.
                        if (page > 1) {
                            page = page - 1;
                        }
                    }

                    @Override
                    public void onSuccess(Call call, Response response, BaseData<List<GridItemEntity>> baseData) {
                        if (serial != searchSerial) {
                            return;
                        }
                        // Shows the list again if it was hidden.
                        if (refreshLayout.getVisibility() == View.GONE) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setEnableLoadMore(true);
                        }
                        SearchXCNumberActivity.this.hideLoading();
                        refreshLayout.finishLoadMore();

                        // The code is compared as the string "200"; any other code only stops the
                        // loading indicators.
                        if (TextUtils.equals(baseData.getCode(), "200")) {
                            List<GridItemEntity> gridItemList = baseData.getT();
                            if (gridItemList != null && gridItemList.size() > 0) {


                                // E.g. 7 items with pageSize 10 marks the last page and turns
                                // load-more off; exactly 10 keeps it on, so one more request may
                                // come back empty.
                                if (gridItemList.size() < pageSize) {
                                    refreshLayout.setEnableLoadMore(false);
                                }

                                gridItemList = markSubscribed(gridItemList);

                                // Appended to the shared list, which is then handed to the adapter
                                // again.
                                items.addAll(gridItemList);
                                if (adapter != null) {
                                    adapter.setItems(items);
                                }

                            } else {
                                // An empty first page means no match, an empty later page means
                                // the end of the results; both stop further loading.
                                if (pageNumber == 1) {
                                    CustomToast.INSTANCE.show("未搜索到相关星辰号！");
                                } else {
                                    CustomToast.INSTANCE.show("没有更多了！");
                                }
                                refreshLayout.setEnableLoadMore(false);
                            }
                        }
                    }
                });
    }


    /**
     * Sets isDy to 1 for items whose id is in subscribedChannels and 0 otherwise, changing the
     * given list in place and returning it; with no subscriptions the items keep their parsed
     * isDy.
     */
    public final List<GridItemEntity> markSubscribed(List<GridItemEntity> gridItemList) {
        if (subscribedChannels != null && subscribedChannels.size() > 0) {
            for (int i = 0; i < gridItemList.size(); i++) {
                String id = gridItemList.get(i).getId();
                if (subscribedChannels.contains(id)) {
                    gridItemList.get(i).setIsDy(1);
                } else {
                    gridItemList.get(i).setIsDy(0);
                }
            }

        }

        return gridItemList;
    }

}
