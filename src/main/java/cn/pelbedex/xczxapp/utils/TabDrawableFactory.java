/*
 * Builds tab colour lists and four selector drawables from normal/selected PNG pairs stored in the
 * cached app image directory. Each tab slot uses its images only when both files of the pair
 * exist, and is otherwise left null so the caller can fall back to other resources.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;

import app.cache.CacheConfig;
import app.util.FileUtils;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.App;

public class TabDrawableFactory {

    /**
     * 根据普通和选中状态的颜色字符串创建 ColorStateList，任一为空时返回 null
     */
    public static ColorStateList createColorStateList(String normalColor, String selectedColor) {
        // Only emptiness is checked here. SelectorUtils also returns null for text it cannot parse.
        if (StringUtils.isEmpty(normalColor) || StringUtils.isEmpty(selectedColor)) {
            return null;
        }
        return SelectorUtils.setColorStateList(normalColor, selectedColor);
    }

    public static StateListDrawable[] createTabDrawables() {
        String cacheDir = CacheConfig.getInstance().appImgDir;
        // The slots are filled in file order xwen, yxiang, zbo, xxing, but they land at indices 0,
        // 2, 1, 3, so index 1 is zbo and index 2 is yxiang.
        StateListDrawable[] drawables = new StateListDrawable[4];

        String normalPath = cacheDir + "/ic_xwen_normal.png";
        String selectPath = cacheDir + "/ic_xwen_select.png";
        // Both files of a pair must exist; if only one is present, the slot stays null rather than
        // mixing a cached image with another one.
        if (FileUtils.fileExists(normalPath) && FileUtils.fileExists(selectPath)) {
            drawables[0] = SelectorUtils.setTabSelector(App.getInstance(), normalPath, selectPath);
        } else {
            drawables[0] = null;
        }


        normalPath = cacheDir + "/ic_yxiang_normal.png";
        selectPath = cacheDir + "/ic_yxiang_select.png";
        if (FileUtils.fileExists(normalPath) && FileUtils.fileExists(selectPath)) {
            // The yxiang pair goes to index 2, not the next index in file order.
            drawables[2] = SelectorUtils.setTabSelector(App.getInstance(), normalPath, selectPath);
        } else {
            drawables[2] = null;
        }

        normalPath = cacheDir + "/ic_zbo_normal.png";
        selectPath = cacheDir + "/ic_zbo_select.png";
        if (FileUtils.fileExists(normalPath) && FileUtils.fileExists(selectPath)) {
            drawables[1] = SelectorUtils.setTabSelector(App.getInstance(), normalPath, selectPath);
        } else {
            drawables[1] = null;
        }

        normalPath = cacheDir + "/ic_xxing_normal.png";
        selectPath = cacheDir + "/ic_xxing_select.png";
        if (FileUtils.fileExists(normalPath) && FileUtils.fileExists(selectPath)) {
            drawables[3] = SelectorUtils.setTabSelector(App.getInstance(), normalPath, selectPath);
        } else {
            drawables[3] = null;
        }
        return drawables;
    }

}
