/*
 * Shows a URL full screen in a LoadWebView and closes on a rightward swipe. onCreate sets
 * fullscreen window flags, computes swipe limits from ScreenSize, pushes itself onto
 * ActivityStack, then initWebView loads the "url" extra and attaches a touch listener. The
 * listener records the down point, tracks the offset on each move, and on release finishes the
 * activity if the swipe was long enough and mostly horizontal. Lifecycle calls are forwarded to
 * the web view and to MobclickAgent's page and session tracking.
 */
package cn.pelbedex.xczxapp.activity.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.pelbedex.xczxapp.R;
import app.util.ActivityStack;
import cn.pelbedex.xczxapp.listener.TouchListener;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import app.util.LogUtils;
import cn.pelbedex.xczxapp.view.LoadWebView;

import com.umeng.analytics.MobclickAgent;

public class WebFullScreenActivity extends AppCompatActivity {

    protected ActivityStack activityTracker = ActivityStack.getInstance();
    private String pageName = "WebFullScreenActivity";

    /**
     * The bundle, if given, becomes the extras from which initWebView reads the "url" and "title"
     * keys.
     */
    public static void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, WebFullScreenActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    private LoadWebView webView;

    private String url = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Window features have to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web_full_screen);

        // ScreenSize must be initialised before the two limits below read its width and height.
        ScreenSize.init(this);
        activityTracker.push(this);

        // On a 1080 by 1920 screen, closing needs more than 360 px of rightward travel with less
        // than 384 px of vertical drift.
        swipeThreshold = ScreenSize.width / 3;
        maxVerticalDrift = ScreenSize.height / 5;

        initWebView();
    }

    protected void initWebView() {
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        title = bundle.getString("title");
        webView = (LoadWebView) findViewById(R.id.activity_web_full_screen_webview);
        webView.hiddenLoading();

        webView.loadUrl(url);

        webView.addTouchListener(new TouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                LogUtils.debug("-----onTouch--------");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    swipeDeltaX = event.getX() - touchDownX;
                    swipeDeltaY = event.getY() - touchDownY;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    //判断滑动距离和方向
                    if (swipeDeltaX > swipeThreshold && Math.abs(swipeDeltaY) < maxVerticalDrift) {
                        finish();
                    }
                }
                // Returning false leaves the event unconsumed, so this tracking watches touches
                // without taking them.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面
        MobclickAgent.onResume(this);        //统计时长
        
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.onDestroy();
        }
        // Pairs with the push onto the same ActivityStack in onCreate.
        activityTracker.finishActivity(this);
    }

    /**
     * State shared between successive calls of the touch listener; the deltas change only on
     * ACTION_MOVE, measured from the last ACTION_DOWN.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    private float swipeDeltaX = 0;
    private float swipeDeltaY = 0;

    private int swipeThreshold = 0;
    private int maxVerticalDrift = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The raw result code is passed through as well, so a cancelled pick also reaches
        // LoadWebView's handler.
        if (requestCode == LoadWebView.FILECHOOSER) {
            LoadWebView.onFileChosen(resultCode, data);
        }
    }
}
