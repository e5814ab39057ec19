/*
 * Shows a channel-management dialog: a four-column grid of the user's channels plus further "hot"
 * channels, both passed in as Parcelable lists through the arguments. afterViewReady reads the
 * lists and hands them to ChannelAdapter, together with an ItemTouchHelper for drag sorting. While
 * the dialog is open, a ChannelChangeEvent moves its entity from hotList into myList and redraws
 * the grid. If the host is Main6Activity, the fragment also reports both lists back through
 * updateChannels. Taps go to the listener given to newInstance, or else open the channel in
 * WebDetailActivity.
 */
package cn.pelbedex.xczxapp.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.base.BaseDialogFragment;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.main.Main6Activity;
import cn.pelbedex.xczxapp.adapter.ChannelAdapter;
import cn.pelbedex.xczxapp.entity.GridItemEntity;
import cn.pelbedex.xczxapp.listener.channel.ItemDragHelperCallback;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.pelbedex.xczxapp.event.ChannelChangeEvent;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

/**
 * 频道管理
 */
public class ChannelFragment extends BaseDialogFragment {

    private RecyclerView recyclerView;

    private ChannelAdapter adapter;

    private List<GridItemEntity> myList;

    private List<GridItemEntity> hotList;

    /**
     * Listener passed to newInstance, held only in this field and not in the arguments. When set,
     * it replaces itemClickListener as the adapter's click handler.
     */
    private OnItemClickListener callback;

    /**
     * Default click handler. position indexes myList, and the entry's title and url go to
     * WebDetailActivity with blank set to true. The only guard is a non-empty list, so position
     * must lie within myList.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, final int position) {
            if (myList != null && myList.size() > 0) {
                GridItemEntity data = myList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", data.getTitle());
                bundle.putString("url", data.getUrl());
                bundle.putBoolean("blank", true);

                //隐藏分享按钮
                bundle.putInt("shareFlag",1);
                //跳转到web详情
                navigateTo(WebDetailActivity.class, bundle);
            }
        }
    };

    /**
     * Set only when the host is a Main6Activity. While it is null, channel changes are not
     * reported back to any activity.
     */
    private Main6Activity activity2;

    /**
     * Both lists are cast to ArrayList so they can go into the Bundle. Passing any other List
     * implementation throws ClassCastException here.
     */
    public static ChannelFragment newInstance(List<GridItemEntity> myList, List<GridItemEntity> hotList, OnItemClickListener listener) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("myList", (ArrayList<? extends Parcelable>) myList);
        bundle.putParcelableArrayList("hotList", (ArrayList<? extends Parcelable>) hotList);
        fragment.setArguments(bundle);
        fragment.callback = listener;
        return fragment;
    }

    @Override
    public int getWindowAnimRes() {
        return R.style.TopAnimation;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_channel;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);

        FragmentActivity activity = getActivity();
        if (activity != null && (activity instanceof Main6Activity)) {
            activity2 = (Main6Activity) activity;
        }

        initToolbar(view);
        toolbar.setElevation(0);
        // The close icon is drawn 20 dp square. setCompoundDrawables uses the drawable's bounds as
        // given, so they must be set first.
        int size = StringUtils.dp2px(getContext(), 20);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_close);
        drawable.setBounds(0, 0, size, size);
        leftTextView.setCompoundDrawables(drawable, null, null, null);
        rightTextView.setVisibility(View.INVISIBLE);
        centerTextView.setText("频道管理");

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_channel_recycler);
        recyclerView.setNestedScrollingEnabled(false);//禁止滑动
        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);
        // 设定列表项所占网格数
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This lookup is consulted only while items are laid out, which needs the adapter
                // assigned in afterViewReady. Types 1 and 3 take one of the four columns, so four
                // channel cells fill a row. Any other type spans all 4 and sits on its own row.
                int viewType = adapter.getItemViewType(position);
                //类型1和3占一格，其余类型占满一行
                if (viewType == 1 || viewType == 3) {
                    return 1;
                }
                return 4;
            }
        });
    }

    @Override
    public void afterViewReady() {
        super.afterViewReady();
        Bundle bundle = getArguments();
        if (null != bundle) {
            myList = bundle.getParcelableArrayList("myList");
            hotList = bundle.getParcelableArrayList("hotList");
        }

        // The helper built from ItemDragHelperCallback is attached to the grid and also passed
        // into ChannelAdapter.
        ItemDragHelperCallback mCallback = new ItemDragHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(mCallback);
        //让拖动排序类和推挪RecyclerView关联起来
        helper.attachToRecyclerView(recyclerView);
        //加载频道Adapter
        adapter = new ChannelAdapter(getActivity(), helper, myList, hotList);
        //给RecyclerView设置adapter
        recyclerView.setAdapter(adapter);

        // A listener given to newInstance takes priority over the built-in WebDetailActivity
        // navigation.
        if (null != callback) {
            adapter.setItemClickListener(callback);
        } else {
            adapter.setItemClickListener(itemClickListener);
        }

        adapter.setActivity(activity2);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a repeated onCreate from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // From here on, no ChannelChangeEvent reaches this fragment, because it unregisters just
        // below.
        adapter.cancelEditMode();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);
        switch (view.getId()) {
            case R.id.common_toolbar_left:
                dismiss();
                break;
        }
    }

    /**
     * Runs on the main thread, so myList and the adapter can be changed directly. Example: [A(drag
     * 1), B(drag 0)] plus a new C(drag 1) becomes [A, B, C]. The stable sort then gives [A, C, B],
     * keeping drag-1 channels first in their previous order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelChangeEvent event) {
        if (null != event) {
            if (null != event.entity) {
                myList.add(event.entity);
                if (event.entity.getDrag() == 1) {
                    Collections.sort(myList, this::compareByDrag);
                }

                // contains and remove compare with equals, and remove drops only the first match.
                if (hotList.contains(event.entity)) {
                    hotList.remove(event.entity);
                }
                adapter.notifyDataSetChanged();

                if (null != activity2) {
                    activity2.updateChannels(myList, hotList);
                }
            }
        }
    }

    /**
     * Ranks only on whether drag equals 1: those entries come first and all others compare equal.
     * Order within each group is therefore left as the stable sort finds it.
     */
    private int compareByDrag(GridItemEntity entity1, GridItemEntity entity2) {
        if (entity1.getDrag() == 1 && entity2.getDrag() != 1) {
            return -1;
        } else if (entity1.getDrag() != 1 && entity2.getDrag() == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 刷新频道数据
     *
     * @param channels 频道集合
     */
    public void updateLists(List<GridItemEntity> channels, List<GridItemEntity> channels2) {
        // Does nothing before afterViewReady has built the adapter. The fragment's own myList and
        // hotList are not replaced here.
        if (null != adapter) {
            adapter.updateLists(channels, channels2);
        }
    }
}
