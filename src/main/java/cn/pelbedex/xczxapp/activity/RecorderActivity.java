/*
 * Records a video by starting the camera app's capture into a new MediaStore video entry. onCreate
 * creates the entry and launches the camera only on a fresh start, and onSaveInstanceState keeps
 * the entry's Uri across recreation. onActivityResult turns the Uri into a file path and returns
 * the file only when it is non-empty. In every other case the entry is deleted, so no blank video
 * stays behind.
 */
package cn.pelbedex.xczxapp.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;

/**
 * Records a video for a publish screen with the device's camera app, at most "timecount" seconds
 * (extra, 0 = no limit), and hands the file back as the "file" extra (a File) with RESULT_OK.
 */
public class RecorderActivity extends AppCompatActivity {

    private static final int REQUEST_VIDEO = 1;
    /**
     * The Uri the camera app writes into. It is saved and restored so the result can still be
     * resolved if the activity is recreated while the camera runs.
     */
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the capture has already been started, so starting again would insert a
        // second entry and open the camera twice.
        if (savedInstanceState != null) {
            output = savedInstanceState.getParcelable("output");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "VID_" + System.currentTimeMillis() + ".mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        output = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        int seconds = getIntent().getIntExtra("timecount", 0);
        if (seconds > 0) {
            // For example, timecount 15 caps the clip at 15 seconds, while 0 or a negative value
            // adds no limit.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, seconds);
        }
        if (output == null || intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            if (output != null) {
                // The entry was inserted before the camera check, so it is deleted here to leave
                // no empty video.
                getContentResolver().delete(output, null, null);
            }
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("output", output);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK) {
            // The DATA column gives the file path behind the entry. try-with-resources closes the
            // cursor.
            try (Cursor c = getContentResolver().query(output, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
        }
        // A zero-length file counts as no recording and is deleted like a cancel.
        if (path != null && new File(path).length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("file", new File(path)));
        } else if (output != null) {
            getContentResolver().delete(output, null, null);
        }
        finish();
    }
}
