/*
 * Shows playback progress as a bar while the player's other controls are hidden. The player hands
 * it a ControlWrapper through attach, and that must happen before any state callback, because
 * onPlayStateChanged and onPlayerStateChanged both call into the wrapper. Play state 3 makes the
 * whole view visible and asks the wrapper to start progress updates, which then arrive through
 * setProgress. Meanwhile onVisibilityChanged swaps the inner bar in and out as the controls hide
 * and show.
 */
package cn.pelbedex.xczxapp.controller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.pelbedex.xczxapp.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class ProgressControlView extends FrameLayout implements IControlComponent {

    /**
     * Set only by attach and null until then, so every callback that reads it assumes attach has
     * already run.
     */
    public ControlWrapper controlWrapper;
    public ProgressBar progressBar;

    public ProgressControlView(@NonNull Context context) {
        super(context);
        // Starts hidden; of the handled play states, only state 3 makes the view visible.
        setVisibility(GONE);
        // Inflating with attachToRoot true places the layout inside this view, so the findViewById
        // on the next line can find the bar; each constructor repeats these same three steps.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        progressBar = findViewById(R.id.progress_control_view_progress);
    }

    public ProgressControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        progressBar = findViewById(R.id.progress_control_view_progress);
    }

    public ProgressControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        progressBar = findViewById(R.id.progress_control_view_progress);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    /**
     * 返回当前View在xml中的layout id
     */
    public int getLayoutId(){
        return R.layout.progress_control_view;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // When the controls hide, the bar fades in over 300 ms. When they show, the bar is
        // hidden.
        if (!isVisible){
            progressBar.setVisibility(VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0,1);
            animation.setDuration(300);
            progressBar.startAnimation(animation);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case 3:
                // In state 3 the bar follows the controls, hidden while they show and visible
                // otherwise, the same rule onVisibilityChanged applies later.
                if (controlWrapper.isShowing()){
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setVisibility(VISIBLE);
                }
                setVisibility(View.VISIBLE);
                controlWrapper.startProgress();
                break;

            // These states only hide the view and keep the bar's value, unlike states 0 and 5
            // below, which also reset it to 0.
            case -1:
            case 1:
            case 2:
            case 8:
                setVisibility(GONE);
                break;

            case 0:
            case 5:
                setVisibility(GONE);
                progressBar.setProgress(0);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        //有刘海时，按屏幕方向为进度条留出刘海区域
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Padding changes only when an Activity is found and a cutout exists; a requested
        // orientation other than the three checked leaves the current padding as it was.
        if (activity != null && controlWrapper.hasCutout()){
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = controlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                progressBar.setPadding(0, 0 ,0 ,0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                // Landscape pads the left edge by the cutout height and reverse landscape pads the
                // right edge, so the bar stays clear of the cutout side.
                progressBar.setPadding(cutoutHeight, 0 ,0 ,0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
                progressBar.setPadding(0, 0 ,cutoutHeight ,0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // Scales position into the bar's range, e.g. position 30000 of duration 120000 with max
        // 100 gives 25; a duration of 0 or less leaves the bar unchanged rather than computing
        // from it.
        if (duration > 0) {
            int pos = (int) (1.0 * position / duration * progressBar.getMax());
            progressBar.setProgress(pos);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }
}
