/*
 * Runs the recorder that the audio post opens, with a backing track served by the stub server. The
 * track's bytes are stored as an upload, and the recorder is started with their URL and a
 * timecount of 60. The test waits until the file saved under the SD path's XCZX folder matches
 * those bytes. Then it taps start twice to record briefly, taps OK, and checks the file named in
 * the result intent and the result code.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.State;
import stubserver.StubServer;

/** The recorder that the audio post opens: it fetches the backing music and records over it. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void theBackingMusicIsDownloadedAndTheRecordingIsAnMp3() throws Exception {
        // Seven bytes; the download check compares the saved file's length with this.
        byte[] music = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44, 1, 2, 3};
        // The upload id the server assigns goes into the URL's uploadileid parameter.
        int id = StubServer.state().addUpload(new State.Upload("audio/mpeg", music));
        // A fresh file name each run means a file left by an earlier run cannot satisfy the length
        // check.
        String name = "song" + System.nanoTime() + ".mp3";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioRecorderActivity.class)
                .putExtra("mp3Url", "http://cms-api.example/apc/server/appfileupload.php/" + name + "?uploadileid=" + id)
                .putExtra("timecount", 60);
        // The recorder saves the music under the XCZX folder of the SD path, using the name taken
        // from the URL.
        File downloaded = new File(Utils.getSDPath() + "/XCZX/" + name);
        // The device's player knows the file as a 60 s track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioRecorderActivity activity = Robolectric.buildActivity(AudioRecorderActivity.class, intent).setup().get();
        // The back button shows its arrow.
        assertNotNull(((ImageView) activity.findViewById(R.id.activity_audio_recorder_back)).getDrawable());
        // The download is polled until the file reaches the full seven bytes, and then its content
        // is compared.
        RoboSupport.waitFor("the music", () -> downloaded.length() == music.length);
        assertArrayEquals(music, Files.readAllBytes(downloaded.toPath()));

        // A recording, stopped and taken: an MP3 file (MPEG-1 layer III frames) goes back as audioFile.
        RoboSupport.click(activity, activity.findViewById(R.id.activity_audio_recorder_start_layout));
        // Lets some real time pass between the start tap and the stop tap.
        Thread.sleep(300);
        RoboSupport.click(activity, activity.findViewById(R.id.activity_audio_recorder_start_layout));
        // After the second tap the start label reads "点击开始" again, which shows that recording
        // stopped.
        assertEquals("点击开始", ((TextView) activity.findViewById(R.id.activity_audio_recorder_start_text)).getText().toString());
        RoboSupport.click(activity, activity.findViewById(R.id.activity_audio_recorder_ok_layout));
        Intent result = shadowOf(activity).getResultIntent();
        File recorded = new File(result.getStringExtra("audioFile"));
        // The file can still be growing after the result is set, so the test polls its length
        // before reading it.
        RoboSupport.waitFor("the MP3", () -> recorded.length() > 417);
        byte[] head = Files.readAllBytes(recorded.toPath());
        // The first two bytes must be 0xFF and 0xFB, and the result code must be RESULT_OK.
        assertEquals(0xFF, head[0] & 0xFF);
        assertEquals(0xFB, head[1] & 0xFF);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
