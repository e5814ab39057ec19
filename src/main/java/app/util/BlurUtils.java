/*
 * Produces a Gaussian-blurred copy of a Bitmap at a chosen size with RenderScript's intrinsic
 * blur, behind a lazily created shared instance.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 图片模糊处理
 * <p>
 * 单例模式,唯一实例
 */
public class BlurUtils {


    public static BlurUtils instance = null;


    /**
     * 单例模式创建实例
     */
    public static BlurUtils getInstance() {

        if (instance == null) {

            synchronized (BlurUtils.class) {

                if (instance == null) {

                    instance = new BlurUtils();
                }
            }
        }

        return instance;
    }


    /**
     * 图片模糊处理
     *
     * @param context    上下文
     * @param sentBitmap 原图
     * @param radius     指定模糊半径（值越大模糊度越大）
     * @param width      指定模糊宽度
     * @param height     指定模糊高度
     * @return 处理后的图片
     */
    public Bitmap blur(Context context, Bitmap sentBitmap, float radius, int width, int height) {

        //设置图片大小
        sentBitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);
        // The scaled image is the input and this copy is the output target. Both Allocations use
        // 8-bit RGBA elements, which suit ARGB_8888 bitmaps.
        Bitmap bitmap = Bitmap.createBitmap(sentBitmap);
        RenderScript rs = RenderScript.create(context);
        try {
            ScriptIntrinsicBlur gaussKernelBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation rsInput = Allocation.createFromBitmap(rs, sentBitmap);
            Allocation rsOuput = Allocation.createFromBitmap(rs, bitmap);
            // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25, and other values
            // throw.
            gaussKernelBlur.setRadius(radius);
            gaussKernelBlur.setInput(rsInput);
            gaussKernelBlur.forEach(rsOuput);
            rsOuput.copyTo(bitmap);
            rsInput.destroy();
            rsOuput.destroy();
            gaussKernelBlur.destroy();
        } finally {
            // The RenderScript context is destroyed in finally, so it is released even when the
            // blur throws.
            rs.destroy();
        }

        return bitmap;
    }
}
