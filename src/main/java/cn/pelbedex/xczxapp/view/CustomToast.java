/*
 * An app-wide toast helper held by the single enum constant. Each show cancels the current toast
 * before building a new long toast, so a new message replaces the visible one instead of waiting
 * behind it. On Android 9 and lower the text is restyled to 14 dp. If showing fails on the calling
 * thread, a plain toast is posted to the main thread instead.
 */
package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelbedex.xczxapp.App;

/**
 * Toast
 */
public enum CustomToast {
    INSTANCE;

    private Toast mToast;


    private void setSize(Toast toast) {
        // Assumes the toast's view is a LinearLayout whose first child is the TextView; show only
        // calls this up to Android 9.
        TextView tv = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
        //解决TextView上下部分空白问题
        tv.setIncludeFontPadding(false);
        //单位-dp
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
    }

    //取消Toast
    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
            // Cleared so the next show builds a new toast.
            mToast = null;
        }
    }

    public void show(String msg) {
        try {
            cancel();
            // Always true right after cancel(), so every call makes a new toast.
            if (mToast == null) {
                mToast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    setSize(mToast);
                }

            }

            mToast.setText(msg);
            mToast.show();

        } catch (Exception e) {
            e.printStackTrace();
            // Toast needs a Looper on the calling thread. A background thread without one hands
            // the toast to the main thread, so it doesn't block in a loop that never ends.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show());

        }
    }

    public void show(Context context, String msg) {
        try {
            cancel();
            if (mToast == null) {
                mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    setSize(mToast);
                }
            }

            mToast.setText(msg);
            mToast.show();

        } catch (Exception e) {
            // Same fallback as show(String) but with the caller's context; the posted toast is not
            // kept in mToast, so cancel() cannot hide it.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());

        }
    }

    public void show(int resource) {
        // Resolves the string resource through the application instance, then shows it like any
        // other message.
        this.show(App.getInstance().getString(resource));
    }
}
