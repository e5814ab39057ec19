package cn.pelbedex.xczxapp.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

import config.CacheConfig;
import app.util.FileUtils;
import util.StringUtils;

public class TabDrawableFactory {

    /**
     * 根据普通和选中状态的颜色字符串创建 ColorStateList，任一为空时返回 null
     */
    public static ColorStateList createColorStateList(String normalColor, String selectedColor) {
        // Only emptiness is checked. Color.parseColor throws IllegalArgumentException for text it
        // cannot parse.
        if (StringUtils.isEmpty(normalColor) || StringUtils.isEmpty(selectedColor)) {
            return null;
        }
        return StateDrawableUtils.createColorStateList(Color.parseColor(normalColor), Color.parseColor(selectedColor));
    }

    /**
     * Returns four selectors by tab slot. A slot stays null unless both its normal and its
     * selected image exist in the image cache directory, so callers must fall back per slot.
     */
    public static StateListDrawable[] createTabDrawables() {
        String cacheDir = CacheConfig.getInstance().appImgDir;
        StateListDrawable[] drawables = new StateListDrawable[4];

        String normalPath = cacheDir + "/ic_xwen_normal.png";
        String selectPath = cacheDir + "/ic_xwen_select.png";
        if (FileUtils.fileExists(normalPath) && FileUtils.fileExists(selectPath)) {
            drawables[0] = StateDrawableUtils.createSelectorFromFiles(normalPath, selectPath);
        } else {
            drawables[0] = null;
        }


        // The slot order differs from the file order: yxiang goes into slot 2 and zbo into slot 1.
        normalPath = cacheDir + "/ic_yxiang_normal.png";
        selectPath = cacheDir + "/ic_yxiang_select.png";
        if (FileUtils.fileExists(normalPath) && FileUtils.fileExists(selectPath)) {
            drawables[2] = StateDrawableUtils.createSelectorFromFiles(normalPath, selectPath);
        } else {
            drawables[2] = null;
        }

        // Fills slot 1.
        normalPath = cacheDir + "/ic_zbo_normal.png";
        selectPath = cacheDir + "/ic_zbo_select.png";
        if (FileUtils.fileExists(normalPath) && FileUtils.fileExists(selectPath)) {
            drawables[1] = StateDrawableUtils.createSelectorFromFiles(normalPath, selectPath);
        } else {
            drawables[1] = null;
        }

        normalPath = cacheDir + "/ic_xxing_normal.png";
        selectPath = cacheDir + "/ic_xxing_select.png";
        if (FileUtils.fileExists(normalPath) && FileUtils.fileExists(selectPath)) {
            drawables[3] = StateDrawableUtils.createSelectorFromFiles(normalPath, selectPath);
        } else {
            drawables[3] = null;
        }
        return drawables;
    }

}
