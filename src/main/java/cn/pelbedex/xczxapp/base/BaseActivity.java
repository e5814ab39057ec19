package cn.pelbedex.xczxapp.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.ToolBarOnClickListener;
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.nohttp.HttpResponseListener;
import cn.pelbedex.xczxapp.nohttp.RequestManager;
import cn.pelbedex.xczxapp.utils.ScreenSize;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * Base screen that wires a shared toolbar and owns one request queue, which lives and dies with
 * the activity.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivLeft, ivRight;
    private TextView tvCenter;
    /**
     * The publish screens' common toolbar (layout common_toolbar): its text button on the right and
     * the line under it.
     */
    protected TextView tvRight;
    protected View line;

    private ToolBarOnClickListener listener;
    /**
     * Cancel sign that every request from this activity carries, so onDestroy can cancel them
     * together.
     */
    private Object object = new Object();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The G2 screens size their views from ScreenSize.
        ScreenSize.init(this);
        // The layout must be set before the toolbar lookups below. A layout without these ids
        // leaves the views null.
        setContentView(getLayoutId());

        ivLeft = (ImageView) findViewById(R.id.toolbar_left);
        ivRight = (ImageView) findViewById(R.id.toolbar_right);
        tvCenter = (TextView) findViewById(R.id.toolbar_center_title);
        tvRight = (TextView) findViewById(R.id.common_toolbar_right);
        line = findViewById(R.id.common_toolbar_line);

        // Queue with a single worker, so this activity's requests run one at a time.
        mQueue = NoHttp.newRequestQueue(1);

        initView();
        initViews();
        initData();
    }

    /**
     * Finds the screen's views; runs at the end of onCreate, once the layout is set (initView and
     * initViews are the two names the screens use for it).
     */
    protected void initView() {
    }

    protected void initViews() {
    }

    /** Starts the screen's work; runs after initView. */
    protected void initData() {
    }

    /** A click on one of the screen's own views (toolbar clicks go to the toolbar listener). */
    protected void onViewClick(View view) {
    }

    @Override
    public void onClick(View view) {
        // 0 means the click came from outside the toolbar and goes to onViewClick. Otherwise 1 is
        // left, 2 is right and 3 is the title.
        int state = 0;
        switch (view.getId()) {
            case R.id.toolbar_center_title:
                state = 3;
                break;
            case R.id.toolbar_left:
                state = 1;
                break;
            case R.id.toolbar_right:
                state = 2;
                break;
            default:
                break;
        }

        if (state != 0) {
            if (listener != null) {
                listener.toolbaronClick(state);
            }
        } else {
            onViewClick(view);
        }
    }

    protected abstract int getLayoutId();

    /**
     * Call only after onCreate, because it uses the views looked up there. A null or empty title
     * falls back to the app name.
     */
    public void initToolBar(String title, ToolBarOnClickListener onClickListener) {
        listener = onClickListener;

        String temp = title;
        if (TextUtils.isEmpty(title)) {
            temp = getResources().getString(R.string.app_name);
        }
        tvCenter.setText(temp);

        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        tvCenter.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        mQueue.cancelBySign(object);
        mQueue.stop();//取消所有请求
        RequestManager.getInstance().cancel(this);

        super.onDestroy();
    }

    private RequestQueue mQueue;

    /**
     * 发起请求
     *
     * @param what       what
     * @param request    请求
     * @param callback   回调
     * @param canCancel  是否可以取消
     * @param isLoading  是否加载动画
     */
    public <T> void request(int what, Request<T> request, HttpListener<T> callback, boolean canCancel, boolean isLoading) {
        // Tag the request so onDestroy's cancelBySign reaches it.
        request.setCancelSign(object);
        mQueue.add(what, request, new HttpResponseListener<T>(this, request, callback, canCancel, isLoading));
    }

    /**
     * Sends a request through the shared RequestManager; the answer comes to the callback on the main
     * thread while this screen lives. isShow: a wait dialog while it runs.
     */
    public <T> void request(cn.pelbedex.xczxapp.nohttp.Request<T> request, boolean isShow, HttpCallback<T> callback) {
        request.setActivity(this);
        RequestManager.getInstance().execute(this, request, callback, isShow);
    }

    /** The common toolbar's title; its left button then reports to onViewClick. */
    public void setCommonTitle(String title) {
        ((TextView) findViewById(R.id.common_toolbar_center)).setText(title);
        findViewById(R.id.common_toolbar_left).setOnClickListener(this);
    }

    protected void cancelAll() {
        mQueue.cancelAll();
    }

    protected void cancelBySign(Object object) {
        mQueue.cancelBySign(object);
    }

}
