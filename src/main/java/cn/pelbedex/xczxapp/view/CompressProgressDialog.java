package cn.pelbedex.xczxapp.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress of compressing a video of the given length (seconds): the percentage done, over the
 * screen until closed.
 */
public class CompressProgressDialog extends ProgressDialog {

    public CompressProgressDialog(Context context, int durationSeconds) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setMax(100);
        setMessage("正在压缩视频（" + durationSeconds + "秒）…");
    }

    /** The same dialog with its own message (e.g. while an audio file is converted). */
    public CompressProgressDialog(Context context, int durationSeconds, String message) {
        this(context, durationSeconds);
        setMessage(message);
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
