package cn.pelbedex.xczxapp.listener;

import android.view.View;

/**
 * A tap on a dialog's button (view), with the number the dialog was shown for (e.g. TipDialog's
 * code), so one listener serves several uses of a dialog.
 */
public interface DialogClickListener {

    void onDialogClick(View view, int code);
}
