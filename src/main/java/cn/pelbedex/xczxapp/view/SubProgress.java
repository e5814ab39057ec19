/*
 * Shows a horizontal, non-cancelable progress dialog whose maximum and message follow each
 * setProgress(done, total) call until close is called.
 */
package cn.pelbedex.xczxapp.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The upload progress of a publish screen: "done / total" files, over the screen until closed.
 */
public class SubProgress extends ProgressDialog {

    public SubProgress(Context context) {
        this(context, 1);
    }

    public SubProgress(Context context, int total) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setMessage("正在上传…");
        // Math.max keeps the bar's maximum at 1 or more, so a total of 0 still gives a valid bar,
        // though the message still reads 0/0.
        setMax(Math.max(1, total));
    }

    public void setProgress(int done, int total) {
        setMax(Math.max(1, total));
        setProgress(done);
        setMessage("正在上传 " + done + "/" + total);
    }

    public void close() {
        // Dismisses only while showing, so calling close before show or a second time does
        // nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
