package cn.pelbedex.xczxapp.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.DialogClickListener;

/**
 * A question with a title, a message and OK / cancel. A tap on either button goes to the listener
 * with the button and the code the dialog was last shown for; the listener closes the dialog.
 */
public class TipDialog extends Dialog implements View.OnClickListener {

    private final DialogClickListener listener;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView okView;
    private final TextView cancelView;
    private int code;

    public TipDialog(Context context, DialogClickListener listener) {
        super(context, R.style.CommonDialog);
        this.listener = listener;
        setContentView(R.layout.dialog_tip);
        setCanceledOnTouchOutside(false);
        titleView = findViewById(R.id.dialog_tip_title);
        messageView = findViewById(R.id.dialog_tip_msg);
        okView = findViewById(R.id.dialog_tip_ok);
        cancelView = findViewById(R.id.dialog_tip_cancel);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onDialogClick(view, code);
        }
    }

    public void showTip() {
        show();
    }

    public void showDialog() {
        show();
    }

    public void dismissTip() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }

    /** The number handed to the listener with the next tap. */
    public void setCode(int code) {
        this.code = code;
    }

    /** setCode under the publish screens' names. */
    public void setType(int type) {
        setCode(type);
    }

    /** Shows the dialog for the given code. */
    public void showWithTag(int tag) {
        setCode(tag);
        show();
    }

    public void show(int code) {
        showWithTag(code);
    }

    public void open() {
        show();
    }

    public void close() {
        dismiss();
    }

    /** Back to a blank question before the dialog is reused: no title, message or code, the usual buttons. */
    public void reset() {
        code = 0;
        titleView.setText("");
        messageView.setText("");
        okView.setText("确定");
        cancelView.setText("取消");
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setContent(CharSequence content) {
        setMessage(content);
    }

    /** The message's text size in sp. */
    public void setContentSize(int sp) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setOkText(CharSequence text) {
        okView.setText(text);
    }

    public void setCancelText(CharSequence text) {
        cancelView.setText(text);
    }
}
