/*
 * Shows the likes the user has given as a paged list with pull-down refresh and pull-up load-more.
 * initView reads the sign extra, builds the shared list layout and a skeleton placeholder, then
 * calls refresh(). Both gestures go through loadData, which posts sign, page and all=1. Its
 * callbacks stop the refresh-layout animation, hide the skeleton after a refresh, and either add
 * rows to entities or call showResult. The page field and entities list are the state kept between
 * loads.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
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
import cn.pelbedex.xczxapp.adapter.MyLikeAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.LikeEntity;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.MyFooter;
import cn.pelbedex.xczxapp.view.MyHeader;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的点赞
 */
public class MyLikeActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MyTextView emptyView;
    /**
     * Remains null until the first response that carries rows.
     */
    public List<LikeEntity> entities;
    public MyLikeAdapter adapter;
    public com.ethanhua.skeleton.SkeletonScreen skeletonScreen;

    /**
     * Read from the launching Intent's "sign" extra, or empty if absent, and sent with each
     * request.
     */
    public String sign;
    /**
     * Holds the page last requested. It is reset to 1 by refresh() and raised by loadMore() before
     * the post. It is lowered again when a load-more fails or comes back empty, so page 3 failing
     * leaves it at 2 and the retry asks for 3.
     */
    public int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    public void initView() {
        //获取上个页面传过来的Intent
        Intent intent = getIntent();
        //获取上个页面传过来的参数
        sign = intent.getExtras().getString("sign", "");
        super.initView();
        initToolbar();
        toolbarTitle.setText("点赞");
        toolbarLeft.setOnClickListener(this);
        toolbarRight.setVisibility(View.INVISIBLE);//右边的按钮的隐藏

        //初始化视图组件
        refreshLayout = findViewById(R.id.activity_common_list_refresh);
        recyclerView = findViewById(R.id.activity_common_list_recycler);
        emptyView = findViewById(R.id.activity_common_list_no);
        // Built while entities is still null and handed only to the skeleton builder. updateLikes
        // supplies rows after the first non-empty load.
        adapter = new MyLikeAdapter(this, entities);
        //创建线性布局管理器，并设置属性
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //设置平滑滚动
        layoutManager.setSmoothScrollbarEnabled(true);
        //设置recyclerview的布局管理
        recyclerView.setLayoutManager(layoutManager);
        //骨架屏显示,用于首次加载数据时
        skeletonScreen = com.ethanhua.skeleton.Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.item_skeleton_like)
                .color(R.color.gray)
                .shimmer(true)
                .frozen(false)
                .show();

        //下拉刷新头部和尾部样式
        refreshLayout.setRefreshHeader(new MyHeader(this));
        refreshLayout.setRefreshFooter(new MyFooter(this));
        // Both gestures reuse the same methods as the first load.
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

    /**
     * The page parameter shadows the field, hence MyLikeActivity.this.page in the failure path.
     * isRefresh chooses the animation to end, skeleton hiding, clearing and how an empty result is
     * reported.
     */
    public final void loadData(int page, boolean isRefresh) {
        final String url = "https://api.newsportal.example/ugc/uc/likeinfo/mylist";
        Map<String, Object> params = new HashMap<>();
        params.put("sign", sign);
        params.put("page", page);
        params.put("all", 1);
        HttpUtils.getInstance().post(url, params, new LoadCallBack<BaseData<List<LikeEntity>>>(this, false) {
            @Override
            public void onFailure(Call call, String error) {
                // After a failed refresh the earlier rows stay visible. After a failed load-more
                // the page counter steps back so the next pull-up requests the same page.
                if (isRefresh) {
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                    MyLikeActivity.this.page--;
                }
                CustomToast.INSTANCE.show("获取数据失败！");
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<LikeEntity>> datas) {
                if (isRefresh) {
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                }
                // A null or non-ok code is handled as a rejection and forwarded to showResult with
                // the server's msg.
                if ("ok".equals(datas.getCode())) {
                    List<LikeEntity> entityList = datas.getT();
                    if (entityList != null && !entityList.isEmpty()) {
                        // The list is created lazily. Refresh clears it so page 1 replaces old
                        // rows, while load-more appends, and updateLikes gets the full accumulated
                        // list.
                        if (MyLikeActivity.this.entities == null) {
                            MyLikeActivity.this.entities = new ArrayList<>();
                        }
                        if (isRefresh) {
                            MyLikeActivity.this.entities.clear();
                        }
                        MyLikeActivity.this.entities.addAll(entityList);
                        if (adapter != null) {
                            adapter.updateLikes(entities);
                        }
                        //隐藏无数据状态
                        if (emptyView.getVisibility() == View.VISIBLE) {
                            // Reverses what showResult did after an earlier empty refresh.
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
     * Load-more is switched back on here because showResult disables it after an empty or rejected
     * refresh.
     */
    public final void refresh(){
        page = 1;
        refreshLayout.setEnableLoadMore(true);
        loadData(page, true);
    }

    public final void loadMore(){
        loadData(++page, false);
    }

    /**
     * On refresh the list is hidden and load-more turned off. A server msg becomes a toast;
     * otherwise the empty view shows "暂无点赞". On load-more msg is ignored, page drops by one and a
     * no-more toast appears.
     */
    public final void showResult(boolean isRefresh, String msg){
        if (isRefresh) {
            refreshLayout.setEnableLoadMore(false);
            recyclerView.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(msg)) {//没有数据的操作，显示提示
                CustomToast.INSTANCE.show(msg);
            }else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("暂无点赞");
            }
        } else {//上拉加载更多
            page--;
            CustomToast.INSTANCE.show("没有更多了！");
        }
    }

}
