package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import cn.pelbedex.xczxapp.bean.HomeTab;
import cn.pelbedex.xczxapp.bean.LinkBean;
import cn.pelbedex.xczxapp.config.AppConfig;

/**
 * The G2 tab theme. The splash fills it from the icon theme's config.json (colours as "#RRGGBB")
 * when its version matches the configuration's; the home screen then takes the tab icons
 * (&lt;iconName&gt;_normal.png and &lt;iconName&gt;_select.png) and the toolbar logo from the theme
 * folder (AppConfig.iconPath).
 */
public final class ColorConfig {

    /** True while a theme matching the configuration is unzipped and read. */
    public static boolean iconLoaded = false;
    public static String normalColor;
    public static String focusColor;
    public static String bgColor;

    private static final int DEFAULT_NORMAL = 0xFF666666;
    private static final int DEFAULT_FOCUS = 0xFFE60012;

    private ColorConfig() {
    }

    /** One drawable per tab (selected and normal icon from the theme), null where the theme has none. */
    public static StateListDrawable[] createTabDrawables(List<HomeTab> tabs) {
        StateListDrawable[] drawables = new StateListDrawable[tabs == null ? 0 : tabs.size()];
        for (int i = 0; i < drawables.length; i++) {
            String name = tabs.get(i).getIconName();
            Bitmap normal = loadBitmap(name + "_normal.png");
            Bitmap selected = loadBitmap(name + "_select.png");
            if (normal != null && selected != null) {
                drawables[i] = stateList(new BitmapDrawable(null, selected), new BitmapDrawable(null, normal));
            }
        }
        return drawables;
    }

    /**
     * The news tabs are pictures of their names: one drawable per link, its name drawn in the focus
     * colour when selected and in the normal colour otherwise.
     */
    public static StateListDrawable[] createTabDrawables(Context context, List<LinkBean> links) {
        StateListDrawable[] drawables = new StateListDrawable[links == null ? 0 : links.size()];
        float textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        for (int i = 0; i < drawables.length; i++) {
            String name = links.get(i).getName() == null ? "" : links.get(i).getName();
            drawables[i] = stateList(
                    new BitmapDrawable(context.getResources(), textBitmap(name, textSize, parse(focusColor, DEFAULT_FOCUS), true)),
                    new BitmapDrawable(context.getResources(), textBitmap(name, textSize, parse(normalColor, DEFAULT_NORMAL), false)));
        }
        return drawables;
    }

    /** Tab title colours: the theme's focus colour when selected, its normal colour otherwise. */
    public static ColorStateList createTabTextColor() {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{parse(focusColor, DEFAULT_FOCUS), parse(normalColor, DEFAULT_NORMAL)});
    }

    /** The theme's tab bar colour, -1 when it names none. */
    public static int getTabBackgroundColor() {
        return parse(bgColor, -1);
    }

    /** A picture of the theme folder, null when it is not there. */
    public static Bitmap loadBitmap(String fileName) {
        File file = new File(AppConfig.getInstance().iconPath, fileName);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private static StateListDrawable stateList(Drawable selected, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private static Bitmap textBitmap(String text, float size, int color, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setFakeBoldText(bold);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    private static int parse(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
