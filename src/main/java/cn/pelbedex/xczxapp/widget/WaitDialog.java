/*
 * A spinner progress dialog with no title bar that shows the wait_dialog_title string and stays
 * open when touched outside; the title feature is requested in the constructor, before the content
 * is created.
 */
package cn.pelbedex.xczxapp.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

import cn.pelbedex.xczxapp.R;

public class WaitDialog extends ProgressDialog {

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        this.setProgressStyle(STYLE_SPINNER);
        this.setMessage(context.getText(R.string.wait_dialog_title));
    }
}
