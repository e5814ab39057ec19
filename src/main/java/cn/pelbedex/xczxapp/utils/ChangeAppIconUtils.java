/*
 * Keeps a Context and the PackageManager obtained from it at construction, both private to the
 * class.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ChangeAppIconUtils {
    private Context context;

    private PackageManager packageManager;

    public ChangeAppIconUtils(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

}
