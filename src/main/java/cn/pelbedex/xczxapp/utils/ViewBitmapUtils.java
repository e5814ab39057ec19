/*
 * Renders views into ARGB_8888 bitmaps. viewToBitmap measures and lays out a view that was never
 * shown, then hands it to captureView, which draws it at its current size.
 */
package cn.pelbedex.xczxapp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 视图截图
 */
public class ViewBitmapUtils {

    /**
     * 把已完成布局的视图画成图片
     *
     * @return 图片，视图为空或还没有宽高时返回null
     */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view's own background is drawn by draw(); a transparent one stays transparent.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 把未显示的视图（单独填充的布局）按它要的大小排好并画成图片
     */
    public static Bitmap viewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        // UNSPECIFIED lets the view pick its own width and height; if it wants none, both are 0
        // and captureView returns null.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return captureView(view);
    }
}
