package cn.pelbedex.xczxapp.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the G1/G2 page fragments. A fragment either builds its own view (onCreateView) or names
 * its layout: then the view (rootView) is made once and reused, initView and onViewReady set it up, and
 * autoRefresh starts the first load when the page is first shown to the user.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** The page's view, made once and kept while the fragment lives (a pager may detach it). */
    protected View rootView;
    protected LayoutInflater mInflater;
    private boolean loaded;

    protected int getLayoutId() {
        return 0;
    }

    protected void initView(View view) {
    }

    protected void onViewReady(View view) {
    }

    protected void autoRefresh() {
    }

    /** The G2 pages' names: wiring the views' listeners after initView, and the first load. */
    protected void initListener(View view) {
    }

    protected void loadData() {
    }

    /** A click on one of the page's views that the page set this fragment as listener of. */
    protected void onViewClicked(View view) {
    }

    @Override
    public void onClick(View view) {
        onViewClicked(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView);
            initListener(rootView);
            onViewReady(rootView);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOnce();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadOnce();
    }

    private void loadOnce() {
        if (!loaded && rootView != null && getUserVisibleHint() && isResumed()) {
            loaded = true;
            autoRefresh();
            loadData();
        }
    }
}
