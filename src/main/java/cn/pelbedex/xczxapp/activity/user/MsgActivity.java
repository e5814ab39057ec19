/*
 * Shows the list of received messages. initView reads the sign extra, sets up the shared list
 * layout and a skeleton placeholder, then calls refresh() for the first load. Pull-down calls
 * refresh() and pull-up calls loadMore(), and both post through loadData. loadData's callbacks end
 * the matching refresh-layout animation, hide the skeleton on a refresh, and then either merge the
 * returned rows into entities or hand off to showResult. A refresh replaces the rows and a
 * load-more appends to them. Tapping a row opens its URL in WebDetailActivity.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.adapter.MsgAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.MsgEntity;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.MyFooter;
import cn.pelbedex.xczxapp.view.MyHeader;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 消息列表Activity
 */
public class MsgActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MyTextView emptyView;
    /**
     * Stays null until a load returns at least one row, so the adapter is created with null.
     */
    public List<MsgEntity> entities;
    public MsgAdapter adapter;
    public com.ethanhua.skeleton.SkeletonScreen skeletonScreen;

    /**
     * Taken from the launching Intent's "sign" extra, or empty when the extra is absent, and sent
     * unchanged with every list request.
     */
    public String sign;
    /**
     * Page last requested. refresh() resets it to 1, loadMore() raises it before the request, and
     * an empty, rejected or failed load-more lowers it again.
     */
    public int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_list;
    }

    /**
     * sign is read before anything else, so it is already set when the refresh() call at the end
     * sends the first request, after the listener and skeleton are in place.
     */
    @Override
    public void initView() {
        //获取上个页面传过来的Intent
        Intent intent = getIntent();
        //获取上个页面传过来的参数
        sign = intent.getExtras().getString("sign", "");
        super.initView();
        initToolbar();
        toolbarTitle.setText("消息");
        toolbarRight.setVisibility(View.INVISIBLE);//右边的按钮的隐藏
        toolbarLeft.setOnClickListener(this);

        //初始化视图组件
        refreshLayout = findViewById(R.id.activity_common_list_refresh);
        recyclerView = findViewById(R.id.activity_common_list_recycler);
        emptyView = findViewById(R.id.activity_common_list_no);
        // The adapter is passed only to the skeleton builder below and is never set on the
        // RecyclerView directly here. The placeholder rows stay until a refresh response, success
        // or failure, calls hide().
        adapter = new MsgAdapter(this, entities, itemClickListener);
        //创建线性布局管理器，并设置属性
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //设置平滑滚动
        layoutManager.setSmoothScrollbarEnabled(true);
        //设置recyclerview的布局管理
        recyclerView.setLayoutManager(layoutManager);
        //骨架屏显示,用于首次加载数据时
        skeletonScreen = com.ethanhua.skeleton.Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.item_skeleton_msg)
                .color(R.color.gray)
                .shimmer(true)
                .duration(1000)
                .frozen(false)
                .show();

        //下拉刷新头部和尾部样式
        refreshLayout.setRefreshHeader(new MyHeader(this));
        refreshLayout.setRefreshFooter(new MyFooter(this));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout r) {
                refresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout r) {
                loadMore();
            }
        });
        //请求数据
        refresh();
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                //返回按钮
                finish();
                break;
        }
    }

    //消息的点击操作
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // Ignores taps that arrive before any rows have loaded.
            if (entities == null || entities.isEmpty()) return;
            //获取点击的数据
            MsgEntity entity = entities.get(position);
            String title = entity.getTitle();
            String url = entity.getUrl();
            // A row whose url fails StringUtils.isValidUrl does nothing when tapped. Otherwise
            // title and url go to WebDetailActivity under the keys "title" and "url".
            if (StringUtils.isValidUrl(url)) {
                Bundle b = new Bundle();
                b.putString("title", title);
                b.putString("url", url);
                //使用webview显示消息的内容详情
                openActivity(WebDetailActivity.class, b);
            }
        }
    };

    /**
     * The page parameter shadows the field, so the failure branch names MsgActivity.this.page
     * explicitly. isRefresh decides which animation to finish, whether the skeleton is hidden,
     * whether old rows are cleared and how an empty result is reported.
     */
    public final void loadData(int page, boolean isRefresh) {
        final String url = "https://api.newsportal.example/ugc/uc/msg/myrecivelist";
        Map<String, Object> params = new HashMap<>();
        params.put("sign", sign);
        params.put("page", page);
        HttpUtils.getInstance().post(url, params, new LoadCallBack<BaseData<List<MsgEntity>>>(this, false) {
            @Override
            public void onFailure(Call call, String error) {
                // A failed refresh keeps the rows already shown. A failed load-more lowers page,
                // so the next pull-up retries the same page.
                if (isRefresh) {
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                    MsgActivity.this.page--;
                }
                CustomToast.INSTANCE.show("获取数据失败！");
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<MsgEntity>> datas) {
                if (isRefresh) {
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                }
                // The constant-first equals sends a null code down the rejected branch with the
                // server's msg instead of throwing.
                if ("ok".equals(datas.getCode())) {
                    List<MsgEntity> entityList = datas.getT();
                    if (entityList != null && !entityList.isEmpty()) {
                        // The list is created on the first non-empty page. A refresh clears it so
                        // page 1 replaces the old rows, and a load-more appends, with the whole
                        // accumulated list passed to the adapter.
                        if (MsgActivity.this.entities == null) {
                            MsgActivity.this.entities = new ArrayList<>();
                        }
                        if (isRefresh) {
                            MsgActivity.this.entities.clear();
                        }
                        MsgActivity.this.entities.addAll(entityList);
                        if (adapter != null) {
                            adapter.setMessages(entities);
                        }
                        //隐藏无数据状态
                        if (emptyView.getVisibility() == View.VISIBLE) {
                            // An earlier empty refresh hid the list and showed the empty view, and
                            // this restores both.
                            emptyView.setVisibility(View.GONE);
                        }
                        if (recyclerView.getVisibility() == View.GONE) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showResult(isRefresh, null);
                    }
                }else {
                    String msg = datas.getMsg();
                    showResult(isRefresh, msg);
                }
            }
        });
    }

    /**
     * Turns load-more back on after showResult disabled it following an empty or rejected refresh.
     */
    public final void refresh(){
        page = 1;
        refreshLayout.setEnableLoadMore(true);
        loadData(page, true);
    }

    public final void loadMore(){
        // The pre-increment puts the new value in the request. After a refresh page is 1, so a
        // pull-up asks for 2. If page 2 is empty, showResult puts page back to 1, and the next
        // pull-up asks for 2 again.
        loadData(++page, false);
    }

    /**
     * On refresh a non-empty msg becomes a toast and the empty view is left unchanged, while a
     * null msg shows the empty view. Either way the list is hidden and load-more stays off until
     * refresh(). On load-more msg is ignored, so a rejection also reads as "no more".
     */
    public final void showResult(boolean isRefresh, String msg){
        if (isRefresh) {
            refreshLayout.setEnableLoadMore(false);
            recyclerView.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(msg)) {//没有数据的操作，显示提示
                CustomToast.INSTANCE.show(msg);
            }else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("暂无消息");
            }
        } else {//上拉加载更多
            page--;
            CustomToast.INSTANCE.show("没有更多了！");
        }
    }

}
