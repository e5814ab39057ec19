/*
 * Sets up a vertical list screen: once the layout is inflated, onViewInflated finds the
 * RecyclerView and gives it a non-reversed vertical linear layout manager with a smooth scrollbar,
 * nested scrolling turned off and a fixed size.
 */
package cn.pelbedex.xczxapp.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.base.BaseFragment;
import cn.pelbedex.xczxapp.R;

public class TestFragment extends BaseFragment {
    public RecyclerView recyclerView;

    public TestFragment() {
    }

    public static TestFragment newInstance() {
        TestFragment fragment = new TestFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        recyclerView = view.findViewById(R.id.fragment_test_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);//创建线性布局
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // A fixed size tells RecyclerView that changes to adapter content do not change the view's
        // own size, so it can skip relayout of itself.
        recyclerView.setHasFixedSize(true);
    }
}
