/*
 * Holds tab theming state in public static fields and builds images from PNG files under
 * FileUtil.getIconPath. The setters must run before getIconTabColorSelector, which reads the
 * current normal and pressed colors; these are empty strings until set. getIconTabDrawables pairs
 * normal and focus images for five tabs into selectors. The two nav-logo methods pick logo files
 * from the same directory.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;

import java.io.File;

/**
 * 切换icon图标
 */
public class IconUtils {

    /**
     * Shared across the process; the fields are public, so they can be changed directly as well as
     * through the setters.
     */
    public static boolean useIcon = false;
    public static String normalTextColor = "";
    public static String pressedTextColor = "";
    public static String tabLayoutBg = "";

    public static boolean getUseIcon() {
        return useIcon;
    }

    public static void setUseIcon(boolean useIcon) {
        IconUtils.useIcon = useIcon;
    }

    public static String getNormalTextColor() {
        return normalTextColor;
    }

    public static void setNormalTextColor(String normalTextColor) {
        IconUtils.normalTextColor = normalTextColor;
    }

    public static String getPressedTextColor() {
        return pressedTextColor;
    }

    public static void setPressedTextColor(String pressedTextColor) {
        IconUtils.pressedTextColor = pressedTextColor;
    }

    public static String getTabLayoutBg() {
        return tabLayoutBg;
    }

    public static void setTabLayoutBg(String tabLayoutBg) {
        IconUtils.tabLayoutBg = tabLayoutBg;
    }

    // tabLayout 选中的Icon图标
    public static StateListDrawable[] getIconTabDrawables(Context context) {
        StateListDrawable[] stateListDrawable = null;
        try {
            // Slots 0 to 4 hold the news, image, quan, wz and found pairs, in that order.
            stateListDrawable = new StateListDrawable[5];
            String iconPath = FileUtil.getIconPath(context);

            String newsNormal = iconPath + "/icon_news_normal.png";
            String newsPressed = iconPath + "/icon_news_focus.png";
            String imageNormal = iconPath + "/icon_image_normal.png";
            String imagePressed = iconPath + "/icon_image_focus.png";
            String quanNormal = iconPath + "/icon_quan_normal.png";
            String quanPressed = iconPath + "/icon_quan_focus.png";
            String wzNormal = iconPath + "/icon_wz_normal.png";
            String wzPressed = iconPath + "/icon_wz_focus.png";

            String fxNormal = iconPath + "/icon_found_normal.png";
            String fxPressed = iconPath + "/icon_found_focus.png";

            stateListDrawable[0] = SelectorUtils.setTabSelector(context, newsNormal, newsPressed);
            stateListDrawable[1] = SelectorUtils.setTabSelector(context, imageNormal, imagePressed);
            stateListDrawable[2] = SelectorUtils.setTabSelector(context, quanNormal, quanPressed);
            stateListDrawable[3] = SelectorUtils.setTabSelector(context, wzNormal, wzPressed);
            stateListDrawable[4] = SelectorUtils.setTabSelector(context, fxNormal, fxPressed);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception discards the whole array, so the caller gets null rather than a partly
            // filled one.
            return null;
        }
        return stateListDrawable;
    }

    /**
     * 获取TabLayout 的字体颜色
     * @return ColorStateList
     */
    public static ColorStateList getIconTabColorSelector() {
        return SelectorUtils.setColorStateList(getNormalTextColor(), getPressedTextColor());
    }

    /**
     * 获取欢迎页LOGO
     */
    public static Bitmap getNavLogoBitmap(Context context) {
        Bitmap bitmap = null;
        try {
            String navLogoPath = null;
            String iconPath = FileUtil.getIconPath(context);
            // 1080 * 1920 720 * 1280
            int width = Utils.getScreenWidth(context);
            Logcat.I("------屏幕宽------" + width);
            // Width is in pixels: 1080 and above use the _1080 image, so 1440 picks it, while 720
            // or 1000 picks _720.
            if (width >= 1080) {
                navLogoPath = iconPath + "/icon_nav_logo_1080.png";
            } else {
                navLogoPath = iconPath + "/icon_nav_logo_720.png";
            }
            // decodeFile returns null for a missing or unreadable file, and that null is passed
            // back.
            bitmap = BitmapFactory.decodeFile(navLogoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static File getNavLogoFile(Context context) {
        File file = null;
        try {
            String iconPath = FileUtil.getIconPath(context);
            String navLogoPath = iconPath + "/icon_nav_logo.png";
            // Only a File object for icon_nav_logo.png is made here; whether the file exists is
            // not checked.
            file = new File(navLogoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
