/*
 * Shows, full screen, the subscribed channels from the arguments as a four-column grid that can be
 * reordered by long-press drag. Each move is applied to datas by adjacent swaps, animated with
 * notifyItemMoved, and sent to the parent XYunFragment through updateChannels. Tapping a channel
 * name closes the dialog and asks the parent to select the tab at that position. The parent link
 * is set in onViewReady, and only when the enclosing fragment is an XYunFragment. Without it,
 * moves and taps still work locally but nothing is forwarded.
 */
package cn.pelbedex.xczxapp.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.base.BaseDialogFragment;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.adapter.MyChannelAdapter;
import cn.pelbedex.xczxapp.entity.SubscribeEntity;

import com.gyf.immersionbar.ImmersionBar;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

/**
 * 全屏弹窗
 */
public class FullDialogFragment extends BaseDialogFragment {

    private MyTextView editView;
    private MyTextView desView;
    private SwipeRecyclerView myChannelView;

    private ArrayList<SubscribeEntity> datas;

    private MyChannelAdapter adapter;

    private XYunFragment parentFragment;

    /**
     * onItemMove returns false when a move is refused.
     */
    private OnItemMoveListener moveListener = new OnItemMoveListener() {
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Targets at index 0, or -1 when a holder has no adapter position, are refused below.
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();

            //暂时不能移动到第一个位置
            if (toPosition <= 0) {
                return false;
            }

            // Swapping neighbours one step at a time shifts the items in between. Moving 1 to 3
            // swaps (1,2) then (2,3), turning [a,b,c,d] into [a,c,d,b], which matches what
            // notifyItemMoved(1, 3) shows.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    //交换数据，数据适配器随时刷新
                    Collections.swap(datas, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(datas, i, i - 1);
                }
            }
            // 更新Adapter的数据。
            adapter.notifyItemMoved(fromPosition, toPosition);

            //需要同步数据
            if (null != parentFragment) {
                // The parent receives the whole list after every step of a drag, not only when the
                // drag ends.
                parentFragment.updateChannels(datas);
            }

            return true;
        }
    };

    private OnItemClickListener clickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, final int position) {
            // Only taps on the name view act. The dialog is dismissed first, then the parent
            // selects the tab whose index equals the grid position.
            if (view.getId() == R.id.item_my_channel_name) {
                dismiss();

                if (null != parentFragment) {
                    parentFragment.selectTab(position);
                }
            }
        }
    };

    public static FullDialogFragment newInstance(ArrayList<SubscribeEntity> datas) {
        FullDialogFragment fragment = new FullDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("datas", datas);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // Pads the toolbar below a transparent status bar with dark icons, and lets the layout
        // adjust for the soft keyboard.
        ImmersionBar.with(this)
                .titleBar(R.id.common_toolbar)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .init();
    }

    @Override
    public int getWindowAnimRes() {
        return R.style.TopAnimation;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_full;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);

        Fragment fragment = getParentFragment();
        if (null != fragment && fragment instanceof XYunFragment) {
            parentFragment = (XYunFragment) fragment;
        }

        initToolbar(view);
        rightTextView.setVisibility(View.INVISIBLE);

        editView = (MyTextView) view.findViewById(R.id.fragment_dialog_full_edit);
        desView = (MyTextView) view.findViewById(R.id.fragment_dialog_full_des);
        myChannelView = (SwipeRecyclerView) view.findViewById(R.id.fragment_dialog_full_my_channel);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        myChannelView.setLayoutManager(manager);
        myChannelView.setNestedScrollingEnabled(false);//禁止滑动
        myChannelView.setHasFixedSize(true);
        // A long press starts a drag, and each step of it goes to moveListener.
        myChannelView.setLongPressDragEnabled(true);
        myChannelView.setOnItemMoveListener(moveListener);
    }

    @Override
    public void afterViewReady() {
        super.afterViewReady();
        Bundle bundle = getArguments();
        datas = bundle.getParcelableArrayList("datas");

        // The adapter also receives clickListener for the name taps handled above.
        adapter = new MyChannelAdapter(getContext(), datas, clickListener);
        myChannelView.setAdapter(adapter);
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
}
