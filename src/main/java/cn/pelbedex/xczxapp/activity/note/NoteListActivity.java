/*
 * Shows the signed-in user's notes as a paged list whose rows can be swiped open for edit or
 * delete. initView wires the views and listeners, then reads the stored UserInfo: with it, xNote
 * is built and fetchUserInfo runs; without it, the login screen opens and this activity closes.
 * Pull-to-refresh and load-more both call loadNotes, which shares the page counter, noteItems and
 * the adapter with the swipe-menu and row-click handlers. loadNotes reads xNote's name and id
 * without a null check, so it depends on initView's setup. A NoteChangedEvent and the end of
 * fetchUserInfo both restart the list from page one through autoRefresh.
 */
package cn.pelbedex.xczxapp.activity.note;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.adapter.NoteListAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.NoteItem;
import cn.pelbedex.xczxapp.entity.RectModel;
import cn.pelbedex.xczxapp.entity.User;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.entity.XNote;
import cn.pelbedex.xczxapp.entity.XPan;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.NoteListComponent;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import cn.pelbedex.xczxapp.event.NoteChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.LogUtils;
import app.util.StringUtils;

/**
 * 笔记列表页。
 */
public class NoteListActivity extends BaseActivity {
    /**
     * Rows behind the adapter and the click handlers. It stays null until the first non-empty page
     * arrives, and a first-page load swaps in the list that came back.
     */
    public List<NoteItem> noteItems;
    public NoteListAdapter adapter;
    /**
     * Last page asked for. It starts at 0, is set to 1 by each pull-to-refresh and rises by one
     * per load-more. It is stepped back whenever a load-more brings nothing, so the same page is
     * asked for again.
     */
    public int page;
    /**
     * Sent as the server's "limit", so a full page holds 10 notes.
     */
    public int pageSize = 10;
    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    /**
     * Set true by pull-to-refresh and false by load-more. onStateChanged reads it to run
     * showGuideView only once a refresh, not a load-more, has settled back to the idle state.
     */
    public boolean refreshing;
    public MyTextView emptyView;
    public ImageView floatButton;
    /**
     * Sign credential sent to the sync call in fetchUserInfo.
     */
    public String userSign;
    public UserInfo userInfo;
    /**
     * Note-service identity (token, user id, user name) sent with the list and delete requests. It
     * is first built from stored UserInfo, then may be replaced by fetchUserInfo.
     */
    public XNote xNote;
    /**
     * Created while the activity is being built, so delayed tasks such as opening the editor run
     * on that thread.
     */
    public Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_note_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so the refresh layout can be touched directly. autoRefresh
     * ends in onRefresh, which reloads from page one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteChangedEvent noteEvent) {
        refreshLayout.autoRefresh();
    }

    @Override
    public void initView() {
        super.initView();

        initToolbar(null, null);
        titleView.setText("我的笔记");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_note_list_smartrefresh);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.activity_note_list_recycler);
        emptyView = (MyTextView) findViewById(R.id.activity_note_list_empty);
        floatButton = (ImageView) findViewById(R.id.activity_note_list_float);
        // Clicks reach onViewClick through the base activity.
        floatButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // noteItems is normally still null here. The adapter gets its rows later through setItems
        // in loadNotes.
        adapter = new NoteListAdapter(this, noteItems);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // Of all these callbacks, only onRefresh, onLoadMore and onStateChanged do any work.
        refreshLayout.setOnMultiListener(new com.scwang.smart.refresh.layout.listener.OnMultiListener() {
            // 下拉刷新
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1 and replaces the list in loadNotes rather
                // than appending.
                page = 1;
                refreshing = true;
                loadNotes(page, false);
            }

            @Override
            public void onFooterMoving(com.scwang.smart.refresh.layout.api.RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
            }

            @Override
            public void onHeaderReleased(com.scwang.smart.refresh.layout.api.RefreshHeader header, int headerHeight, int maxDragHeight) {
            }

            // 上拉加载更多
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // The page is raised before the request. loadNotes lowers it again if that page
                // fails or is empty.
                page ++;
                refreshing = false;
                loadNotes(page, true);
            }

            @Override
            public void onFooterReleased(com.scwang.smart.refresh.layout.api.RefreshFooter footer, int footerHeight, int maxDragHeight) {
            }

            @Override
            public void onHeaderStartAnimator(com.scwang.smart.refresh.layout.api.RefreshHeader header, int headerHeight, int maxDragHeight) {
            }

            @Override
            public void onFooterStartAnimator(com.scwang.smart.refresh.layout.api.RefreshFooter footer, int footerHeight, int maxDragHeight) {
            }

            @Override
            public void onHeaderFinish(com.scwang.smart.refresh.layout.api.RefreshHeader header, boolean success) {
            }

            @Override
            public void onHeaderMoving(com.scwang.smart.refresh.layout.api.RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
            }

            @Override
            public void onFooterFinish(com.scwang.smart.refresh.layout.api.RefreshFooter footer, boolean success) {
            }

            @Override
            @SuppressLint("RestrictedApi")
            public void onStateChanged(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout, @NonNull com.scwang.smart.refresh.layout.constant.RefreshState oldState, @NonNull com.scwang.smart.refresh.layout.constant.RefreshState newState) {
                LogUtils.logError("------onStateChanged-----" + newState);
                // Fires each time the layout returns to None after a pull-to-refresh, so the guide
                // check can run after every refresh, not just the first.
                if (refreshing && newState == com.scwang.smart.refresh.layout.constant.RefreshState.None) {
                    showGuideView();
                }
            }
        });
        // Without stored user data there is nothing to ask the server with, so the else branch
        // sends the user to log in.
        userInfo = PreferenceStore.getInstance().getUserInfo();

        if (userInfo != null) {
            userSign = userInfo.getUserSign();
            xNote = new XNote();
            xNote.setToken(userInfo.getNoteToken());
            xNote.setUserId(userInfo.getNoteUserId());
            xNote.setUserName(userInfo.getUserName());
            LogUtils.logError("----token-----***---" + userInfo.getNoteUserId());
            // Renews the note and xPan tokens with synAuthApi; its onEnd loads the first page.
            fetchUserInfo();
        } else {
            // finish() right after the launch keeps this screen off the back stack.
            openActivity(LoginActivity.class, null);
            finish();
        }
    }

    /**
     * Builds the same two right-side items for every row. The order of addMenuItem calls fixes
     * their indexes: edit is 0, delete is 1.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // Both buttons share one width taken from the note_item dimension. Their height fills
            // the row.
            int width = getResources().getDimensionPixelSize(R.dimen.note_item);
            SwipeMenuItem editItem = new SwipeMenuItem(NoteListActivity.this)
                    .setBackground(R.drawable.selector_note_edit)
                    .setText("编辑")
                    .setTextSize(14)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            SwipeMenuItem deleteItem = new SwipeMenuItem(NoteListActivity.this)
                    .setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextSize(14)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(editItem);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * Handles taps on the swipe buttons. getPosition() is the button's index within the menu, and
     * adapterPosition is the row.
     */
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            menuBridge.closeMenu();
            // Index 0 is the edit item, because it was added first. Any other index is treated as
            // delete.
            if (menuBridge.getPosition() == 0) {
                // 编辑
                NoteItem item = noteItems.get(adapterPosition);
                Bundle bundle = new Bundle();
                bundle.putParcelable("note", item);
                // Setting the item's class loader lets the receiving side unparcel the NoteItem.
                bundle.setClassLoader(item.getClass().getClassLoader());
                // NoteAddActivity opens 200 ms after closeMenu was called, and the edit screen
                // receives the note under the key "bundle".
                handler.postDelayed(() -> startNoteAdd(bundle), 200);
            } else {
                // 删除
                deleteNote(adapterPosition);
            }
        }

        private void startNoteAdd(Bundle bundle) {
            openActivityWithKey(NoteAddActivity.class, bundle, "bundle");
        }
    };

    /**
     * A row tap opens the note's web page. It stops early when canClick() returns false.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (!canClick()) {
                return;
            }
            NoteItem item = noteItems.get(position);
            Bundle bundle = new Bundle();
            // The detail address is formed by appending the note id to a fixed page path.
            String url = "https://icms3api.portal.example/ugc/notes/detail.html?id=" + item.getNoteId();
            bundle.putString("title", item.getTitle());
            bundle.putString("url", url);
            bundle.putInt("shareFlag", 1);
            bundle.putBoolean("saveHistory", false);
            openActivity(WebDetailActivity.class, bundle);
        }
    };

    /**
     * Returns false even though initView sets up the toolbar and title.
     */
    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        // The float button opens NoteAddActivity with no bundle, which tells a new note apart from
        // an edit, which passes the note.
        switch (v.getId()) {
            case R.id.activity_note_list_float:
                openActivity(NoteAddActivity.class, null);
                break;
            case R.id.common_toolbar_left:
                // 返回
                finish();
                break;
        }
    }

    // 加载笔记
    public final void loadNotes(int page, boolean loadMore) {
        LogUtils.logError("-------getData---------" + page);
        // Request body: a fixed app id, xNote's user name and id, the page size as limit, and the
        // page number.
        Map<String, Object> params = new HashMap<>();
        params.put("appid", 10000);
        params.put("username", xNote.getUserName());
        params.put("userid", xNote.getUserId());
        params.put("limit", pageSize);
        params.put("page", page);
        HttpUtils.getInstance().post("https://notes.portal.example/api/Noteslist", params, new LoadCallBack<BaseData<List<NoteItem>>>(this, false) {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logError("----请求失败----666----" + error);
                // If page 3 fails while loading more, page drops back to 2, so the next pull asks
                // for 3 again.
                if (loadMore) {
                    NoteListActivity.this.page --;
                }
                CustomToast.INSTANCE.show("获取数据失败");
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<NoteItem>> result) {
                LogUtils.logError("----请求成功---555--" + result.getCode());
                // The code is compared as the string "200". Any other code shows the server's
                // message.
                if ("200".equals(result.getCode())) {
                    List<NoteItem> items = result.getT();
                    if (items != null && items.size() > 0) {
                        // Shows the list again where an empty answer (or the last delete) hid it.
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Appending starts a new list when no earlier first-page load has filled
                        // noteItems.
                        if (loadMore) {
                            if (noteItems == null) {
                                noteItems = new ArrayList<>();
                            }
                            noteItems.addAll(items);
                        } else {
                            if (noteItems == null) {
                                noteItems = new ArrayList<>();
                            }
                            noteItems.clear();
                            // On a first-page load the list object is replaced by the response's
                            // list, and it is handed to the adapter below.
                            noteItems = items;
                        }

                        // The adapter is given the list each time, because noteItems may now be a
                        // different object.
                        if (adapter != null) {
                            adapter.setItems(noteItems);
                        }
                    } else {
                        // An empty load-more only reverts the page and shows a toast. An empty
                        // first page hides the list and shows the empty view.
                        if (loadMore) {
                            NoteListActivity.this.page --;
                            CustomToast.INSTANCE.show("没有更多了");
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-200 code on load-more also reverts the page, just as a failed request
                    // does.
                    if (loadMore) {
                        NoteListActivity.this.page --;
                    }
                    CustomToast.INSTANCE.show(result.getMsg());
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Ends whichever indicator this request started. Without this the header or footer
                // would keep spinning.
                if (loadMore) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    // 同步登录
    public final void fetchUserInfo() {
        // Only the sign is sent. The answer may bring a renewed sign and fresh note and xPan
        // credentials.
        Map<String, Object> params = new HashMap<>();
        params.put("sign", userSign);
        HttpUtils.getInstance().get("https://u.portal.example/OcApi/?action=synAuthApi", params, new LoadCallBack<BaseData<RectModel>>(this, true) {
            @Override
            public void onFailure(Call call, String error) {

            }

            @Override
            public void onSuccess(Call call, Response response, BaseData<RectModel> result) {
                // Success here is the string "yes", unlike the "200" used by the note calls.
                String code = result.getCode();
                // This local shadows the userSign field, so the field itself is never updated
                // here.
                String userSign = result.getSign();
                // An empty sign in the response falls back to the value stored under
                // "user"/"usersign", or "" if none is stored.
                if (StringUtils.isEmpty(userSign)) {
                    // 更新失败就继续用原来的登录凭证
                    userSign = PreferenceStore.getInstance().getValue("user", "usersign", "");
                }

                if ("yes".equals(code)) {
                    RectModel rectModel = result.getT();
                    if (rectModel != null) {
                        UserInfo userInfo = rectModel.getUserInfo();
                        User user = rectModel.getUser();
                        // The stored profile is updated only when both the profile and the account
                        // parts are present.
                        if (userInfo != null && user != null) {
                            // 保存登录信息
                            userInfo.setUserSign(userSign);
                            userInfo.setUserName(user.getUserName());
                            userInfo.setUserPhone(user.getPhone());

                            // Overwrites the xNote field only when the response carries note
                            // credentials. Otherwise, or when the code is not "yes" or data is
                            // missing, xNote keeps its previous value.
                            XNote note = rectModel.getxNote();
                            if (note != null) {
                                xNote = note;
                                userInfo.setNoteToken(xNote.getToken());
                                userInfo.setNoteUserId(xNote.getUserId());
                                userInfo.setNoteUserName(xNote.getUserName());
                                XPan pan = xNote.getxPan();
                                if (pan != null) {
                                    userInfo.setxPanToken(pan.getxPanToken());
                                }
                            }

                            // Saving keeps the renewed credentials for the next launch, and
                            // PreferenceStore.getUserInfo in initView reads them back.
                            PreferenceStore.getInstance().saveUserInfo(userInfo);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The first page loads only when an xNote exists, whether it was kept from
                // initView or replaced above.
                if (xNote != null) {
                    refreshLayout.autoRefresh();
                }
            }
        });
    }

    // 删除笔记
    public final void deleteNote(int position) {
        // An empty or null list means no request is sent at all.
        if (noteItems != null && noteItems.size() > 0) {
            // The id is captured up front, because the row at this position may change before the
            // response comes back.
            final int noteId = noteItems.get(position).getNoteId();
            Map<String, Object> params = new HashMap<>();
            params.put("appid", 10000);
            params.put("id", noteId);

            // Credentials are added only when xNote is set. Otherwise the request carries just the
            // app id and note id.
            if (xNote != null) {
                params.put("usertoken", xNote.getToken());
                params.put("userid", xNote.getUserId());
                params.put("username", xNote.getUserName());
            }

            LogUtils.logError("----xxxx------" + noteId);

            HttpUtils.getInstance().post("https://notes.portal.example/api/deletenotes", params, new LoadCallBack<BaseData>(this, true) {
                @Override
                public void onFailure(Call call, String error) {
                    LogUtils.logError("------删除笔记失败------" + error);
                }

                @Override
                public void onSuccess(Call call, Response response, BaseData result) {
                    LogUtils.logError("------删除笔记成功------" + result.getCode());
                    // A non-200 answer leaves the list untouched and shows the server's message.
                    if (!"200".equals(result.getCode())) {
                        CustomToast.INSTANCE.show(result.getMsg());
                        return;
                    }
                    // The row is found again by note id, since a refresh during the request may
                    // have replaced or reordered noteItems. If the id is gone, nothing is removed.
                    int index = -1;
                    for (int i = 0; noteItems != null && i < noteItems.size(); i++) {
                        if (noteItems.get(i).getNoteId() == noteId) {
                            index = i;
                            break;
                        }
                    }
                    if (index < 0) {
                        return;
                    }
                    noteItems.remove(index);
                    // Only the removed row is animated out, and the other rows shift up.
                    adapter.notifyItemRemoved(index);

                    // Deleting the last note shows the empty view in place of the list, just as an
                    // empty first page does.
                    if (noteItems == null || noteItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 显示新手引导。
     */
    @SuppressLint("ResourceType")
    public final void showGuideView() {
        // The guide is built only when this stored flag is true and there is at least one row.
        boolean guided = PreferenceStore.getInstance().isNoteGuideShown();
        if (guided) {
            if (noteItems != null && noteItems.size() > 0) {
                // The first child the layout manager holds, which is the top row on screen, is
                // what the guide highlights.
                View view = recyclerView.getLayoutManager().getChildAt(0);
                GuideBuilder guideBuilder = new GuideBuilder();
                guideBuilder.setTargetView(view)
                        .setEnterAnimationId(R.anim.alpha_in)
                        .setExitAnimationId(R.anim.alpha_out)
                        .setAlpha(150);
                guideBuilder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onDismiss() {
                        // Dismissing the guide writes false, so later calls skip building it.
                        PreferenceStore.getInstance().setNoteGuide(false);
                    }
                });
                // NoteListComponent supplies the content shown next to the highlighted row.
                guideBuilder.addComponent(new NoteListComponent());
                Guide guide = guideBuilder.createGuide();
                guide.show(this);
            }
        }
    }
}
