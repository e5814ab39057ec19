// Stand-in for yzq zxinglibrary's CaptureActivity (not served): the camera QR scanner. This host has no
// camera, so the screen says so and closes with RESULT_CANCELED, as the library does when the camera
// cannot be opened.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.yzq.zxinglibrary.bean.ZxingConfig;

public class CaptureActivity extends Activity {

    /** The options the caller passed (extra "zxingConfig"), null when none. */
    ZxingConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("相机不可用，无法扫码");
        setContentView(message);
        setResult(RESULT_CANCELED);
        finish();
    }
}
