/*
 * Shows one category of stored history (news, article or image, chosen by the "type" argument) as
 * a paged list with swipe-to-delete. Pages of MAX rows are read from DBHelper into the list field
 * for that type. That same list object is handed to HistoryAdapter and later changed in place by
 * appends and deletions. Pull gestures move pageId and call pullDown to reload from page 0 or
 * pullUp to append the next page. Tapping a row opens WebPageActivity for that entry, and the
 * right swipe menu deletes it.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.bean.ImageHistory;
import cn.pelbedex.xczxapp.bean.NewsHistory;
import cn.pelbedex.xczxapp.bean.WzHistory;
import cn.pelbedex.xczxapp.db.DBHelper;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.utils.HistoryType;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.PtrHTFrameLayout;

import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment {

    /**
     * Ordinal of a HistoryType constant, read in initView; every branch below compares it with the
     * TYPE_NEWS, TYPE_WZ and TYPE_IMAGE ordinals.
     */
    private int type;
    /**
     * Only the list matching type is ever filled; all three start null, so the adapter is first
     * built with a null list.
     */
    private List<ImageHistory> imageHistoryList = null;
    private List<NewsHistory> newsHistoryList = null;
    private List<WzHistory> wzHistoryList = null;
    private LinearLayoutManager manager;
    private PtrHTFrameLayout ptr;
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Raw type so that one field can hold the adapter for whichever bean type was chosen; it stays
     * null if type matches none of the three ordinals.
     */
    private HistoryAdapter historyAdapter;
    private DBHelper dbHelper;
    /**
     * Index of the last page loaded: reset to 0 by a full reload, raised before each load-more and
     * lowered again when that page comes back empty.
     */
    private int pageId = 0;
    /**
     * Page size passed to every DBHelper query.
     */
    private int MAX = 10;

    /**
     * The type travels in the arguments bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static HistoryFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView, so that the first pullDown in initView can
        // query the database.
        dbHelper = new DBHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(getActivity());
        // A view kept from an earlier onCreateView is detached from its old parent first, because
        // Android throws when a view that already has a parent is added again; the view keeps its
        // loaded rows and is not reloaded.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_history, null);
            initView();
        }
        return rootView;
    }

    private void initView() {
        // Order matters below: the adapter must be created and set before pullDown runs, because
        // pullDown calls nofifyData on it.
        type = getArguments().getInt("type");
        if (rootView != null) {
            ptr = (PtrHTFrameLayout) rootView.findViewById(R.id.fragment_history_ptr);
            recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.fragment_history_recyclerview);
            ptr.setSwipeMenuRecyclerView(recyclerView);
            manager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(manager);
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
            // Each adapter starts on the still-null list for its type; pullDown later passes it
            // the loaded list.
            if (type == HistoryType.TYPE_NEWS.ordinal()) {
                historyAdapter = new HistoryAdapter<NewsHistory>(getActivity(), newsHistoryList);
            } else if (type == HistoryType.TYPE_WZ.ordinal()) {
                historyAdapter = new HistoryAdapter<WzHistory>(getActivity(), wzHistoryList);
            } else if (type == HistoryType.TYPE_IMAGE.ordinal()) {
                historyAdapter = new HistoryAdapter<ImageHistory>(getActivity(), imageHistoryList);
            }
            if (historyAdapter != null) {
                recyclerView.setAdapter(historyAdapter);
                historyAdapter.setOnItemClickListener(onItemClickListener);
            }
            ptr.setLastUpdateTimeRelateObject(this);
            ptr.setPtrHandler(ptrDefaultHandler2);
            ptr.setMode(PtrFrameLayout.Mode.LOAD_MORE);
            // Resistance and header ratio set how far the user must drag; keepHeaderWhenRefresh
            // holds the indicator open until refreshComplete is called at the end of pullDown or
            // pullUp.
            ptr.setResistance(1.7f);
            ptr.setRatioOfHeaderHeightToRefresh(1.2f);
            ptr.setDurationToClose(200);
            ptr.setDurationToCloseHeader(1000);
            ptr.setPullToRefresh(false);
            ptr.setKeepHeaderWhenRefresh(true);
            pageId = 0;
            // The first page is loaded right away, in the same call that builds the view.
            pullDown(pageId);
        }
    }

    /**
     * Loads page pageId (callers pass 0) as the type's new list and hands that new list object to
     * the adapter.
     */
    private void pullDown(int pageId) {
        if (dbHelper != null) {
            if (type == HistoryType.TYPE_NEWS.ordinal()) {
                if (newsHistoryList != null) {
                    newsHistoryList.clear();
                }
                newsHistoryList = dbHelper.queryNewsHistory(pageId, MAX);
                // The new reference must be passed on, because the adapter shows only the list
                // object it was last given.
                historyAdapter.nofifyData(newsHistoryList);
            } else if (type == HistoryType.TYPE_WZ.ordinal()) {
                if (wzHistoryList != null) {
                    wzHistoryList.clear();
                }
                wzHistoryList = dbHelper.queryWzHistory(pageId, MAX);
                historyAdapter.nofifyData(wzHistoryList);
            } else if (type == HistoryType.TYPE_IMAGE.ordinal()) {
                if (imageHistoryList != null) {
                    imageHistoryList.clear();
                }
                imageHistoryList = dbHelper.queryImageHistory(pageId, MAX);
                historyAdapter.nofifyData(imageHistoryList);
                Logcat.I("==============");
            }
        }
        // Runs after the type branches, including when dbHelper is null, so the pull indicator
        // closes.
        ptr.refreshComplete();
    }

    /**
     * Appends page pageId to the existing list. A null or empty page means there is nothing more:
     * the field pageId is stepped back and a toast is shown. Example: after pages 0 and 1, a
     * load-more raises pageId to 2; if page 2 is empty it drops back to 1, so the next attempt
     * asks for page 2 again.
     */
    private void pullUp(int pageId) {
        if (dbHelper != null) {
            if (type == HistoryType.TYPE_NEWS.ordinal()) {
                List<NewsHistory> tempList = dbHelper.queryNewsHistory(pageId, MAX);
                if (tempList != null && tempList.size() > 0) {
                    // The list is created here if it is still null so the page has somewhere to
                    // go; the adapter is then pointed at it.
                    if (newsHistoryList == null) {
                        newsHistoryList = new ArrayList<NewsHistory>();
                    }
                    newsHistoryList.addAll(tempList);
                    historyAdapter.nofifyData(newsHistoryList);
                } else {
                    // this.pageId names the field, since the parameter of the same name would
                    // otherwise shadow it.
                    this.pageId--;
                    MyToast.show(getActivity(), "没有更多了");
                }
            } else if (type == HistoryType.TYPE_WZ.ordinal()) {
                List<WzHistory> tempList = dbHelper.queryWzHistory(pageId, MAX);
                if (tempList != null && tempList.size() > 0) {
                    if (wzHistoryList == null) {
                        wzHistoryList = new ArrayList<WzHistory>();
                    }
                    wzHistoryList.addAll(tempList);
                    historyAdapter.nofifyData(wzHistoryList);
                } else {
                    this.pageId--;
                    MyToast.show(getActivity(), "没有更多了");
                }
            } else if (type == HistoryType.TYPE_IMAGE.ordinal()) {
                List<ImageHistory> tempList = dbHelper.queryImageHistory(pageId, MAX);
                if (tempList != null && tempList.size() > 0) {
                    if (imageHistoryList == null) {
                        imageHistoryList = new ArrayList<ImageHistory>();
                    }
                    imageHistoryList.addAll(tempList);
                    historyAdapter.nofifyData(imageHistoryList);
                } else {
                    this.pageId--;
                    MyToast.show(getActivity(), "没有更多了");
                }
                Logcat.I("==============");
            }
        }
        ptr.refreshComplete();
    }

    private PtrDefaultHandler2 ptrDefaultHandler2 = new PtrDefaultHandler2() {
        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            Logcat.I("======上拉加载更多=======");
            // The field is raised before the query, and pullUp lowers it again if nothing comes
            // back.
            pageId++;
            pullUp(pageId);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            pageId = 0;
            pullDown(pageId);
        }
    };

    /**
     * Jumps to row n without animation; does nothing until initView has created the manager and
     * the list view.
     */
    private void moveToPosition(int n) {
        if (manager != null && recyclerView != null) {
            recyclerView.scrollToPosition(n);
        }
    }

    /**
     * True when the visible extent plus the scrolled offset reaches the total scroll range, e.g.
     * extent 400 + offset 600 >= range 1000; a null view counts as not at the bottom.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null)
            return false;
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * position comes from the adapter, and it indexes the fragment's own list because both hold
     * the same list object.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            Intent intent = null;
            if (type == HistoryType.TYPE_NEWS.ordinal()) {
                intent = new Intent(getActivity(), WebPageActivity.class);
                NewsHistory history = newsHistoryList.get(position);
                intent.putExtra("title", history.getTitle());
                intent.putExtra("url", history.getUrl());
                intent.putExtra("shareFlag", history.getShareFlag());
            } else if (type == HistoryType.TYPE_WZ.ordinal()) {
                intent = new Intent(getActivity(), WebPageActivity.class);
                WzHistory history = wzHistoryList.get(position);
                intent.putExtra("title", history.getTitle());
                intent.putExtra("url", history.getUrl());
                intent.putExtra("shareFlag", history.getShareFlag());
            } else if (type == HistoryType.TYPE_IMAGE.ordinal()) {
                intent = new Intent(getActivity(), WebPageActivity.class);
                ImageHistory history = imageHistoryList.get(position);
                intent.putExtra("title", history.getTitle());
                intent.putExtra("url", history.getUrl());
                intent.putExtra("shareFlag", history.getShareFlag());
            }
            // intent stays null when type matches none of the three ordinals, and then no activity
            // is started.
            if (intent != null) {
                getActivity().startActivity(intent);
            }
        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // The delete button is as wide as the history_height dimension and fills the row's
            // height.
            int width = getResources().getDimensionPixelSize(R.dimen.history_height);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextSize(16)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            // Only the right-side menu gets an item; the left menu stays empty.
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu is closed before its row is removed.
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            int adapterPosition = menuBridge.getAdapterPosition();
            int menuPosition = menuBridge.getPosition();
            // -1 is the right-side menu, whose first item is "delete"
            if (direction == -1 && menuPosition == 0) {
                // The database row is deleted first, then the same entry is removed by index from
                // the list the adapter shares.
                if (type == HistoryType.TYPE_IMAGE.ordinal()) {
                    if (dbHelper != null) {
                        dbHelper.deleteImageHistory(imageHistoryList.get(adapterPosition));
                    }
                    imageHistoryList.remove(adapterPosition);
                } else if (type == HistoryType.TYPE_NEWS.ordinal()) {
                    if (dbHelper != null) {
                        dbHelper.deleteNewsHistory(newsHistoryList.get(adapterPosition));
                    }
                    newsHistoryList.remove(adapterPosition);
                } else if (type == HistoryType.TYPE_WZ.ordinal()) {
                    if (dbHelper != null) {
                        dbHelper.deleteWzHistory(wzHistoryList.get(adapterPosition));
                    }
                    wzHistoryList.remove(adapterPosition);
                }
                // Only the removed row is animated away, and the rows below it shift up instead of
                // the whole list being redrawn.
                historyAdapter.notifyItemRemoved(adapterPosition);
            }
        }
    };
}
