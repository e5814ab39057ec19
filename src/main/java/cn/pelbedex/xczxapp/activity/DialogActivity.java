package cn.pelbedex.xczxapp.activity;

import android.view.View;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

/**
 * Alert that a web page raises through JsBridge.showMsgNotice: a dialog-styled screen with the
 * "msg" extra and one button that closes it.
 */
public class DialogActivity extends BaseActivity {
    public MyTextView msgView;
    public MyTextView okButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dialog;
    }

    /**
     * A dialog window has no status bar of its own to style.
     */
    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void initViews() {
        super.initViews();
        setFinishOnTouchOutside(false);
        msgView = findViewById(R.id.activity_dialog_msg);
        okButton = findViewById(R.id.activity_dialog_ok);
        msgView.setText(getIntent().getStringExtra("msg"));
        okButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() == R.id.activity_dialog_ok) {
            finish();
        }
    }
}
