/*
 * Base dialog fragment that inflates one layout per instance, shows it in a transparent window
 * that closes on an outside touch, and gives subclasses hooks plus shared helpers: a lazily
 * created loading dialog, a 1-second click throttle, a toolbar with back and more icons, and
 * activity navigation. The lifecycle runs in this order: onAttach stores the activity, onCreate
 * applies the MyDialog style, onCreateView sets up the window and inflates or reuses rootView, and
 * onViewCreated sets the immersion bar before calling onViewReady and then afterViewReady. The
 * animation from getWindowAnimRes is cleared in onStop and restored through handler 500 ms after
 * onResume, and onDestroy drops that pending callback.
 */
package cn.pelbedex.lhl.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import cn.pelbedex.lhl.R;
import cn.pelbedex.lhl.widget.MyTextView;

import com.gyf.immersionbar.ImmersionBar;
import com.yanzhenjie.loading.dialog.LoadingDialog;

import app.util.ActivityStack;
import app.util.ScreenUtils;
import app.util.StringUtils;

public abstract class BaseDialogFragment extends DialogFragment
        implements View.OnClickListener {
    /**
     * Created on the first showLoading call and reused afterwards; it stays null until then, which
     * is why dismissLoading checks for null.
     */
    public LoadingDialog loadingDialog;
    public View rootView;
    public Activity activity;
    /**
     * Set in onCreate to ScreenUtils.screenWidth and ScreenUtils.screenHeight respectively.
     */
    public int colorPrimary, colorSecondary;
    /**
     * Time in ms of the last click that isClickAllowed let through; the starting 0 lets the first
     * click pass.
     */
    public long lastClickTime = 0L;
    /**
     * Dialog window captured in onCreateView; it is null before that, so the delayed runnable
     * posted in onResume checks it.
     */
    public Window window;
    public Toolbar toolbar;
    /**
     * Layout inflated into rootView the first time onCreateView runs and reused after that.
     */
    public abstract int getLayoutId();
    public boolean isStatusBarDarkFont() {
        return true;
    }
    public boolean isImmersionEnabled(){
        return true;
    }
    /**
     * Window animation style resource; returning 0 means no animation is set, cleared or restored.
     */
    public abstract int getWindowAnimRes();
    public void afterViewReady() {}
    public MyTextView leftTextView,centerTextView,rightTextView;
    public void onViewReady(View view) {}
    /**
     * Runs from onViewCreated when isImmersionEnabled returns true, and passes the common_toolbar
     * id to ImmersionBar as the title bar.
     */
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.common_toolbar)
                .statusBarColor(android.R.color.transparent)
                .navigationBarColor(android.R.color.white)
                .statusBarDarkFont(isStatusBarDarkFont())
                .init();
    }
    public void onSingleClick(View view) {}
    /**
     * Uses getContext(), so call it only while the fragment is attached.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show(); // 显示加载进度对话框
    }
    public void dismissLoading(){
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Lets a click through only when more than 1000 ms have passed since the last accepted one;
     * for example, after a click accepted at 5000 ms, one at 5800 ms is dropped and one at 6001 ms
     * passes.
     */
    public final boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }
    /**
     * This class never calls it; subclasses pass their root view. The left and right views must
     * exist in the layout, or setCompoundDrawables throws NullPointerException.
     * setCompoundDrawables draws each icon at its bounds, which is why both icons first get a 25
     * dp square through setBounds.
     */
    public void initToolbar(View rootView){
        if(rootView != null){
            toolbar = (Toolbar)(rootView.findViewById(R.id.common_toolbar));
            leftTextView = (MyTextView)(rootView.findViewById(R.id.common_toolbar_left));
            centerTextView = (MyTextView)(rootView.findViewById(R.id.common_toolbar_center));
            rightTextView = (MyTextView)(rootView.findViewById(R.id.common_toolbar_right));
            int px = StringUtils.dp2px(getContext(),25);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
            drawable.setBounds(0, 0, px, px);
            leftTextView.setCompoundDrawables(drawable,null,null,null);
            drawable = getResources().getDrawable(R.drawable.ic_more);
            drawable.setBounds(0, 0, px, px);
            rightTextView.setCompoundDrawables(null,null,drawable,null);
            leftTextView.setOnClickListener(this);
            rightTextView.setOnClickListener(this);
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity; the stored activity is
        // later passed to hideKeyboard.
        activity = (Activity)(context);
    }
    @Override
    public void onClick(View view) {
        if (isClickAllowed()) {
            onSingleClick(view);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only has an effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NORMAL,R.style.MyDialog);
        colorPrimary = ScreenUtils.screenWidth;
        colorSecondary = ScreenUtils.screenHeight;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists here because DialogFragment creates it before it asks for the
        // view; the transparent background leaves the visible shape to the layout.
        Dialog dia = getDialog();
        dia.setCanceledOnTouchOutside(true);
        window = dia.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置透明背景
        int windowAnimRes = getWindowAnimRes();
        if (windowAnimRes != 0) {
            window.setWindowAnimations(windowAnimRes);
        }
        // A view can have only one parent, so a reused rootView is first removed from its old
        // container; adding it again otherwise throws IllegalStateException.
        if(rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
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
        // Removes the runnable posted in onResume so that it cannot touch the window after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityStack.getInstance().hideKeyboard(activity);
    }
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    public Handler handler = new Handler();
    @Override
    public void onResume() {
        super.onResume();
        // Puts the window animation back 500 ms after resume; onStop set it to 0, so the return to
        // the foreground is not animated.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int windowAnimRes = getWindowAnimRes();
                if (windowAnimRes != 0 && window != null) {
                    window.setWindowAnimations(windowAnimRes);
                }
            }
        },500);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Clears the animation only when one was set; window comes from onCreateView.
        if (getWindowAnimRes() != 0) {
            window.setWindowAnimations(0);
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The immersion bar is applied before the subclass hooks, so onViewReady and
        // afterViewReady see the final bar setup.
        if (isImmersionEnabled()) {
            initImmersionBar();
        }
        onViewReady(view);
        afterViewReady();
    }
    /**
     * The entries of args are merged into the intent's extras; a null args starts the activity
     * with no extras.
     */
    public void navigateTo(Class<?> targetActivity, Bundle args) {
        Intent intent = new Intent(getActivity(), targetActivity);
        if (args != null) {
            intent.putExtras(args);
        }
        startActivity(intent);
    }
}
