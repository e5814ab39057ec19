/*
 * Shows the user agreement and privacy terms in a centred, fixed-size dialog that holds a web view
 * and has a cancel and an OK button. The size is worked out from the screen in the constructor.
 * The views are only found and wired in onCreate, which runs when the dialog is first shown.
 * Button taps go to a DialogClickListener when one was given; otherwise cancel finishes the host
 * activity and OK calls the AgreementCallBack set through setAgreementCallBack.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

import cn.pelbedex.xczxapp.listener.ClickListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;

import app.util.ScreenUtils;

/**
 * Describe:用户协议隐私条款Dialog
 */

public class AgreementDialog extends Dialog {
    private int width, height;
    private NestedScrollWebView webView;
    private MyTextView tvCancel, tvOk;
    private Activity mActivity;
    private AgreementCallBack callBack;
    private DialogClickListener clickListener;

    public AgreementDialog(@NonNull Activity activity) {
        super(activity, R.style.CommonDialog);
        setCanceledOnTouchOutside(false);
        mActivity = activity;
        // Taller screens get a smaller share: a 2340 px screen gives 936 px (40%), while exactly
        // 1920 px falls to the else branch and gives 960 px (50%).
        if (ScreenUtils.screenHeight > 1920) {
            height = (int) (ScreenUtils.screenHeight * 0.4F);
        } else {
            height = (int) (ScreenUtils.screenHeight * 0.5F);
        }
        width = (int) (ScreenUtils.screenWidth * 0.8F);
    }

    /** The G2 splash's form: both buttons go to the listener, which decides what each does. */
    public AgreementDialog(@NonNull Activity activity, DialogClickListener listener) {
        this(activity);
        clickListener = listener;
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setLayout(width, height);
        // 屏蔽返回键
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it on both press and release. Together
                // with the disabled outside touch, this means the dialog cannot be backed out of;
                // all other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // initView must follow setContentView, since findViewById searches the layout set there.
        initView();
    }

    private void initView() {
        webView = findViewById(R.id.dialog_agreement_content);
        tvCancel = findViewById(R.id.dialog_agreement_cancel);
        tvOk = findViewById(R.id.dialog_agreement_ok);
        tvCancel.setOnClickListener(new MyOnClickListener());
        tvOk.setOnClickListener(new MyOnClickListener());
        webView.setBlank(true);
        webView.setProgressEnable(false);
        webView.setShareFlag(-1);
        webView.load("https://u.portal.example/agreement/");
    }

    public void setAgreementCallBack(AgreementCallBack callBack) {
        this.callBack = callBack;
    }

    public class MyOnClickListener extends ClickListener {
        private MyOnClickListener() {}

        @Override
        public void click(View view) {
            // When a listener is present it takes every tap and always gets 0 as the second
            // argument, so it must tell the buttons apart by the view; the default handling below
            // is skipped.
            if (clickListener != null) {
                clickListener.onDialogClick(view, 0);
                return;
            }
            switch (view.getId()) {
                case R.id.dialog_agreement_cancel:
                    CustomToast.INSTANCE.show("同意《用户协议》和《隐私条款》才能体验");
                    // Cancelling is treated as refusal: after the toast the host activity itself
                    // is finished.
                    mActivity.finish();
                    break;
                case R.id.dialog_agreement_ok:
                    if (callBack != null) {
                        callBack.use();
                    }
                    break;
            }
        }
    }

    public interface AgreementCallBack {
        void use();
    }
}
