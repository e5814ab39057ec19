/*
 * Entry points for showing images in an ImageView, taking the image model as a plain Object.
 * displayImage supplies the default placeholder resource and hands off to loadImage, and both
 * return at once on a null view.
 */
package app.util;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import cn.pelbedex.lhl.R;

/**
 * 图片加载相关的工具类
 */
public class ImageLoader {

    /**
     * 使用默认占位图加载
     */
    public static void displayImage(Object url, ImageView view) {

        if (view == null) {
            return;
        }
        loadImage(url, view, R.drawable.ic_image_default);
    }


    /**
     * 在Context有效时获取指定的占位图
     */
    public static void loadImage(Object url, ImageView view, @DrawableRes int placeholder) {

        if (view == null) {
            return;
        }

        // The placeholder is resolved only while StringUtils.isContextInvalid reports the view's
        // Context as usable.
        if (!StringUtils.isContextInvalid(view.getContext())) {

            ContextCompat.getDrawable(view.getContext(), placeholder);
        }
    }


    /**
     * 空实现
     */
    public static void loadImageWithListener(Object url, ImageView view, Object listener) {

    }


    /**
     * 空实现
     */
    public static void loadImageWithListenerAndPlaceholder(Object url, ImageView view, Object listener, @DrawableRes int placeholder) {

    }


    /**
     * 获取默认占位图
     */
    public static void setPlaceholder(ImageView view, Object placeholder) {

        if (view == null) {
            return;
        }

        // The default placeholder is looked up when the view has no drawable and again whenever
        // its Context is usable, so both lookups can run in the same call.
        if (view.getDrawable() == null) {

            ContextCompat.getDrawable(view.getContext(), R.drawable.ic_image_default);
        }

        if (!StringUtils.isContextInvalid(view.getContext())) {

            ContextCompat.getDrawable(view.getContext(), R.drawable.ic_image_default);
        }
    }


    /**
     * 清除图片
     */
    public static void clearImage(ImageView view, Object placeholder) {

    }


    /**
     * 空实现
     */
    public static void setErrorPlaceholder(ImageView view, Object model, @DrawableRes int placeholderResId) {

    }

}
