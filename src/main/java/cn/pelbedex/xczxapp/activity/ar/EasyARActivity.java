package cn.pelbedex.xczxapp.activity.ar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Plain stand-in for the AR screen (JavaScriptObject.openAR): AR scanning needs the EasyAR engine
 * and a camera service, which this build does not have; the screen says so.
 */
public class EasyARActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("AR");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("此版本不支持AR扫描");
        setContentView(text);
    }
}
