package cn.pelbedex.xczxapp.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * Singleton that greys out a view by drawing it through a hardware layer whose paint carries a
 * colour-matrix filter. The same matrix is shared by every view; the grey paint is shared, while
 * each saturation call gives its view a paint of its own.
 */
public class GrayscaleHelper {
    public static GrayscaleHelper instance;
    public static GrayscaleHelper getInstance(){
        if (instance == null) {
            synchronized (GrayscaleHelper.class) {
                if (instance == null) {
                    instance = new GrayscaleHelper();
                }
            }
        }
        return instance;
    }

    public ColorMatrix colorMatrix;
    public Paint paint;
    public void initPaint(){
        colorMatrix = new ColorMatrix();
        paint = new Paint();
    }

    /**
     * 设置View为黑白灰色
     */
    public void setGrayscale(View view){
        // The matrix and paint are created on first use, so callers need not call initPaint first.
        if (colorMatrix == null || paint == null) {
            initPaint();
        }
        // 设置饱和度为0（黑白色）
        colorMatrix.setSaturation(0);
        // 将颜色过滤器应用到 Paint 上
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // 将颜色过滤器应用到 View 的绘制过程
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * 设置View为渐变灰色
     * @param view
     * @param saturation 饱和度 0-1 之间
     * 1：正常饱和度 0：黑白色
     */
    public void setSaturation(View view, float saturation){
        if (colorMatrix == null || paint == null) {
            initPaint();
        }
        // 1 leaves colours unchanged and 0 gives grey. Each call replaces the matrix rather than
        // adding to the previous saturation.
        colorMatrix.setSaturation(saturation);
        Paint viewPaint = new Paint();
        viewPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The filter takes effect when the hardware layer is composited, so it covers the whole
        // view and its children.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, viewPaint);
    }
}
