/*
 * A ProgressDialog that shows the app's wait message and cannot be closed by the back key or an
 * outside touch, with an optional horizontal bar whose counter text is kept as "progress/max".
 */
package cn.pelbedex.xczxapp.widget;

import android.app.ProgressDialog;
import android.content.Context;

import cn.pelbedex.xczxapp.R;

/**
 * 等待框
 */

public class CircleProgress extends ProgressDialog {

    public CircleProgress(Context context) {
        super(context);

        setMessage(context.getString(R.string.wait_dialog_title));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /*带最大值的进度条样式*/
    public CircleProgress(Context context, int max) {
        super(context);
        setMessage(context.getString(R.string.wait_dialog_title));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        setMax(max);
        setProgress(0);//设置当前进程
        // Replaces the dialog's counter format with literal text, so it reads "0/100" for max 100
        // until setCircleProgress updates it.
        setProgressNumberFormat(0 + "/" + max);
    }

    public void setCircleProgress(int progress, int max) {
        // The counter text is rebuilt here as well; progress 3 with max 10 shows "3/10".
        setProgress(progress);//设置当前进程
        String format = progress + "/" + max;
        setProgressNumberFormat(format);
    }

    public void disCircleProgress() {
        // Calling it on a hidden dialog does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

}
