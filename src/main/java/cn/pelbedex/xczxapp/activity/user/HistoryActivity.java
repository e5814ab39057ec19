/*
 * Shows the stored browsing history as a paged, swipeable list backed by the local database.
 * initViews wires the views and listeners and then calls autoRefresh, whose refresh callback loads
 * page 0 through loadPage. A load-more asks for the next page, and handleEmptyResult either shows
 * the no-data view or rolls back the page counter. The histories list is shared by the adapter and
 * every listener, so each removal from it is paired with an adapter notification at the same
 * position. A swipe-menu delete also removes the row from the database and pulls one more row in,
 * and tapping a row opens its url in WebDetailActivity.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.adapter.HistoryAdapter;
import cn.pelbedex.xczxapp.db.CommonDaoUtils;
import cn.pelbedex.xczxapp.db.DaoManager;
import cn.pelbedex.xczxapp.db.DaoUtilsStore;
import cn.pelbedex.xczxapp.db.History;
import cn.pelbedex.xczxapp.view.CustomToast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

/**
 * description ：历史记录
 */

public class HistoryActivity extends BaseActivity {
    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public MyTextView noDataView;
    public HistoryAdapter adapter;
    /**
     * Stays null until the first non-empty loadPage creates it; loadPage then hands it to the
     * adapter through setHistories.
     */
    public List<History> histories;
    /**
     * Zero-based page counter: reset to 0 on refresh, incremented before each load-more, and
     * decremented again by handleEmptyResult when that page comes back empty.
     */
    public int pageIndex = 0;
    public int pageSize = 10;

    /**
     * Both DAO handles are fetched in initViews and are null before then; daoStore serves the
     * paged queries and historyDao the single-row delete.
     */
    public DaoUtilsStore daoStore;
    public CommonDaoUtils<History> historyDao;

    /**
     * Handles swipe-dismiss and drag callbacks by changing only the in-memory list and the
     * adapter; unlike the menu delete below, neither path calls historyDao.
     */
    public OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
            // The same absolute adapter position is used to remove from histories and to notify
            // the adapter, so list index and view position stay in step.
            int position = viewHolder.getAbsoluteAdapterPosition();
            // 从数据源移除该Item对应的数据
            histories.remove(position);
            // 通知Item删除
            adapter.notifyItemRemoved(position);
        }

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // 此方法在Item拖拽交换位置时被调用
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();

            // 更新数据源 交换srcItem和targetItem的位置
            Collections.swap(histories, fromPosition, toPosition);
            // 更新UI中源Item的位置  刷新交换数据
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }
    };
    public SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu,
                                 SwipeMenu swipeRightMenu,
                                 int viewType) {
            // The delete button's width reuses the pixel size of R.dimen.history_height, while its
            // height fills the row through MATCH_PARENT.
            int height = getResources().getDimensionPixelSize(R.dimen.history_height);
            SwipeMenuItem deleteItem = new SwipeMenuItem(HistoryActivity.this)
                    .setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextSize(14)
                    .setTextColor(Color.WHITE)
                    .setWidth(height)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Only the right-side menu gets an item, so the delete button appears on that side
            // alone.
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };
    /**
     * Deletes in three steps: the database row, then the list entry and its adapter slot, then a
     * one-row query that refills the bottom. For example, with 10 rows shown, deleting one leaves
     * 9, queryHistory(9, 1) is asked for one more row, and if one comes back it is appended and
     * announced at position 9. If the list ends up empty, handleEmptyResult(true) switches to the
     * no-data view.
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            menuBridge.closeMenu();
            menuBridge.getDirection();
            menuBridge.getPosition();
            // The entity is read before removal because the DAO delete takes the History object,
            // not its index.
            History history = histories.get(position);
            historyDao.delete(history);
            histories.remove(position);
            adapter.notifyItemRemoved(position);
            List<History> next = daoStore.queryHistory(histories.size(), 1);
            if (next != null && !next.isEmpty()) {
                histories.addAll(next);
                adapter.notifyItemInserted(histories.size() - 1);
            }
            if (histories.isEmpty()) {
                handleEmptyResult(true);
            }
        }
    };
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Navigation happens only when canClick() allows it; the row's title and url go into
            // the bundle passed to WebDetailActivity.
            if (canClick()) {
                History history = histories.get(position);
                String url = history.getUrl();
                String title = history.getTitle();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("url", url);
                openActivity(WebDetailActivity.class, bundle);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared DaoManager connection after the base class teardown when this screen
        // is destroyed.
        DaoManager.getInstance().closeConnection();
    }

    @Override
    public void initViews() {
        super.initViews();
        initToolbar();
        toolbarTitle.setText("浏览历史");
        toolbarRight.setVisibility(View.INVISIBLE);
        daoStore = DaoUtilsStore.getInstance();
        historyDao = daoStore.getHistoryDaoUtils();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_history_smart);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.activity_history_recycler);
        noDataView = (MyTextView) findViewById(R.id.activity_history_no);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        // Long-press dragging is turned off, although the move listener is still registered on the
        // next line.
        recyclerView.setLongPressDragEnabled(false);
        recyclerView.setOnItemMoveListener(itemMoveListener);
        // histories may still be null here; the list the adapter shows is supplied later by
        // loadPage through setHistories.
        adapter = new HistoryAdapter(this, histories);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Re-enabling load-more undoes a disable left by an earlier short or empty page
                // before page 0 is reloaded.
                pageIndex = 0;
                refreshLayout.setEnableLoadMore(true);
                loadPage(pageIndex, true);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex++;
                loadPage(pageIndex, false);
            }
        });
        // autoRefresh fires onRefresh above, so the screen's first data load goes through
        // loadPage(0, true).
        refreshLayout.autoRefresh();
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
        }
    }

    /**
     * Loads one page of pageSize rows from the store. A refresh replaces the list and a load-more
     * appends to it. The branch below passes true to setEnableLoadMore only for a full page. For
     * example, with pageSize 10, a page of 10 gives true and a page of 7 gives false. An empty or
     * null result goes to handleEmptyResult instead.
     */
    public final void loadPage(int page, boolean refresh) {
        List<History> local = daoStore.queryHistory(page, pageSize);
        if (local != null && !local.isEmpty()) {
            if (local.size() >= pageSize) {
                refreshLayout.setEnableLoadMore(true);
            } else {
                refreshLayout.setEnableLoadMore(false);
            }
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (histories == null) {
                histories = new ArrayList<>();
            }
            // A refresh replaces the old rows instead of appending to them, so repeated pulls
            // don't duplicate entries.
            if (refresh) {
                histories.clear();
            }
            histories.addAll(local);
            if (adapter != null) {
                // The adapter receives the same list object that every listener indexes into.
                adapter.setHistories(histories);
            }
        } else {
            handleEmptyResult(refresh);
        }
        // Runs whether or not the page was empty. A refresh ends with finishRefresh and a load-more
        // ends with finishLoadMore.
        if (refresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * A true topPage means a refresh, or deleting the last row, found nothing, so load-more is
     * disabled and the no-data view replaces the list. Otherwise an empty load-more is undone:
     * pageIndex goes 2 to 3 in onLoadMore and back to 2 here, so the next attempt asks for page 3
     * again.
     */
    public final void handleEmptyResult(boolean topPage) {
        if (topPage) {
            refreshLayout.setEnableLoadMore(false);
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            pageIndex--;
            CustomToast.INSTANCE.show("没有更多了！");
        }
    }
}
