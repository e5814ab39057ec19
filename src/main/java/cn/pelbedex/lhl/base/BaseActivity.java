package cn.pelbedex.lhl.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pelbedex.lhl.R;
import cn.pelbedex.lhl.widget.MyTextView;

import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.consumer.ActivitySlidingBackConsumer;
import com.gyf.immersionbar.ImmersionBar;
import com.yanzhenjie.loading.dialog.LoadingDialog;

import app.util.ActivityStack;
import app.util.ScreenUtils;
import app.util.StringUtils;

/**
 * Base for the app's screens. onCreate shows getLayoutId, sets up the bars, then runs initView and
 * initViews, so a subclass that needs its extras there reads them before super.onCreate. Every
 * view that has this activity as its click listener reaches onViewClick, at most once a second.
 * The toolbar is the common_toolbar include of the layout; its fields stay null until initToolbar.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public Toolbar toolbar;
    public MyTextView toolbarLeft, toolbarTitle, toolbarRight;
    /**
     * The same view as toolbarTitle; the page title set from JsBridge goes here.
     */
    public MyTextView titleView;
    public LoadingDialog loadingDialog;
    public long lastClickTime = 0L;

    public abstract int getLayoutId();

    public void initView() {}

    public void initViews() {}

    /**
     * True when the layout's common_toolbar sits at the top under the transparent status bar, so
     * the bar pads it. Screens that draw their own header under the status bar return false.
     */
    public boolean shouldShowToolbar() {
        return isToolbarEnabled();
    }

    public boolean isToolbarEnabled() {
        return true;
    }

    public boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * Off by default: the web screens add their own swipe-back consumer so they can lock it while
     * a page scrolls, and they keep it off for ad launches.
     */
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Transparent status bar with light text over the toolbar, and a white navigation bar.
     */
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this)
                .statusBarColor(android.R.color.transparent)
                .navigationBarColor(android.R.color.white)
                .statusBarDarkFont(false);
        if (shouldShowToolbar()) {
            immersionBar.titleBar(R.id.common_toolbar);
        }
        immersionBar.init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first screen fills in the screen size that dialogs and lists size themselves by.
        ScreenUtils.init(this);
        ActivityStack.getInstance().push(this);
        setContentView(getLayoutId());
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        if (isSwipeBackEnabled()) {
            SmartSwipe.wrap(this).addConsumer(new ActivitySlidingBackConsumer(this))
                    .setRelativeMoveFactor(0.5F).enableLeft();
        }
        initView();
        initViews();
    }

    @Override
    public void onDestroy() {
        hideLoading();
        // Takes this screen off the stack that JsBridge closes pages through, without finishing it
        // again (a configuration change also destroys it).
        if (ActivityStack.activityStack != null) {
            ActivityStack.activityStack.remove(this);
        }
        super.onDestroy();
    }

    public void initToolbar() {
        initToolbar(null, null);
    }

    /**
     * Looks up the toolbar views and makes this activity their click listener. A null icon stands
     * for the default one: back on the left, more on the right, each 25dp square.
     */
    public void initToolbar(Drawable leftIcon, Drawable rightIcon) {
        toolbar = findViewById(R.id.common_toolbar);
        toolbarLeft = findViewById(R.id.common_toolbar_left);
        toolbarTitle = findViewById(R.id.common_toolbar_center);
        toolbarRight = findViewById(R.id.common_toolbar_right);
        titleView = toolbarTitle;
        int px = StringUtils.dp2px(this, 25);
        if (leftIcon == null) {
            leftIcon = getResources().getDrawable(R.drawable.ic_back);
        }
        if (rightIcon == null) {
            rightIcon = getResources().getDrawable(R.drawable.ic_more);
        }
        leftIcon.setBounds(0, 0, px, px);
        rightIcon.setBounds(0, 0, px, px);
        toolbarLeft.setCompoundDrawables(leftIcon, null, null, null);
        toolbarRight.setCompoundDrawables(null, null, rightIcon, null);
        toolbarLeft.setOnClickListener(this);
        toolbarRight.setOnClickListener(this);
    }

    public void setToolbarIcons(Drawable leftIcon, Drawable rightIcon) {
        initToolbar(leftIcon, rightIcon);
    }

    public void initToolbarIcons(Drawable leftIcon, Drawable rightIcon) {
        initToolbar(leftIcon, rightIcon);
    }

    @Override
    public void onClick(View view) {
        if (canClick()) {
            onViewClick(view);
        }
    }

    /**
     * Toolbar clicks are handed on to onToolbarClick.
     */
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.common_toolbar_left || id == R.id.common_toolbar_right) {
            onToolbarClick(view);
        }
    }

    public void onToolbarClick(View view) {}

    /**
     * Accepts a click only if more than 1000 ms have passed since the last accepted one.
     */
    public boolean canClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Merges bundle into the intent's own extras.
     */
    public void startActivity(Class<?> targetActivity, Bundle bundle) {
        Intent intent = new Intent(this, targetActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivity(Class<?> targetActivity, Bundle bundle) {
        startActivity(targetActivity, bundle);
    }

    /**
     * Puts the whole bundle under key as one extra, so the target must read it by that key.
     */
    public void openActivityWithKey(Class<?> targetActivity, Bundle bundle, String key) {
        Intent intent = new Intent(this, targetActivity);
        if (bundle != null) {
            intent.putExtra(key, bundle);
        }
        startActivity(intent);
    }
}
