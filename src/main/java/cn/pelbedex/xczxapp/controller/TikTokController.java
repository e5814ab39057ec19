package cn.pelbedex.xczxapp.controller;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.BaseVideoController;

/**
 * Controller of the vertical video feed. It has no views of its own: each page's TikTokView is
 * added as its control component and draws the cover, loading state and progress.
 */
public class TikTokController extends BaseVideoController {

    public TikTokController(@NonNull Context context) {
        super(context);
    }

    public TikTokController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * The feed plays on any network: TikTokView has no mobile-data warning to show, and a warning
     * without a view would leave the video stopped.
     */
    @Override
    public boolean showNetWarning() {
        return false;
    }
}
