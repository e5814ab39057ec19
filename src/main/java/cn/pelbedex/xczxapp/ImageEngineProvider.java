/*
 * Supplies one shared ImageEngine that loads pictures with Glide. getImageEngine creates a
 * GlideEngine on its first call and returns that same object afterwards. Each engine method builds
 * a Glide request tied to the given Context and delivers the result into the given ImageView.
 */
package cn.pelbedex.xczxapp;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;

import app.util.ScreenUtils;

/**
 * The Glide-backed image engine that PictureSelector draws its album, grid and preview with.
 */
public class ImageEngineProvider {
    /**
     * Null until the first getImageEngine call creates it.
     */
    private static ImageEngine imageEngine;

    public static ImageEngine getImageEngine() {
        if (imageEngine == null) {
            imageEngine = new GlideEngine();
        }
        return imageEngine;
    }

    public static class GlideEngine implements ImageEngine {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            // override makes Glide decode at maxWidth by maxHeight pixels instead of the view's
            // own size.
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
        }

        /**
         * Album covers are small squares with rounded corners.
         */
        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            // The picture is loaded as a bitmap. CenterCrop runs first to fill the square, then
            // RoundedCorners rounds the cropped result by 8dp converted to pixels.
            Glide.with(context).asBitmap().load(url)
                    .transform(new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(8.0F)))
                    .placeholder(R.drawable.ps_image_placeholder).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop()
                    .placeholder(R.drawable.ps_image_placeholder).into(imageView);
        }

        @Override
        public void pauseRequests(Context context) {
            // Glide loads for this Context stay paused until resumeRequests is called with the
            // same Context.
            Glide.with(context).pauseRequests();
        }

        @Override
        public void resumeRequests(Context context) {
            Glide.with(context).resumeRequests();
        }
    }
}
