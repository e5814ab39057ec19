package cn.pelbedex.xczxapp.listener;

import android.view.View;

/**
 * Button callback of CommonDialog: the clicked button and the dialog's type.
 */
public interface CommonDialogCallback {
    void onClick(View view, int type);
}
