package cn.pelbedex.xczxapp.zxing.android;

import android.view.View;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xczxapp.R;

/**
 * Scan screen opened from MyFragment and from pages (JsBridge openQR with "openType" 1, openOCR
 * with "openType" 2 and an "ocrEntity"). For now it only shows the toolbar with the title of the
 * requested mode; the camera scanner is not built yet.
 */
public class CaptureActivity extends BaseActivity {
    public static final int TYPE_QR = 1;
    public static final int TYPE_OCR = 2;

    public int openType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void initViews() {
        super.initViews();
        openType = getIntent().getIntExtra("openType", TYPE_QR);
        initToolbar();
        toolbarTitle.setText(openType == TYPE_OCR ? "识别" : "扫一扫");
        toolbarRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onToolbarClick(View view) {
        super.onToolbarClick(view);
        if (view.getId() == R.id.common_toolbar_left) {
            finish();
        }
    }
}
