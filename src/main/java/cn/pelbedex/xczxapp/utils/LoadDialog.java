/*
 * Enum singleton that tracks at most one loading dialog. Both showLoading overloads build a new
 * LoadingDialog for the given Activity unless the current one is still showing, then show it.
 * disLoading dismisses the dialog and forgets it.
 */
package cn.pelbedex.xczxapp.utils;

import android.app.Activity;

import com.yanzhenjie.loading.dialog.LoadingDialog;

/**
 * 描述：自定义dialog
 */

public enum LoadDialog{
    INSTANCE;
    private LoadingDialog dialog;

    public void showLoading(Activity context,String message) {
        // An existing dialog is reused only while it is still showing.
        if(dialog == null || !dialog.isShowing()){
            dialog=new LoadingDialog(context);
        }
        dialog.a(message);
        dialog.show();
    }

    public void showLoading(Activity context) {
        if(dialog == null || !dialog.isShowing()){
            dialog=new LoadingDialog(context);
        }
        dialog.show();
    }

    public void disLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference makes the next showLoading build a dialog for whichever
            // Activity it is given.
            dialog=null;
        }
    }

}
