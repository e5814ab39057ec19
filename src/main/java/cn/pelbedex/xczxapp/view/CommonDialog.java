/*
 * A centred dialog sized to 4/5 of the screen width and 1/4 of its height, with a title, content
 * text and one or two buttons. The views are only looked up in onCreate, which Dialog runs when it
 * is first created or shown, so the text setters and setCommonType do nothing before that. Both
 * buttons go to one callback along with the current type. The dialog never dismisses itself on a
 * click; code must call disCommonDialog.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

import app.util.ScreenUtils;

import cn.pelbedex.xczxapp.listener.CommonDialogCallback;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private MyTextView tvTitle, tvContent, tvCancel, tvOk;
    private View bottomLine;
    private int width, height;
    private CommonDialogCallback dialogCallback;
    /**
     * Defaults to the two-button layout. It changes only through setCommonType and is passed to
     * the callback on every click.
     */
    private int dialogType = Type.TWO;
    private Context mContext;

    public CommonDialog(@NonNull Context context, CommonDialogCallback callback) {
        super(context, R.style.CommonDialog);
        setCanceledOnTouchOutside(false);
        mContext = context;
        dialogCallback = callback;
        // Integer maths on the screen size held by ScreenUtils: a 1080x1920 screen gives 1080*4/5
        // = 864 px wide and 1920/4 = 480 px high.
        width = ScreenUtils.screenWidth * 4 / 5;
        height = ScreenUtils.screenHeight / 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        Window dialogWindow = getWindow();
        dialogWindow.getAttributes().gravity = Gravity.CENTER;
        dialogWindow.setLayout(width, height);

        // 屏蔽返回键
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of the back key, so back
                // never cancels the dialog, while other keys return false and keep their default
                // handling; together with setCanceledOnTouchOutside(false), only code can close
                // it.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // Must come after setContentView, because findViewById searches the layout that call just
        // inflated.
        initView();
    }

    private void initView() {
        tvTitle = findViewById(R.id.dialog_common_title);
        tvContent = findViewById(R.id.dialog_common_content);
        tvCancel = findViewById(R.id.dialog_common_cancel);
        tvOk = findViewById(R.id.dialog_common_ok);
        bottomLine = findViewById(R.id.dialog_common_bottom_line);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons land here, so the callback tells them apart by the view; the second
        // argument is the dialog type, not the button.
        if (dialogCallback != null) {
            dialogCallback.onClick(v, dialogType);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the custom title view instead of the window title; null or empty text is
        // ignored, which leaves the earlier or layout text in place.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public void setContent(CharSequence content) {
        if (tvContent != null && !TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
    }

    public void setCancel(CharSequence cancel) {
        if (tvCancel != null && !TextUtils.isEmpty(cancel)) {
            tvCancel.setText(cancel);
        }
    }

    public void setOk(CharSequence ok) {
        if (tvOk != null && !TextUtils.isEmpty(ok)) {
            tvOk.setText(ok);
            // Setting the OK label also shows the dialog, but only when the text is non-empty and
            // the views already exist.
            show();
        }
    }

    public void setCommonType(int dialogType) {
        this.dialogType = dialogType;
        // The look only changes if the views exist, and initView does not reapply the type. A type
        // set before the dialog is first created still reaches the callback, but the button row
        // keeps its two-button look.
        invalidateBtn();
    }

    private void invalidateBtn() {
        // Single-button mode hides the cancel button and bottomLine and gives OK the alternate
        // background selector; the other branch restores all three.
        if (dialogType == Type.ONE) {
            if (tvCancel != null) {
                tvCancel.setVisibility(View.GONE);
            }

            if (bottomLine != null) {
                bottomLine.setVisibility(View.GONE);
            }

            if (tvOk != null) {
                tvOk.setBackgroundResource(R.drawable.common_dialog_ok_selector2);
            }

        } else {
            if (tvCancel != null) {
                tvCancel.setVisibility(View.VISIBLE);
            }

            if (bottomLine != null) {
                bottomLine.setVisibility(View.VISIBLE);
            }

            if (tvOk != null) {
                tvOk.setBackgroundResource(R.drawable.common_dialog_ok_selector);
            }

        }
    }

    public void disCommonDialog() {
        // The isShowing checks let both methods be called repeatedly without dismissing or showing
        // twice.
        if (isShowing()) {
            dismiss();
        }
    }

    public void showCommonDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public interface Type {
        /**
         * ONE is the OK-only layout, TWO the default cancel-plus-OK layout.
         */
        int ONE = 0;
        int TWO = 1;
    }
}
