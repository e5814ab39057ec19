package cn.pelbedex.xczxapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture helpers of the G2 publish screens.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The picture at path, scaled down (keeping its proportions) so that it fits in width x height;
     * a smaller picture is left as it is. Null when the file is not a picture.
     */
    public static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Decode at the largest power-of-two reduction that still covers the target, then scale.
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
