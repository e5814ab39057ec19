/*
 * Control layer for a vertical video page, made of a cover image, loading spinner, play button and
 * a seek bar with time labels, all switched by play-state callbacks from the ControlWrapper set in
 * attach. A tap on the view toggles playback: onTouchEvent turns a down and up pair that moved
 * less than the touch slop into a click. Touches anywhere in a band around the seek bar's parent
 * are rebuilt and forwarded to the bar, so it can be dragged from a wider area. While the user
 * drags, tracking blocks setProgress, the time labels replace the info view and the thumb grows;
 * releasing seeks and restores all of these.
 */
package cn.pelbedex.xczxapp.controller.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.utils.VideoUtils;

import app.util.ScreenUtils;
import app.util.LogUtils;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 竖版视频播放控制层
 */
public class TikTokView
        extends FrameLayout
        implements IControlComponent, SeekBar.OnSeekBarChangeListener {

    /**
     * Set only by attach; the click listener, the play-state callbacks and the seek listeners all
     * use it, so attach must come first.
     */
    public ControlWrapper controlWrapper;

    public ImageView thumbView; // 封面视图
    public ProgressBar loadingView; // 加载动画
    public ImageView playButton; // 播放按钮
    public LinearLayout infoLayout; // 信息视图
    public LinearLayout timeLayout; // 时间视图
    public MyTextView curTimeView;
    public MyTextView totalTimeView;
    public LinearLayout seekBarParent; // seekBar视图
    public SeekBar seekBar;

    /**
     * Recorded on ACTION_DOWN in onTouchEvent and compared against the ACTION_UP position to tell
     * a tap from a swipe.
     */
    public int downX; // 手指按下时X坐标
    public int downY; // 手指按下时Y坐标
    public int touchSlop; //能够识别为滑动的最小距离
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, setProgress returns early
     * so player updates do not move the bar under the user's finger.
     */
    public boolean tracking; // 是否在拖进度条

    public TikTokView(@NonNull Context context) {
        this(context, null);
    }

    public TikTokView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TikTokView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_tiktok_controller, this, true);

        // 封面视图
        thumbView = findViewById(R.id.tiktok_controller_thumb);
        // 加载动画
        loadingView = findViewById(R.id.tiktok_controller_loading);
        // 播放按钮
        playButton = findViewById(R.id.tiktok_controller_play_btn);
        // 信息视图
        infoLayout = findViewById(R.id.tiktok_controller_info);
        // 时间视图
        timeLayout = findViewById(R.id.tiktok_controller_time_layout);
        curTimeView = findViewById(R.id.tiktok_controller_cur_time);
        totalTimeView = findViewById(R.id.tiktok_controller_total_time);
        // seekBar父视图
        seekBarParent = findViewById(R.id.tiktok_controller_seekbar_parent);
        // seekBar
        seekBar = findViewById(R.id.tiktok_controller_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        // Reached through performClick in onTouchEvent when a touch counts as a tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controlWrapper.togglePlay();
            }
        });

        //初始化touchSlop
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();

        //SeekBar 设置最大值等相关属性。
        seekBar.setMax(100);
        seekBar.setProgress(0);

        seekBarParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekRect = new Rect();
                seekBar.getHitRect(seekRect);

                //如果Y坐标超出seekbar上下500像素，不触发seekbar事件
                if (event.getY() < (seekRect.top - 500) || event.getY() > (seekRect.bottom + 500))
                    return false;

                // The event is rebuilt with a fixed y and an x measured from the bar's left edge
                // and clamped to 0 through the bar width; e.g. with the bar at left 40 and width
                // 600, a touch at x 10 becomes 0 and one at x 700 becomes 600.
                float y = (seekRect.top + seekRect.height());
                float x = event.getX() - seekRect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > seekRect.width()) {
                    x = seekRect.width();
                }
                event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), x, y, event.getMetaState());
                return seekBar.onTouchEvent(event);
            }
        });
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case 0:
                // The seek bar is made INVISIBLE rather than GONE, so it keeps its space in the
                // layout, and it is reset so the next run starts at 0.
                LogUtils.logError("STATE_IDLE " + hashCode());
                // 显示封面视图
                thumbView.setVisibility(View.VISIBLE);
                // 隐藏seekBar
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setProgress(0);
                break;
            // Only this state starts the wrapper's progress refresh, whose updates come back
            // through setProgress.
            case 3:
                // 隐藏封面视图
                thumbView.setVisibility(View.GONE);
                // 隐藏加载动画
                loadingView.setVisibility(View.GONE);
                // 隐藏播放按钮
                playButton.setVisibility(View.GONE);
                // 显示seekBar
                seekBar.setVisibility(View.VISIBLE);
                // 开始刷新进度
                controlWrapper.startProgress();
                break;
            case 4:
                LogUtils.logError("STATE_PAUSED " + hashCode());
                // 显示播放按钮
                playButton.setVisibility(View.VISIBLE);
                break;
            // States 1 and 6 show the spinner and states 2 and 7 hide it; none of them changes the
            // play button or the seek bar.
            case 1:
            case 6:
                // 显示加载动画
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 7:
                // 隐藏加载动画
                loadingView.setVisibility(View.GONE);
                LogUtils.logError("STATE_ERROR " + hashCode());
                break;
            case 5:
                // 隐藏seekBar
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setProgress(0);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void setProgress(int duration, int position) {
        if (tracking)
            return;
        // A duration of 0 or less disables the bar so it cannot be dragged; otherwise position is
        // scaled to the bar, e.g. 45000 of 90000 with max 100 gives 50.
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                int pos = (int) (1.0 * position / duration * seekBar.getMax());
                seekBar.setProgress(pos);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x;
        int y;
        // ACTION_DOWN returns true so this view keeps receiving the gesture. ACTION_UP counts as a
        // tap only if the finger moved less than touchSlop on both axes, and then it fires the
        // click listener. Every other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                //返回true, 后续事件继续传递
                return true;
            case MotionEvent.ACTION_UP:
                x = (int) event.getX();
                y = (int) event.getY();
                if (Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    performClick();
                }
                break;
        }

        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every change, including those made by setProgress, so the labels always match
        // the bar; e.g. duration 200000 with progress 25 of 100 gives 50000. Multiplying in long
        // before dividing keeps the fraction.
        long duration = controlWrapper.getDuration();
        long newPosition = (duration * progress) / seekBar.getMax();
        if (curTimeView != null)
            curTimeView.setText(PlayerUtils.stringForTime((int) newPosition));
        if (totalTimeView != null)
            totalTimeView.setText(PlayerUtils.stringForTime((int) duration));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping the progress refresh and the fade-out keeps the bar and the controls from
        // changing during the drag; the thumb is enlarged to 6 dp as feedback.
        tracking = true;
        controlWrapper.stopProgress();
        controlWrapper.stopFadeOut();
        VideoUtils.setSeekBarThumb(this.seekBar,Color.WHITE, ScreenUtils.dp2px(6));
        // 显示时间视图
        infoLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = controlWrapper.getDuration();
        // Uses the same scaling as the labels, so the seek lands on the time that was shown.
        // Tracking is cleared before startProgress so that refresh updates reach the bar again,
        // and the thumb returns to 4 dp.
        long newPosition = (duration * seekBar.getProgress()) / seekBar.getMax();
        controlWrapper.seekTo((int) newPosition);
        tracking = false;
        controlWrapper.startProgress();
        controlWrapper.startFadeOut();
        // 隐藏时间视图
        infoLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.GONE);
        VideoUtils.setSeekBarThumb(this.seekBar,Color.WHITE, ScreenUtils.dp2px(4));
    }
}
