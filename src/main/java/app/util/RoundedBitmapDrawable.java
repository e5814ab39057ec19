/*
 * A Drawable that paints a Bitmap with rounded top corners and square bottom corners. The
 * constructor wires the bitmap into the Paint through a BitmapShader. draw then fills a rounded
 * rectangle and a square-cornered rectangle with that same Paint. The alpha and colour-filter
 * overrides change that shared Paint for later draws.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundedBitmapDrawable extends Drawable {

    /**
     * 要绘制的Bitmap对象
     */
    public Bitmap bitmap;

    /**
     * 圆角矩形的圆角度数（值越大角度越大）
     */
    public float cornerRadius;

    /**
     * 画笔
     */
    public Paint paint;


    public RoundedBitmapDrawable(Bitmap bitmap, float cornerRadius) {

        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;

        paint = new Paint();
        paint.setAntiAlias(true);

        // CLAMP repeats the edge pixels if a shape extends past the bitmap. The bitmap must be
        // non-null, since the shader is built from it.
        BitmapShader bitmapShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
    }


    /**
     * 绘制圆角图片
     */
    @Override
    public void draw(@NonNull Canvas canvas) {

        // Shapes are sized to the bitmap and start at the canvas origin, and getBounds is not
        // read. With radius 30 and height 20, the square rect starts at y=20 and has no height.
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The top corners keep their radius because the square rect drawn next starts at
        // y=cornerRadius, capped at the bitmap height.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // 从y=cornerRadius起再画直角矩形，使下方两个角不带圆角
        canvas.drawRect(new RectF(0, Math.min(cornerRadius, bitmap.getHeight()), bitmap.getWidth(), bitmap.getHeight()), paint);
    }


    /**
     * 返回Bitmap的高度
     */
    @Override
    public int getIntrinsicHeight() {

        return bitmap.getHeight();
    }

    /**
     * 返回Bitmap的宽度
     */
    @Override
    public int getIntrinsicWidth() {

        return bitmap.getWidth();
    }

    /**
     * 返回半透明格式
     */
    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 设置画笔的透明度
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * 设置画笔的颜色过滤
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

}
