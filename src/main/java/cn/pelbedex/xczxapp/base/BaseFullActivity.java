/*
 * Base for full-screen screens: onCreate lays content under a transparent status bar on API 23+,
 * registers with ActivityStack, then sets the subclass layout and calls initViews, while onDestroy
 * reverses the registration and cancels requests. Every click routed to onClick passes a
 * one-second debounce before onViewClicked, and request binds each Request to this activity before
 * handing it to RequestManager.
 */
package cn.pelbedex.xczxapp.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.pelbedex.xczxapp.R;
import app.util.ActivityStack;
import cn.pelbedex.xczxapp.nohttp.Request;
import cn.pelbedex.xczxapp.nohttp.RequestManager;
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.utils.ScreenSize;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFullActivity extends AppCompatActivity implements View.OnClickListener {

    protected ActivityStack appState = ActivityStack.getInstance();
    private long lastClickTime = 0L;
    /**
     * Replaced in onCreate by the runtime subclass name, so the MobclickAgent page events in
     * onResume and onPause name the concrete screen; this literal stays only if that lookup
     * throws.
     */
    private String pageName = "BaseFullActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setBackgroundDrawableResource(R.mipmap.ic_launcher);
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw behind the status bar, which
            // setStatusBarColor then makes transparent.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ScreenSize.adapt(this);
        // Paired with finishActivity in onDestroy; keep both calls together.
        appState.push(this);
        try {
            pageName = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout must be set before initViews so that view lookups in the subclass find their
        // views.
        setContentView(getLayoutId());
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);//统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appState.finishActivity(this);
        // Passes this, the same object request hands to execute as its first argument, so
        // cancellation is matched to this activity.
        RequestManager.getInstance().cancel(this);
    }

    @Override
    public void onClick(View v) {
        if (canClick()) onViewClicked(v);
    }

    /**
     * 防止一秒内重复点击
     */
    private boolean canClick() {
        long time = System.currentTimeMillis();
        // One timestamp guards all views: a click accepted at 5000 ms blocks one at 5800 (800 is
        // not over 1000), and one at 6001 passes. Dropped clicks do not move the window.
        if (time - lastClickTime > 1000) {
            lastClickTime = time;
            return true;
        }
        return false;
    }

    /**
     * 获取布局文件id
     */
    protected abstract int getLayoutId();

    /**
     * 控件id ,初始化控件
     */
    protected abstract void initViews();

    /**
     * 点击事件
     */
    protected abstract void onViewClicked(View v);

    /**
     * 网络请求
     */
    public <T> void request(Request<T> request, HttpCallback<T> callback) {
        request.setActivity(this);
        // The two-argument form always passes true for isShow.
        RequestManager.getInstance().execute(this, request, callback, true);
    }

    /**
     * 网络请求
     */
    public <T> void request(Request<T> request, boolean isShow, HttpCallback<T> callback) {
        request.setActivity(this);
        RequestManager.getInstance().execute(this, request, callback, isShow);
    }
}
