/*
 * A modal two-button prompt. The constructors store the texts, listener and optional message
 * gravity and size the window to 4/5 of screen width by 1/4 of screen height; onCreate then
 * inflates the layout, centers the window and applies the stored values. Either button dismisses
 * the dialog and reports to the UploadListener: cancel with 5005, OK with the type set through
 * setValues (0 by default). Touching outside does not close it.
 */
package cn.pelbedex.xczxapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.UploadListener;
import cn.pelbedex.xczxapp.utils.Utils;

public class TipDialog extends Dialog implements View.OnClickListener {
    private TextView tvMsg, tvCancel, tvOk;
    private UploadListener listener = null;
    private Context mContext;
    private int width = 0;
    private int height = 0;
    private int type = 0;
    private String ok, cancel, msg;
    /**
     * -1 keeps the layout's gravity for the message; any other value is applied to tvMsg.
     */
    private int gravity = -1;

    public TipDialog(Context context, UploadListener listener, int gravity, String msg, String cancel, String ok) {
        super(context, R.style.tip_dialog);
        this.setCanceledOnTouchOutside(false);
        this.mContext = context;
        this.listener = listener;
        this.gravity = gravity;
        this.msg = msg;
        this.cancel = cancel;
        this.ok = ok;
        // Example: a 1080×1920 px screen gives an 864×480 px window.
        width = (Utils.getScreenWidth(mContext) * 4) / 5;
        height = Utils.getScreenHeight(mContext) / 4;
    }

    /**
     * Leaves ok, cancel and gravity unset, so the buttons keep the layout's texts and the message
     * keeps its gravity.
     */
    public TipDialog(@NonNull Context context, UploadListener listener, String msg) {
        super(context, R.style.tip_dialog);
        this.setCanceledOnTouchOutside(false);
        this.mContext = context;
        this.listener = listener;
        this.msg = msg;
        width = (Utils.getScreenWidth(mContext) * 4) / 5;
        height = Utils.getScreenHeight(mContext) / 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dialog_tip);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.setLayout(width, height);
        initView();
    }

    private void initView() {
        tvMsg = (TextView) findViewById(R.id.dialog_tip_msg);
        tvCancel = (TextView) findViewById(R.id.dialog_tip_cancel);
        tvOk = (TextView) findViewById(R.id.dialog_tip_ok);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        if (gravity > -1) {
            tvMsg.setGravity(gravity);
        }
        // Null or empty strings keep the layout's default text.
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }
        if (!TextUtils.isEmpty(cancel)) {
            tvCancel.setText(cancel);
        }
        if (!TextUtils.isEmpty(ok)) {
            tvOk.setText(ok);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_tip_cancel:
                dismiss();
                if (listener != null) {
                    listener.uploadResult(5005);
                }
                break;
            case R.id.dialog_tip_ok:
                dismiss();
                if (listener != null) {
                    listener.uploadResult(type);
                }
                break;
        }
    }

    /**
     * type is what OK reports; the text is applied only after onCreate has found tvMsg, and the
     * msg field is not updated, so before the first show only type takes effect.
     */
    public void setValues(int type, String msg) {
        this.type = type;
        if (tvMsg != null) {
            tvMsg.setText(msg);
        }
    }
}
