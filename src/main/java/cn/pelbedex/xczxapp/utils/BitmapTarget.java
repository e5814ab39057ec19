/*
 * Glide target that hands a loaded Bitmap to an OnReadyListener and does nothing when the load is
 * cleared.
 */
package cn.pelbedex.xczxapp.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapTarget extends CustomTarget<Bitmap> {

    public interface OnReadyListener {
        void onReady(Bitmap bitmap);
    }

    public OnReadyListener callback;

    public BitmapTarget(OnReadyListener onReadyListener) {
        this.callback = onReadyListener;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // With no listener set, the loaded bitmap is simply dropped.
        if (callback != null) {
            callback.onReady(resource);
        }
    }
}
