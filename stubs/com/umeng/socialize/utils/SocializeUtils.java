// Stand-in for Umeng share's SocializeUtils: shows or closes a progress dialog without throwing when
// its window is gone.
package com.umeng.socialize.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;

public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && alive(dialog)) {
            dialog.show();
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && alive(dialog)) {
            dialog.dismiss();
        }
    }

    private static boolean alive(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || !((Activity) c).isFinishing();
    }
}
