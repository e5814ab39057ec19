package cn.pelbedex.xczxapp.activity.ocr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Plain stand-in for the G2 drawer's "AI" text recognition screen (HomeGridAdapter): recognising text
 * needs the camera and an OCR service, which this build does not have; the screen says so.
 */
public class OcrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("AI识别");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("此版本不支持文字识别");
        setContentView(text);
    }
}
