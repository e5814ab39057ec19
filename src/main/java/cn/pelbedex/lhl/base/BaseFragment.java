/*
 * Base fragment that inflates its layout once and reuses it when the view is recreated, and offers
 * a lazily created loading dialog and a 1-second click throttle. It runs lazyLoad once viewCreated
 * and userVisible are both true. onCreateView sets viewCreated on the first inflation and calls
 * tryLazyLoad. userVisible is a public flag with no setter here, so code that sets it must call
 * tryLazyLoad as well.
 */
package cn.pelbedex.lhl.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yanzhenjie.loading.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public LoadingDialog loadingDialog;
    public long lastClickTime = 0L;
    public abstract int getLayoutId();
    public View rootView;
    /**
     * Both flags are cleared after lazyLoad runs, so it fires at most once per inflation of
     * rootView.
     */
    public boolean viewCreated,userVisible;
    public void onSingleClick(View view) {}
    public void onViewInflated(View view) {}
    public void lazyLoad() {}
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
     * Accepts a click only when more than 1000 ms have passed since the last accepted click.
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
            this.tryLazyLoad();
        }else {
            // A reused rootView is removed from its old parent, because a view cannot be added to
            // a second container.
            ViewGroup wp = (ViewGroup)rootView.getParent();
            if(wp != null){
                wp.removeView(rootView);
            }
        }
        return rootView;
    }
    public final void tryLazyLoad() {
        if (this.viewCreated && this.userVisible) {
            this.lazyLoad();
            this.viewCreated = false;
            this.userVisible = false;
        }
    }
}
