/*
 * Base screen that gives each subclass a NoHttp request queue with one worker, a copy of the
 * shared ConfigBean and Umeng page statistics. onCreate builds the queue and reads ApiConfig, so
 * subclasses must call super.onCreate before any request. The two initToolBar overloads look up
 * views in whatever layout the subclass has set, so they must run after setContentView. Each
 * request is tagged with this screen's private sign object, and onDestroy and cancelRequest use
 * that sign to cancel those requests before stopping the queue.
 */
package cn.pelbedex.xczxapp.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.bean.ConfigBean;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.nohttp.HttpResponseListener;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class BaseAppCompatActivity extends AppCompatActivity {
    public ImageView ivLeft, ivRight, ivActivityLeft, ivCenterLogo;
    public TextView tvCenterTitle, tvActivityCenter, tvActivityRight;
    public LinearLayout layout;
    public View line;
    public ConfigBean configBean = null;
    /**
     * The name sent to Umeng. onCreate replaces this default with the subclass's simple class
     * name, so setPageName only takes effect when it is called after super.onCreate.
     */
    private String mPageName = "BaseAppCompatActivity";

    public void setPageName(String mPageName) {
        this.mPageName = mPageName;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = NoHttp.newRequestQueue(1);
        // Copies the reference only at creation, so a later ApiConfig.setConfigBean does not reach
        // this screen. It is null if nothing was set yet.
        configBean = ApiConfig.getConfigBean();
        try {
            mPageName = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null title hides the text and shows the center logo instead. An empty but non-null title
     * still shows the text view, with no text in it.
     */
    public void initToolBar(CharSequence title) {
        layout = (LinearLayout) findViewById(R.id.toolbar_layout);
        ivLeft = (ImageView) findViewById(R.id.toolbar_left);
        ivRight = (ImageView) findViewById(R.id.toolbar_right);
        tvCenterTitle = (TextView) findViewById(R.id.toolbar_center_title);
        ivCenterLogo = (ImageView) findViewById(R.id.toolbar_center_logo);

        if (title == null) {
            tvCenterTitle.setVisibility(View.GONE);
            ivCenterLogo.setVisibility(View.VISIBLE);
        } else {
            tvCenterTitle.setVisibility(View.VISIBLE);
            ivCenterLogo.setVisibility(View.GONE);
            tvCenterTitle.setText(title);
        }
    }

    /**
     * Uses the activity-style toolbar ids. A null or empty title or right label leaves whatever
     * text the layout already holds.
     */
    public void initToolBar(CharSequence title, CharSequence right) {
        ivActivityLeft = (ImageView) findViewById(R.id.toolbar_activity_left);
        tvActivityRight = (TextView) findViewById(R.id.toolbar_activity_right);
        tvActivityCenter = (TextView) findViewById(R.id.toolbar_activity_center);
        line = findViewById(R.id.toolbar_activity_line);

        if (title != null && !"".equals(title)) {
            tvActivityCenter.setText(title);
        }
        if (right != null && !"".equals(right)) {
            tvActivityRight.setText(right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause sends the matching end and pause calls under the same mPageName.
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this);          // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels only the requests tagged with this screen's sign, then stops the queue.
        mQueue.cancelBySign(object);
        mQueue.stop();//取消所有请求

        super.onDestroy();
    }

    /**
     * Does the same cancel and stop as onDestroy, but checks the queue for null first. onDestroy
     * later repeats both calls on the same queue.
     */
    public void cancelRequest() {
        //退出取消所有请求
        if (mQueue != null) {
            mQueue.cancelBySign(object);
            mQueue.stop();
        }
    }

    private RequestQueue mQueue;
    private Object object = new Object();

    /********************** Request **********************/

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
        // Tagging the request with the sign is what lets onDestroy and cancelRequest cancel it.
        // The response goes through an HttpResponseListener, which gets this activity, the
        // callback and both flags.
        request.setCancelSign(object);
        mQueue.add(what, request, new HttpResponseListener<T>(this, request, callback, canCancel, isLoading));
    }

    protected void cancelAll() {
        mQueue.cancelAll();
    }

    /**
     * The sign used by request is private, so a subclass can only cancel by this route with sign
     * objects it set on its own requests.
     */
    protected void cancelBySign(Object object) {
        mQueue.cancelBySign(object);
    }

}
