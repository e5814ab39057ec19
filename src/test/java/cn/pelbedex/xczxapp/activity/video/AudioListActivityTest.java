/*
 * Tests the audio picker against a fake media store: DeviceMedia, registered under MediaStore's
 * authority, answers with two rows, one for a real temporary MP3 and one for a path never created.
 * Only one row is listed, so the entry whose file is missing is dropped; the test checks that
 * row's name and formatted duration, taps it, and expects RESULT_OK with the file's path in the
 * "audioFile" extra.
 */
package cn.pelbedex.xczxapp.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;

/** The device's MP3 files, listed by the intent that the circle post's "choose an audio file" sends, and the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {

    /** The device's media store: one MP3 on the storage and one entry whose file is gone. */
    public static class DeviceMedia extends RoboSupport.QueryOnlyProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the path before
         * registering it.
         */
        static String mp3;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI, projection, selection and order: every query gets the same two rows
            // in these columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.IS_MUSIC, MediaStore.Images.Media.DATE_MODIFIED});
            cursor.addRow(new Object[]{1, "歌", "", "", 0, 65000, 4, mp3, 1, 1700000000});
            // Same path plus a suffix, a file that is never written, so only its existence tells
            // the rows apart.
            cursor.addRow(new Object[]{2, "旧", "", "", 0, 1000, 4, mp3 + ".gone.mp3", 1, 1700000000});
            return cursor;
        }
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void theTappedMp3GoesBackAsTheAudioFile() throws Exception {
        // A real file, so the existence check on the first row passes.
        File mp3 = File.createTempFile("song", ".mp3");
        Files.write(mp3.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x50, 0x00});
        DeviceMedia.mp3 = mp3.getPath();
        // Registered only after mp3 is set, since the cursor reads it on each query.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioListActivity.class)).setup().get();
        RecyclerView files = list.findViewById(R.id.activity_choose_video_recyclerView);
        // Exactly one child: the row whose file is gone is left out of the list.
        RoboSupport.waitForAnimated("the list", () -> files.getChildCount() == 1);
        // The row shows the file's name, not the TITLE column.
        assertEquals(mp3.getName(), ((TextView) files.getChildAt(0).findViewById(R.id.audio_adapter_item_name)).getText().toString());
        // 65000 ms is 65 s, shown as 1 minute 5 seconds with two-digit fields.
        assertEquals("01分05秒", ((TextView) files.getChildAt(0).findViewById(R.id.audio_adapter_item_duration)).getText().toString());
        RoboSupport.click(list, files.getChildAt(0));
        // Tapping the row sets the result instead of opening anything.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(mp3.getPath(), shadowOf(list).getResultIntent().getStringExtra("audioFile"));
    }
}
