/*
 * Produces Contexts and Resources whose configuration carries a different fontScale, and reads the
 * current scale. The caller's own configuration is left untouched. Each change copies the existing
 * Configuration, sets fontScale on the copy and passes it to createConfigurationContext, logging
 * the old and new scale through LogUtils.logError.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * 改变字体大小相关工具类
 */
public class FontScaleUtils {


    /**
     * 修改Activity字体比例
     */
    public static Context changeFontScale(Context context, float fontScale) {

        // Copying first matters because the Configuration from getConfiguration belongs to the
        // live Resources.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());

        LogUtils.logError(String.format("-------changeActivityFontScaleA %s, %s", configuration.fontScale, fontScale));

        configuration.fontScale = fontScale;
        Context configurationContext = context.createConfigurationContext(configuration);
        return configurationContext;
    }


    /**
     * 获得fontScale
     */
    public static float getFontScale(Context context) {

        try {

            return context.getResources().getConfiguration().fontScale;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception from the lookup makes the method return 0.
        return 0;
    }


    /**
     * 修改Resources字体比例
     */
    public static Resources changeResourcesFontScale(Context context, Resources resources, float fontScale) {

        Configuration configuration = new Configuration(resources.getConfiguration());

        LogUtils.logError(String.format("-------changeActivityFontScaleR %s, %s", configuration.fontScale, fontScale));

        // When the scale already matches, the given Resources object is returned as it is and no
        // new Context is created.
        if (configuration.fontScale != fontScale) {
            configuration.fontScale = fontScale;
            Context configurationContext = context.createConfigurationContext(configuration);
            Resources r = configurationContext.getResources();
            return r;
        } else {
            return resources;
        }
    }


    /**
     * 修改字体首选项后重新创建Activity
     */
    public static void recreateActivity(Activity activity) {
        // recreate rebuilds the Activity, so its layouts are inflated again and can pick up a
        // changed scale.
        activity.recreate();
    }
}
