/*
 * Fragment base on SimpleImmersionFragment that inflates its layout once, reuses rootView, and
 * calls onLazyLoad from onResume whenever pendingLoad is set. pendingLoad starts true, is cleared
 * after the load, and is set again in onDestroyView and onDestroy. A fragment whose view was torn
 * down therefore reloads on its next resume, while a plain pause and resume does not. It also
 * provides a loading dialog, a 1-second click throttle, light status bar icons over a white
 * navigation bar, and two ways to start an activity with extras.
 */
package cn.pelbedex.lhl.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.yanzhenjie.loading.dialog.LoadingDialog;

public abstract class BaseImmersionFragment2 extends SimpleImmersionFragment implements View.OnClickListener {
    public abstract int getLayoutId();
    public View rootView;
    /**
     * True until the first resume after creation or after the view is destroyed; onResume reads it
     * and clears it.
     */
    public boolean pendingLoad = true;
    public long lastClickTime = 0L;
    public LoadingDialog loadingDialog;
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.transparent)
                .navigationBarColor(android.R.color.white)
                .statusBarDarkFont(false)
                .init();
    }
    public void onViewInflated(View view) {}
    public void onLazyLoad() {}
    public void onSingleClick(View view) {}
    @Override
    public void onClick(View view) {
        if (isClickAllowed()) {
            onSingleClick(view);
        }
    }
    public void showLoading() {
        if (loadingDialog == null) {
            // Uses the host activity as the context, so call it only while attached.
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }
    public void dismissLoading(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Not final, unlike in the other base classes, so subclasses may override the 1000 ms
     * throttle.
     */
    public boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused rootView is detached from its old parent, because a view can have only one
        // parent.
        if(rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            this.onViewInflated(rootView);
        }else {
            ViewGroup wp = (ViewGroup)(rootView.getParent());
            if(wp != null){
                wp.removeView(rootView);
            }
        }
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingLoad = true;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pendingLoad = true;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, but onLazyLoad runs only on the first resume after the flag was
        // set.
        if (pendingLoad) {
            onLazyLoad();
            pendingLoad = false;
        }
    }
    public void navigateTo(Class<?> targetActivity, Bundle args) {
        Intent intent = new Intent(getActivity(), targetActivity);
        if (args != null) {
            intent.putExtras(args);
        }
        startActivity(intent);
    }
    /**
     * Stores args as one nested Bundle under key, whereas navigateTo merges its entries; the
     * target reads it with getBundleExtra(key).
     */
    public void navigateToWithKey(Class<?> targetActivity, Bundle args, String key) {
        Intent intent = new Intent(getActivity(), targetActivity);
        if (args != null) {
            intent.putExtra(key,args);
        }
        startActivity(intent);
    }
}
