package cn.pelbedex.xczxapp.callback;

import android.graphics.drawable.Drawable;

/**
 * Result of GlideImageLoader.loadImageWithCallback: the loaded drawable, or a failure.
 */
public interface ImageLoadCallback {
    void onSuccess(Drawable drawable);

    void onFailure();
}
