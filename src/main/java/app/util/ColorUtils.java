/*
 * Static helpers that build and judge ARGB colour ints: darkening, random colours and hex strings,
 * resource lookup and a three-state ColorStateList. Random colour ints come from the nested
 * RandomColor, which clamps its channel range to 0–255 and picks red, green and blue independently
 * within that range.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import java.util.Random;

/**
 * 颜色相关工具类
 */
public class ColorUtils {

    /**
     * thrown to indicate that the code has incorrectly attempted to create an instance of a class.
     */
    public ColorUtils() {
        // Throwing here keeps the public constructor from ever producing an instance.
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    /**
     * 颜色加深
     */
    public static int darken(int color) {
        // Alpha is kept, and each channel is scaled by 0.8 and truncated; for example, red 200
        // becomes 160 and 255 becomes 204.
        return Color.argb(
                Color.alpha(color),
                (int) (Color.red(color) * 0.8f),
                (int) (Color.green(color) * 0.8f),
                (int) (Color.blue(color) * 0.8f));
    }


    /**
     * 随机生成颜色字符串
     */
    public static String randomHexColor() {

        String r, g, b;

        Random random = new Random();

        r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        b = Integer.toHexString(random.nextInt(256)).toUpperCase();

        // toHexString drops leading zeros, so a value of 10 gives "A", which is padded to "0A".
        // The result is always six hex digits with no leading '#'.
        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;

        return r + g + b;
    }


    /**
     * 根据资源id获取颜色
     */
    public static int getColor(Context context, @ColorRes int colorId) {
        return context.getResources().getColor(colorId);
    }


    /**
     * 创建ColorStateList对象
     */
    public static ColorStateList createColorStateList(int pressed, int normal) {

        int[][] colors = new int[3][];
        // enabled surrounded with pressed
        colors[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        // enabled
        colors[1] = new int[]{android.R.attr.state_enabled};
        // default color
        colors[2] = new int[]{};
        // Colours pair with the state sets by position, and the first matching set wins. Enabled
        // and pressed gets pressed, enabled gets normal, and the empty set matches everything
        // else, so disabled views show white.
        int[] color = new int[]{pressed, normal, Color.WHITE};

        return new ColorStateList(colors, color);
    }


    /**
     * 随机颜色生成器
     */
    public static class RandomColor {

        public int alpha;
        public int lower;
        public int upper;

        public RandomColor(int alpha, int lower, int upper) {

            // The order check runs on the raw arguments before the setters clamp them, so (−5,
            // 300) passes and becomes the range 0 to 255.
            if (upper <= lower) {

                throw new IllegalArgumentException("must be lower < upper");
            }

            setAlpha(alpha);
            setLower(lower);
            setUpper(upper);
        }

        public int getAlpha() {
            return alpha;
        }

        /**
         * 生成随机颜色
         */
        public int generate() {

            int r, g, b;

            // nextInt's bound is upper − lower + 1, so both ends are included. With 80 and 200 the
            // bound is 121, and each channel lands in 80..200.
            r = getLower() + (new Random().nextInt((getUpper() - getLower()) + 1));
            g = getLower() + (new Random().nextInt((getUpper() - getLower()) + 1));
            b = getLower() + (new Random().nextInt((getUpper() - getLower()) + 1));

            return Color.argb(getAlpha(), r, g, b);
        }

        public int getLower() {
            return lower;
        }

        public int getUpper() {
            return upper;
        }

        public void setAlpha(int alpha) {

            if (alpha > 255) {
                alpha = 255;
            }
            if (alpha < 0) {
                alpha = 0;
            }
            this.alpha = alpha;
        }

        public void setLower(int lower) {
            if (lower < 0) {
                lower = 0;
            }
            this.lower = lower;
        }

        public void setUpper(int upper) {
            if (upper > 255) {
                upper = 255;
            }
            this.upper = upper;
        }
    }


    /**
     * 随机生成颜色
     */
    public static int randomColor() {

        return new RandomColor(255, 80, 200).generate();
    }


    /**
     * 随机生成区间颜色
     */
    public static int randomColorInRange(int alpha, int lower, int upper) {

        return new RandomColor(alpha, lower, upper).generate();
    }


    /**
     * 根据亮度判断颜色深浅
     */
    public static boolean isDarkColor(@ColorInt int color) {
        // Weights red, green and blue by 0.299, 0.587 and 0.114, and calls the colour dark when
        // one minus the normalized brightness is at least 0.5. Grey 127 gives about 0.502 and is
        // dark; grey 128 gives about 0.498 and is not.
        return 1.0 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 >= 0.5;
    }

}
