/*
 * Switches which of two launcher components is enabled through the PackageManager, passing
 * DONT_KILL_APP so the running process is not stopped. A lazily created singleton holds the first
 * Context and its PackageManager. switchIcon enables the requested component only when it
 * currently counts as disabled, and it always disables the other component first.
 * refreshComponentState re-applies whichever of the two states isComponentDisabled reports for the
 * default component.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import app.util.LogUtils;

public class AppIconSwitcher {

    public static AppIconSwitcher instance;
    public Context context;
    public PackageManager packageManager;
    public AppIconSwitcher(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }
    /**
     * Only the first call's Context is stored, and any Context passed on later calls is ignored.
     */
    public static AppIconSwitcher getInstance(Context context) {
        if (instance == null) {
            synchronized (AppIconSwitcher.class) {
                if (instance == null) {
                    instance = new AppIconSwitcher(context);
                }
            }
        }
        return instance;
    }



    public static final String splashClassName = "cn.pelbedex.xczxapp.activity.splash.SplashActivity"; // 默认图标对应的组件
    public static final String newYearClassName = "cn.pelbedex.xczxapp.newYear"; // 新年图标对应的组件


    public void switchIcon(String iconPath) {
        ComponentName app = new ComponentName(context, splashClassName);
        ComponentName newYear = new ComponentName(context, newYearClassName);
        // A name that matches neither constant does nothing, and so does asking for the component
        // that is already active.
        if (iconPath.equals(splashClassName)) {
            if (isComponentDisabled(app)) {
                disableComponent(newYear);
                enableComponent(app);
            }
        } else if (iconPath.equals(newYearClassName)) {
            if (isComponentDisabled(newYear)) {
                disableComponent(app);
                enableComponent(newYear);
            }
        }
    }
    /**
     * 禁用和启用启动图标对应的组件
     */
    public final void disableComponent(ComponentName componentName) {
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
    public final void enableComponent(ComponentName componentName) {
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
    public final boolean isComponentDisabled(ComponentName componentName) {
        // The default component counts as enabled in both the ENABLED and DEFAULT states, while
        // the other component counts as enabled only when it is explicitly ENABLED. For example,
        // on a fresh install both components are DEFAULT, so the default component reports false
        // and the new-year component reports true.
        return (!splashClassName.equals(componentName.getClassName()) || packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) && packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public void refreshComponentState() {
        ComponentName app = new ComponentName(context, splashClassName);
        ComponentName newYear = new ComponentName(context, newYearClassName);
        LogUtils.logError("--------ComponentName app------------" + app.getClassName());
        // When the default component counts as disabled, the new-year component is kept; otherwise
        // the default component is restored.
        if (isComponentDisabled(app)) {
            disableComponent(app);
            enableComponent(newYear);
        } else {
            disableComponent(newYear);
            enableComponent(app);
        }
    }
}
