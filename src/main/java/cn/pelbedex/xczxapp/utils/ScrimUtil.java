/*
 * Builds rectangle drawables filled with a linear gradient of one color, whose alpha rises along a
 * cubic curve from 0 up to the color's own alpha, laid out by a Gravity value. Up to 10 of them
 * are kept in an LRU cache keyed by the arguments, and equal arguments return the same Drawable
 * instance from that cache.
 */
package cn.pelbedex.xczxapp.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;
import android.view.Gravity;

/**
 * 图片渐变层：多用于保证当前配图上面的文字可读性
 */

public class ScrimUtil {

    private ScrimUtil() {

    }



    private static final LruCache<Integer, Drawable> cubicGradientScrimCache
            = new LruCache<Integer, Drawable>(10);

    public static Drawable makeCubicGradientScrimDrawable(int baseColor, int numStops, int gravity){
        //直接获取缓存数据
        int cacheKey = baseColor;
        // Key = (baseColor*31 + numStops)*31 + gravity in int arithmetic, which wraps on overflow;
        // numStops is clamped only after this, so 1 and 2 get different keys though they draw
        // alike.
        cacheKey = 31 * cacheKey + numStops;
        cacheKey = 31 * cacheKey + gravity;

        Drawable cacheDraw  = cubicGradientScrimCache.get(cacheKey);

        if(null == cacheDraw) {

            numStops = Math.max(numStops, 2);   //过滤

            PaintDrawable paintDrawable = new PaintDrawable();
            paintDrawable.setShape(new RectShape());

            final int[] stopColors = new int[numStops];
            int red = Color.red(baseColor);
            int green = Color.green(baseColor);
            int blue = Color.blue(baseColor);
            int alpha = Color.alpha(baseColor);

            float t;
            for (int i = 0; i < numStops; i++){
                // Position of stop i in 0..1: with numStops 3, t is 0, 0.5 and 1, x = t^3 is 0,
                // 0.125 and 1, and a base alpha of 255 gives alphas 0, 31 and 255.
                t = i * 1.0f / (numStops - 1);
                /**
                 * 预先计算各停靠点的渐变色
                 * 使用x^3曲线作为转换函数
                 */
                float x = MathUtil.constrain(0, 1, (float) Math.pow(t, 3));
                stopColors[i] = Color.argb((int) (alpha * x), red, green, blue);
            }
            /**
             * 使用默认透明
             */
            final float x0, x1, y0, y1;
            // Stop 0 (transparent) sits at (x0,y0) and the last stop (full alpha) at (x1,y1), as
            // fractions of the size; LEFT puts the opaque end at the left edge, RIGHT at the right
            // edge, and any other horizontal gravity leaves that axis flat.
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    x0 = 1;
                    x1 = 0;
                    break;
                case Gravity.RIGHT:
                    x0 = 0;
                    x1 = 1;
                    break;
                default:
                    x0 = x1 = 0;
                    break;
            }
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    y0 = 1;
                    y1 = 0;
                    break;
                case Gravity.BOTTOM:
                    y0 = 0;
                    y1 = 1;
                    break;
                default:
                    y0 = y1 = 0;
                    break;
            }

            paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                /**
                 *
                 * @param width  要填充的边框宽度
                 * @param height  要填充的边框高度
                 */
                @Override
                public Shader resize(int width, int height) {
                    // Called with the drawable's current size, so the gradient is rebuilt to span
                    // the new bounds; CLAMP repeats the end colors beyond them.
                    return new LinearGradient(x0 * width, y0 * height,
                            x1 * width, y1 * height,
                            stopColors, null, Shader.TileMode.CLAMP);
                }
            });

            cubicGradientScrimCache.put(cacheKey, paintDrawable);
            return paintDrawable;
        }
        return cacheDraw;

    }


}
