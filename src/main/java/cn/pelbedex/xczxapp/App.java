/*
 * Sets up the application process. On creation it keeps a static instance, and only in the process
 * named like the package it turns off debug logging, swaps the monospace typeface, starts the SDKs
 * and builds a floating view. The floating view's width animates between EXPANDED_WIDTH and
 * COLLAPSED_WIDTH through an IAnim. A Handler posts hideRunnable 3000 ms after a touch ends or a
 * marquee is set, and animCallback records whether the finished animation shrank it. The
 * isCollapsed and isHidePending flags are shared by the click listener, the touch listener,
 * hideRunnable and setFloatMarquee.
 */
package cn.pelbedex.xczxapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

import app.cache.CacheConfig;
import app.sdk.SdkInitializer;
import app.util.LogUtils;
import app.util.StringUtils;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.db.DaoManager;
import cn.pelbedex.xczxapp.db.DaoSession;
import cn.pelbedex.xczxapp.floatingview.DkFloatingView;
import cn.pelbedex.xczxapp.floatingview.FloatingViewManager;
import cn.pelbedex.xczxapp.floatingview.IAnim;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.X5Initializer;
import cn.pelbedex.xczxapp.view.RotateImageView;
import cn.jpush.android.api.JPushInterface;

import com.umeng.commonsdk.UMConfigure;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.lang.reflect.Field;

import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * Being a CameraXConfig.Provider lets CameraX take its configuration from the application object
 * instead of from its default initializer.
 */
public class App extends Application implements CameraXConfig.Provider {

    /**
     * Null until onCreate has run, and then set once.
     */
    public static App instance;

    @Override
    public CameraXConfig getCameraXConfig() {
        // Uses the Camera2 defaults and raises the minimum log level, so CameraX logs only errors.
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig()).setMinimumLoggingLevel(Log.ERROR).build();
    }

    /**
     * Found in initFloatView; rotateCallback swaps its icon as the rotation state changes.
     */
    public ImageView statusImage;
    public View floatView;

    public static App getInstance() {
        // Returns null if called before onCreate.
        return instance;
    }

    /** The database session of the G1 tables (db/DBHelper); the same database as DaoManager's. */
    public DaoSession getDaoSession() {
        return DaoManager.getInstance().getDaoSession();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the first instance if onCreate were reached again.
        if (instance == null) {
            instance = App.this;
        }
        String processName = getCurrentProcessName(this);
        // onCreate runs in every process the app starts, so this check limits the setup to the
        // main process. A null name from the lookup skips all setup.
        if (!StringUtils.isEmpty(processName) && processName.equals("cn.pelbedex.xczxapp")) {
            LogUtils.setDebugEnabled(false);
            replaceMonospaceFont();
            initSdks();
            initFloatView();
        }
    }

    public final void initSdks() {
        // preInit runs on every launch. On a first launch the method returns here, so none of the
        // SDKs below are started in that process.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "umeng");
        if (PreferenceStore.getInstance().isFirstLaunch()) return;
        RxFFmpegInvoke.getInstance().setDebug(false);
        CacheConfig.getInstance().init();
        SdkInitializer.getInstance().init(this, false);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setLogEnabled(false)
                .setPlayerFactory(IjkPlayerFactory.create())
                .build());
        X5Initializer.getInstance().initX5(getApplicationContext(), false);
    }


    public final String getCurrentProcessName(Context context) {
        // Compares this process id with each running process of the app and returns the first
        // match's name, or null when none matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 替换monospace字体
     */
    public final void replaceMonospaceFont() {
        // Loads the font from assets and writes it into the static Typeface.MONOSPACE by
        // reflection, so later reads of that field get this font. If the reflection fails, the
        // trace is printed and the system font stays.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/syst.otf");
        Field fontField;
        try {
            fontField = Typeface.class.getDeclaredField("MONOSPACE");
            fontField.setAccessible(true);
            fontField.set(null, typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public IAnim anim;
    /**
     * Start and end widths handed to anim.animateWidth; a collapse goes from 220 down to 37 over
     * 500 ms.
     */
    public static final float EXPANDED_WIDTH = 220f;
    public static final float COLLAPSED_WIDTH = 37f;//收起状态的宽度
    /**
     * Becomes true only when animCallback reports a shrink, not when a collapse starts.
     */
    public boolean isCollapsed = false;
    public RotateImageView rotateImageView;
    public Handler handler;
    /**
     * Set by scheduleAutoHide; cleared when hideRunnable runs, when the view is closed, or when a
     * move gesture cancels the timer.
     */
    public boolean isHidePending = false; // 是否在等待3秒自动收起

    public RotateImageView.RotateCallback rotateCallback = new RotateImageView.RotateCallback() {
        @Override
        public void onState(int state) {
            // State 1 shows the pause icon and state 2 the play icon; any other state leaves the
            // icon as it is.
            if (state == 1) {
                statusImage.setImageResource(R.mipmap.ic_pause_white);
            } else if (state == 2) {
                statusImage.setImageResource(R.mipmap.ic_play_white);

            }
        }
    };
    public final void initFloatView() {
        // The floating view must be created from the layout before getView can return it below.
        FloatingViewManager.initWith(App.this).setLayoutId(R.layout.layout_float_view).createFloatingView();
        if (anim == null) {
            anim = new IAnim(getApplicationContext());//初始化动画
        }
        floatView = FloatingViewManager.getInstance().getView();
        View floatViewLayout = floatView.findViewById(R.id.float_view_layout);
        // Width animations act on the inner layout, not on the root floating view.
        anim.setTarget(floatViewLayout);//设置刷新目标

        if (floatView != null) {
             rotateImageView = floatView.findViewById(R.id.float_view_iv);
             statusImage = floatView.findViewById(R.id.float_view_status);
            rotateImageView.setRoteCallback(rotateCallback);
            FloatingViewManager.getInstance()
                    .setClickListener(new DkFloatingView.OnRegionClickListener() {

                        @Override
                        public void onRegionClick(int resId) {
                            switch (resId) {
                                case R.id.float_view_close:
                                    // Cancels any pending collapse and resets both flags, so a
                                    // later show counts as expanded with no stale timer.
                                    FloatingViewManager.getInstance().hide(); // 关闭浮窗
                                    rotateImageView.stop();
                                    if (handler != null) {
                                        handler.removeCallbacks(hideRunnable);
                                    }
                                    isHidePending = false;
                                    isCollapsed = false;
                                    break;
                                case R.id.float_view_status:
                                    // Tapping the status icon starts the rotation, which then
                                    // reports its state through rotateCallback.
                                    rotateImageView.play();
                                    break;
                                case R.id.float_view_iv:
                                    // The rotating icon only expands the view when it is collapsed
                                    // and no collapse is waiting. It then expands from 37 to 220
                                    // over 500 ms and queues a new collapse 3 s later.
                                    if (isCollapsed) {
                                        if (!isHidePending) {
                                            anim.animateWidth(COLLAPSED_WIDTH, EXPANDED_WIDTH, 500);
                                            anim.start(animCallback);
                                            scheduleAutoHide();
                                        }
                                    }
                                    break;

                            }
                        }
                    });
            floatView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false in every branch leaves the event to the view's own handling.
                    // While collapsed, touches are ignored here completely.
                    if (isCollapsed) return false;
                    // A move cancels any waiting collapse so the view stays open while dragged.
                    // Lifting the finger queues a fresh one, so the view collapses 3 s after
                    // release.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            if (isHidePending) {
                                if (handler != null) {
                                    handler.removeCallbacks(hideRunnable);
                                    isHidePending = false;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            scheduleAutoHide();
                            break;
                    }
                    return false;
                }
            });
        }
    }
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Collapses over 500 ms. isCollapsed changes only when animCallback reports the end of
            // the animation, not here.
            if (anim != null) {
                // Shrinks from 220 to 37 over 500 ms; when it ends, animCallback sets isCollapsed
                // to true.
                anim.animateWidth(EXPANDED_WIDTH, COLLAPSED_WIDTH, 500);
                anim.start(animCallback);
            }
            isHidePending = false; // 重置等待标志
        }
    };

    public IAnim.OnAnimEndListener animCallback = new IAnim.OnAnimEndListener() {
        @Override
        public void onAnimEnd(boolean isShrink) {
            // isCollapsed follows whatever the finished animation reports.
            isCollapsed = isShrink;
        }
    };

    public final void scheduleAutoHide() {
        // The Handler is made on first use and bound to the looper of the thread that first calls
        // this method.
        if (handler == null) {
            handler = new Handler();
        }
        isHidePending = true;
        if (handler != null) {
            // Removing the earlier post makes each call restart the countdown. For example, calls
            // at 0 ms and at 2000 ms collapse the view at 5000 ms.
            handler.removeCallbacks(hideRunnable); // 清除之前的任务
        }
        handler.postDelayed(hideRunnable, 3000);//3秒后收起
    }

    /**
     * 设置跑马灯
     */
    public void setFloatMarquee(String text){
        if (floatView!=null) {
            // The rotation state is set to 3 before play, and rotateCallback leaves the status
            // icon unchanged for state 3.
            rotateImageView.state= 3;
            rotateImageView.play();
            MyTextView textView = (MyTextView) floatView.findViewById(R.id.float_view_title);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE); //设置跑动模式
            // A repeat limit of -1 makes the marquee scroll again and again.
            textView.setMarqueeRepeatLimit(-1); //设置循环次数
            textView.setSingleLine(true);
            // A marquee scrolls only while the view is selected or focused, which is why both are
            // set here.
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.setText(text);

            // When expanded, only the auto-hide timer is queued. When collapsed, a click is sent
            // to the icon so its own click handling runs.
            if (!isCollapsed) {
                scheduleAutoHide();
            } else {
                ImageView floatViewImage = floatView.findViewById(R.id.float_view_iv);
                floatViewImage.performClick();
            }
        }

    }
}
