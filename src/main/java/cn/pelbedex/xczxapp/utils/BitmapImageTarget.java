package cn.pelbedex.xczxapp.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.util.ScreenUtils;

/**
 * Glide target for an image whose size is not known in advance: the view is sized to its width
 * (the screen width before layout) at the bitmap's aspect ratio, then shows the bitmap.
 */
public class BitmapImageTarget extends BitmapTarget {

    public BitmapImageTarget(final ImageView imageView) {
        super(new OnReadyListener() {
            @Override
            public void onReady(Bitmap bitmap) {
                int width = imageView.getWidth() > 0 ? imageView.getWidth() : ScreenUtils.screenWidth;
                if (width > 0 && bitmap.getWidth() > 0) {
                    // Example: a 750x1000 bitmap on a 1080 px wide view gives 1440 px.
                    VideoUtils.setViewSize(imageView, width, width * bitmap.getHeight() / bitmap.getWidth());
                }
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
