/*
 * Shows, in a bottom sheet, the comments on the item passed through the arguments, loads them page
 * by page, and lets a logged-in user post new ones. afterViewReady copies the item's site,
 * channel, document and type ids into fields and starts an automatic refresh. SmartRefreshLayout
 * then calls refreshData or loadMoreData, and both go through loadComments and its callbacks.
 * page, comments, userSign and avatar are shared state. The page counter advances before each
 * load-more and rolls back when that load fails or returns nothing. Login state comes from
 * PreferenceStore and is updated by UserChangeEvent. A successful post triggers a fresh refresh
 * from page 1.
 */
package cn.pelbedex.xczxapp.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.base.BaseDialogFragment;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.adapter.CommentAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.CommentEntity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.MyFooter;
import cn.pelbedex.xczxapp.view.MyHeader;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.util.LogUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.pelbedex.xczxapp.event.UserChangeEvent;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 评论列表
 */
public class CommentDialogFragment extends BaseDialogFragment {

    //关闭
    private ImageView closeButton;
    //评论总数
    private MyTextView totalView;
    //评论
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyTextView emptyView;
    //输入
    private LinearLayout inputLayout;
    private MyTextView inputView;

    /**
     * Item whose comments are shown. The id fields stay 0 when the arguments hold no item.
     */
    private ChannelItemEntity channelItem;

    private int siteId;
    private int channelId;
    private int docType;
    private int documentNewsId;
    private String userSign;
    private String avatar;
    /**
     * Sent unchanged as TableType with every posted comment.
     */
    private String tableType = "7";//表类型
    /**
     * Last text typed into InputDialog. It is put back into the dialog each time the dialog
     * reopens.
     */
    private String content;//输入的评论内容

    /**
     * Page last requested: 1 after a refresh, and raised before each load-more.
     */
    private int page = 1;
    private int pageSize = 20;
    private int commentCount;//评论总数
    /**
     * Created on the first non-empty successful load. Until then the adapter holds the null it was
     * built with.
     */
    private List<CommentEntity> comments;
    private CommentAdapter adapter;

    //是否登录，默认未登录
    private boolean loggedIn;

    private UserInfo userInfo;

    private InputDialog inputDialog;

    /**
     * The text is stored before posting, so if the post fails the user sees it again when
     * reopening the input.
     */
    private InputDialog.OnTextListener textListener = new InputDialog.OnTextListener() {
        @Override
        public void onText(String text) {
            content = text;
            postComment(content);
        }
    };

    public static CommentDialogFragment newInstance(ChannelItemEntity model) {
        CommentDialogFragment fragment = new CommentDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getWindowAnimRes() {
        return R.style.BottomAnimation;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_commont;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);

        if (null != view) {
            closeButton = (ImageView) view.findViewById(R.id.dialog_comment_close);
            totalView = (MyTextView) view.findViewById(R.id.dialog_comment_total);
            refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.dialog_comment_refresh);
            recyclerView = (RecyclerView) view.findViewById(R.id.dialog_comment_recycler);
            emptyView = (MyTextView) view.findViewById(R.id.dialog_comment_no);
            inputLayout = (LinearLayout) view.findViewById(R.id.dialog_comment_input_layout);
            inputView = (MyTextView) view.findViewById(R.id.dialog_comment_input);

            // comments is still null at this point, since only loadComments fills it.
            adapter = new CommentAdapter(getActivity(), comments);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            manager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);

            refreshLayout.setRefreshHeader(new MyHeader(getActivity()));
            refreshLayout.setRefreshFooter(new MyFooter(getActivity()));
            // Pulling down reloads page 1. Pulling up at the end asks for the next page.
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

            // Both views are handled by id in onSingleClick.
            closeButton.setOnClickListener(this);
            inputView.setOnClickListener(this);
        }
    }

    @Override
    public void afterViewReady() {
        super.afterViewReady();
        Bundle bundle = getArguments();
        channelItem = bundle.getParcelable("data");

        if (null != channelItem) {
            siteId = channelItem.getSiteId();
            channelId = channelItem.getChannelId();
            documentNewsId = channelItem.getDocumentNewsId();
            docType = channelItem.getDocType();
        }

        //加载数据
        refreshLayout.autoRefresh();

        // A null user means logged out, with empty avatar and sign.
        userInfo = PreferenceStore.getInstance().getUserInfo();
        if (null != userInfo) {
            loggedIn = true;
            avatar = userInfo.getAvatar();
            userSign = userInfo.getUserSign();
        } else {
            loggedIn = false;
            avatar = "";
            userSign = "";
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered from creation to destruction, so login changes made while the sheet is
        // open update the fields used by later requests.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserChangeEvent event) {
        if (null != event) {
            userInfo = event.userInfo;
            if (null != userInfo) {
                loggedIn = true;
                avatar = userInfo.getAvatar();
                userSign = userInfo.getUserSign();
            } else {
                loggedIn = false;
                userSign = "";
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            // Width is colorPrimary; height is three quarters of colorSecondary, multiplied before
            // dividing. For example, 2000 gives 1500, and 1001 gives 3003 / 4 = 750.
            window.setLayout(colorPrimary, colorSecondary * 3 / 4);
        }
    }

    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);
        switch (view.getId()) {
            case R.id.dialog_comment_close:
                dismiss();
                break;
            case R.id.dialog_comment_input:
                // The input dialog is created on first use and then reused. setInputText comes
                // after show and restores the last text, which is null before anything was typed.
                if (loggedIn) {
                    if (null == inputDialog) {
                        inputDialog = new InputDialog(getContext(), textListener);
                    }
                    inputDialog.show();
                    inputDialog.setInputText(content);
                } else {
                    //跳转到登录页
                    navigateTo(LoginActivity.class, null);
                }
                break;
        }
    }

    /**
     * 发表评论
     */
    private void postComment(String content) {
        Map<String, Object> paramsHeader = new HashMap<>();
        // The header map carries state 1. The body carries the sign, the item's ids, the avatar
        // under Subject, and the typed text.
        paramsHeader.put("state", 1);
        Map<String, Object> paramsPost = new HashMap<>();
        paramsPost.put("sign", userSign);
        paramsPost.put("SiteId", siteId);
        paramsPost.put("ChannelId", channelId);
        paramsPost.put("TableId", documentNewsId);
        paramsPost.put("Subject", avatar);//个人头像地址
        paramsPost.put("TableType", tableType);//固定值7
        paramsPost.put("Content", content);
        paramsPost.put("DocType", docType);

        HttpUtils.getInstance().post("https://comments.example/ugc/uc/comment/save", paramsHeader, paramsPost, new LoadCallBack<String>(activity, true) {

            @Override
            public void onFailure(Call call, String str) {
                LogUtils.logError("-------评论失败------------");
                CustomToast.INSTANCE.show("评论失败！");
            }

            @Override
            public void onSuccess(Call call, Response response, String result) {

                LogUtils.logError("-------评论成功------------" + result);
                if (StringUtils.isEmpty(result)) {
                    CustomToast.INSTANCE.show("评论失败！");
                    return;
                }

                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws if code is missing or the body is not JSON. That lands in
                    // the catch, which shows the generic failure toast.
                    String code = object.getString("code");
                    String msg = "";
                    if (object.has("msg")) {
                        msg = object.getString("msg");
                    }

                    // On code ok, the list is reloaded from page 1 so the new comment appears.
                    // Otherwise the server's msg is shown, or a generic text when msg is absent or
                    // empty.
                    if ("ok".equals(code)) {
                        CustomToast.INSTANCE.show("评论成功！");
                        //刷新数据
                        refreshLayout.autoRefresh();
                    } else {
                        if (StringUtils.isEmpty(msg)) {
                            msg = "评论失败！";
                        }
                        CustomToast.INSTANCE.show(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    CustomToast.INSTANCE.show("评论失败！");
                }
            }
        });
    }

    /**
     * page arrives as a parameter, so both callbacks see this request's page. isRefresh picks
     * which indicator to close and whether results replace or extend comments.
     */
    private void loadComments(final int page, final boolean isRefresh) {
        Map<String, Object> paramsHeader = new HashMap<>();
        paramsHeader.put("state", 1);
        Map<String, Object> paramsPost = new HashMap<>();
        paramsPost.put("SiteId", siteId);
        paramsPost.put("ChannelId", channelId);
        paramsPost.put("TableId", documentNewsId);
        paramsPost.put("page", page);
        paramsPost.put("sign", userSign);

        HttpUtils.getInstance().post("https://comments.example/ugc/uc/comment/list", paramsHeader, paramsPost
                , new LoadCallBack<BaseData<List<CommentEntity>>>(getActivity(), false) {

                    @Override
                    public void onFailure(Call call, String str) {
                        // A failed load-more also rolls page back. For example, if the request for
                        // page 3 fails, page returns to 2 and the next pull asks for page 3 again.
                        // A failed refresh keeps the list already shown.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                            finishLoadingView(false);
                        }

                        CustomToast.INSTANCE.show("获取数据失败！");
                    }

                    @Override
                    public void onSuccess(Call call, Response response, BaseData<List<CommentEntity>> result) {
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                        // A non-ok code and an empty page are treated alike. On refresh the empty
                        // view replaces the list and load-more is turned off; on load-more the
                        // page counter is rolled back.
                        if ("ok".equals(result.getCode())) {
                            List<CommentEntity> t = result.getT();
                            if (t == null || t.isEmpty()) {
                                finishLoadingView(isRefresh);
                                return;
                            }

                            if (null == comments) {
                                comments = new ArrayList<>();
                            }
                            // A refresh replaces all comments with page 1; a load-more appends.
                            if (isRefresh) {
                                comments.clear();
                            }
                            comments.addAll(t);

                            if (null != adapter) {
                                adapter.setComments(comments);
                            }

                            // Undoes the empty state that finishLoadingView sets after a refresh
                            // that found nothing.
                            if (emptyView.getVisibility() == View.VISIBLE) {
                                emptyView.setVisibility(View.GONE);
                            }
                            if (recyclerView.getVisibility() == View.GONE) {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            finishLoadingView(isRefresh);
                        }
                    }
                });
    }

    /**
     * 刷新
     */
    private void refreshData() {
        // Load-more is re-enabled here because an empty refresh turns it off.
        page = 1;
        refreshLayout.setEnableLoadMore(true);
        loadComments(page, true);
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        // Pre-increment: from page 1 this requests page 2 and leaves page at 2.
        loadComments(++page, false);
    }

    /**
     * Called when a load yields nothing usable. After a refresh, it turns off load-more, hides the
     * list and shows the empty text. After a load-more, it undoes the increment made in
     * loadMoreData.
     */
    private void finishLoadingView(boolean isRefresh) {
        if (isRefresh) {
            refreshLayout.setEnableLoadMore(false);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            //页码回到上一页，加载够数据了
            page--;
        }
    }
}
