/*
 * Wraps an HTTP callback so that a loading dialog appears when a request starts and is dismissed
 * when it ends, while subclasses still handle the result. Progress and cancel events are ignored
 * here. The dialog is dropped on each end, so the next start builds a new one.
 */
package cn.pelbedex.lhl.http;

import android.content.Context;

import com.yanzhenjie.loading.dialog.LoadingDialog;

import cn.pelbedex.xczxapp.callback.HttpCallback;

import okhttp3.Call;

public abstract class LoadCallBack<T> extends HttpCallback<T> {
    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * Defaults to true, so the one-argument constructor always shows the dialog.
     */
    private boolean showDialog = true;

    public LoadCallBack(Context context) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
    }

    public LoadCallBack(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
        // When false, no dialog is built, and onStart and onEnd skip it too, so setMsg never has
        // an effect.
        if (showDialog){
            loadingDialog = new LoadingDialog(context);
        }
    }
    @Override
    public void onProgress(long writeByte, long totalByte) {

    }

    @Override
    public void onCancel(Call call) {

    }

    @Override
    public void onStart() {
        if (showDialog) {
            showDialog();

        }
    }

    @Override
    public void onEnd() {
        if (showDialog) {
            hideDialog();
        }
    }

    // 关闭dialog
    private void hideDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Done in finally so the reference is cleared even if dismiss throws, forcing
            // showDialog to create a fresh dialog.
            loadingDialog = null;
        }


    }

    // 显示dialog
    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Only takes effect while a dialog exists; after onEnd clears it, the title is silently
     * ignored.
     */
    public void setMsg(String msg) {
        if (loadingDialog != null) {
            loadingDialog.setTitle(msg);
        }
    }

    public void setMsg(int res) {
        if (loadingDialog != null) {
            loadingDialog.setTitle(context.getString(res));
        }
    }
}
