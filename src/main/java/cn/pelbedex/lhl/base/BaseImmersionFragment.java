/*
 * Same inflate-once layout, loading dialog, click throttle and lazy loading as BaseFragment, but
 * built on SimpleImmersionFragment, so the immersion bar is set up through initImmersionBar, and
 * setUserVisibleHint drives userVisible. lazyLoad runs once the view has been inflated and the
 * fragment has been made visible, whichever happens second. If the hint arrives before
 * onCreateView, the load waits for inflation.
 */
package cn.pelbedex.lhl.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.yanzhenjie.loading.dialog.LoadingDialog;

public abstract class BaseImmersionFragment extends SimpleImmersionFragment implements View.OnClickListener {
    public LoadingDialog loadingDialog;
    public long lastClickTime = 0L;
    public abstract int getLayoutId();
    public View rootView;
    public boolean viewCreated,userVisible;
    public void onSingleClick(View view) {}
    public void onViewInflated(View view) {}
    public void lazyLoad() {}
    /**
     * Transparent status bar with dark icons for every subclass that does not override this
     * method.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true)
                .init();
    }
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }
    public void dismissLoading(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * After a click accepted at 5000 ms, one at 5800 ms is dropped and one at 6001 ms passes.
     */
    public final boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }
    @Override
    public void onClick(View view) {
        if (isClickAllowed()) {
            onSingleClick(view);
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            this.onViewInflated(rootView);
            this.viewCreated = true;
            // Covers the case where the visible hint arrived before the view was inflated.
            this.tryLazyLoad();
        }else {
            ViewGroup wp = (ViewGroup)(rootView.getParent());
            if(wp != null){
                wp.removeView(rootView);
            }
        }
        return rootView;
    }
    public final void tryLazyLoad() {
        // viewCreated is set only on the first inflation, so once it is cleared here, lazyLoad
        // does not run again for this instance while rootView is kept.
        if (this.viewCreated && this.userVisible) {
            this.lazyLoad();
            this.viewCreated = false;
            this.userVisible = false;
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible after inflation triggers the load here; becoming hidden only clears the
        // flag.
        if (isVisibleToUser) {
            this.userVisible = true;
            this.tryLazyLoad();
        } else {
            this.userVisible = false;
        }
    }
}
