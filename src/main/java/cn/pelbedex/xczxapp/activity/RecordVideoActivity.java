/*
 * Records a video clip for a caller that waits for a result. The record button starts
 * MovieRecorderView and a one-second timer. A second press, or the timer reaching the progress
 * bar's max, stops the recording and returns the file. Camera setup in resetData runs only once
 * the permission check allows it, either at once or after the runtime request with code 6 is
 * granted. The click handler, the timer and resetData share isFinish and currentTime, and
 * onDestroy stops the recorder and timer however the screen is left.
 */
package cn.pelbedex.xczxapp.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.MovieRecorderView;
import cn.pelbedex.xczxapp.widget.MyToast;

import java.io.IOException;

public class RecordVideoActivity extends BaseAppCompatActivity {

    private MovieRecorderView recorderView;
    private ProgressBar progressBar;
    private LinearLayout layoutBottom;
    private Button btnRecord;
    private TextView tvBack;
    /**
     * Seconds recorded so far; it is also the progress bar value, and resetData sets it back to 0.
     */
    private int currentTime = 0;
    /**
     * True while no recording is running; it decides whether the record button starts or finishes
     * a clip.
     */
    private boolean isFinish = true;
    /**
     * Created along with the activity, so timer ticks run on the thread that built it.
     */
    private Handler handler = new Handler();
    // Counts the recorded seconds on progressBar; its max ends the recording.
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            currentTime++;
            progressBar.setProgress(currentTime);
            if (currentTime >= progressBar.getMax()) {
                finishRecord();
            } else {
                // Reposts itself so ticks keep coming once a second until the max; with a max of
                // 10, the tenth tick calls finishRecord instead.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        initView();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.activity_record_back);
        recorderView = (MovieRecorderView) findViewById(R.id.activity_record_view);
        progressBar = (ProgressBar) findViewById(R.id.activity_record_progress);
        layoutBottom = (LinearLayout) findViewById(R.id.activity_record_bottom);
        btnRecord = (Button) findViewById(R.id.activity_record_start);
        // The timecount extra sets the recording limit in seconds; without it the bar keeps the
        // max it already had.
        progressBar.setMax(getIntent().getIntExtra("timecount", progressBar.getMax()));
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinish) {
                    try {
                        recorderView.record();
                        // Set only after record() returns, so an IOException leaves the button in
                        // start mode with no timer posted.
                        isFinish = false;
                        // The first tick comes after one second, so progress 1 means one full
                        // second recorded.
                        handler.postDelayed(timer, 1000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    finishRecord();
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs last, after both listeners are set, because it may initialise the camera right
        // away.
        checkPermission();

    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {// 如果 API level 是大于等于 23(Android 6.0) 时
            // Camera setup runs now only when both Utils.checkPermission calls return false; any
            // other result asks for both permissions.
            if (!Utils.checkPermission(this, "android.permission.CAMERA")
                    && !Utils.checkPermission(this, "android.permission.RECORD_AUDIO")) {
                resetData();
            } else {
                // 如果没有授予该权限，就去提示用户请求
                String[] mPermissionList = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
                // Request code 6 is matched in onRequestPermissionsResult, which calls resetData
                // when both permissions are granted.
                ActivityCompat.requestPermissions(this, mPermissionList, 6);
            }
        } else {
            resetData();
        }
    }

    private void resetData() {
        // Deletes any earlier clip before the recorder restarts, so a reset leaves no old file
        // behind.
        if (recorderView.getRecordFile() != null) {
            recorderView.getRecordFile().delete();
        }
        recorderView.stop();
        isFinish = true;
        currentTime = 0;
        progressBar.setProgress(0);
        try {
            // A camera init failure is only printed; the activity stays open.
            recorderView.initCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Stops the recording and hands its file back to the caller as the file extra. */
    private void finishRecord() {
        // Removing the timer first keeps a pending tick from calling finishRecord a second time
        // after the stop.
        handler.removeCallbacks(timer);
        recorderView.stop();
        setResult(RESULT_OK, new Intent().putExtra("file", recorderView.getRecordFile()));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 6:
                // grantResults[0] is CAMERA and grantResults[1] is RECORD_AUDIO, in request order; a
                // missing result counts as denied.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    resetData();
                } else {
                    MyToast.show(RecordVideoActivity.this, "权限被禁止，无法录制视频");
                }
                break;
            default:
                // Other request codes go to the base class handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /** Leaving the screen by any way ends a running recording and its timer. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timer);
        recorderView.stop();
        super.onDestroy();
    }
}
