package cn.pelbedex.xczxapp.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Pictures of what a screen shows.
 */
public class Screenshot {

    /** The view drawn into a bitmap of its size (null when it has no size yet). */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The screen's window content, below the status bar. */
    public static Bitmap takeScreenShot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap whole = getViewBitmap(decor);
        if (whole == null) {
            return null;
        }
        int top = Math.min(Utils.getStatusBarHeight(activity), whole.getHeight() - 1);
        return Bitmap.createBitmap(whole, 0, top, whole.getWidth(), whole.getHeight() - top);
    }
}
