/*
 * Builds a modal dialog centred on the screen and four fifths of its width, and routes its two
 * button taps to the one StorageCallBack given to the constructor.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

import app.util.ScreenUtils;

/**
 * Tells why the storage permission is asked for before the system asks. The buttons only report
 * to StorageCallBack; the callback dismisses the dialog.
 */
public class StorageDialog extends Dialog implements View.OnClickListener {
    private StorageCallBack storageCallBack;

    public StorageDialog(@NonNull Context context, StorageCallBack callBack) {
        super(context, R.style.CommonDialog);
        // Both flags are off, so neither an outside tap nor the back key can close the dialog; the
        // user can only get out through a button, so the callback always hears a choice.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        storageCallBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_storage);
        Window dialogWindow = getWindow();
        dialogWindow.getAttributes().gravity = Gravity.CENTER;
        // Multiplying before the integer divide keeps the most precision, e.g. a 1080 px screen
        // gives 1080 * 4 / 5 = 864 px; the height wraps the layout.
        dialogWindow.setLayout(ScreenUtils.screenWidth * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        MyTextView cancelView = findViewById(R.id.dialog_storage_cancel);
        MyTextView applyView = findViewById(R.id.dialog_storage_apply);
        cancelView.setOnClickListener(this);
        applyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no callback a tap does nothing, and the dialog stays up because it can't be
        // cancelled.
        if (storageCallBack == null) {
            return;
        }
        // Any view other than the apply button, which here is only the cancel button, counts as
        // cancel.
        if (v.getId() == R.id.dialog_storage_apply) {
            storageCallBack.apply();
        } else {
            storageCallBack.cancel();
        }
    }

    public interface StorageCallBack {
        void apply();

        void cancel();
    }
}
