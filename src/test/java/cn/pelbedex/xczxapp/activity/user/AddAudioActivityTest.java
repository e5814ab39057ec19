/*
 * Drives the audio post through AddAudioActivity and EditAudioActivity, both opened from page(),
 * which builds the OpenPageData extra from JSON. record() feeds the recorder a generated tone
 * through ShadowAudioRecord, runs RecordAudioActivity through start, stop and OK, and hands its
 * result back to the calling screen, so both screens receive an MP3 the same way. The test checks
 * the stored form and uploads in StubServer's state, opens the edit on the same post id, and
 * checks that the saved post holds the new recording. tearDown clears the audio source so the
 * generator does not outlive the test.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.ShadowCheckCode;
import cn.pelbedex.xczxapp.bean.OpenPageData;
import stubserver.StubServer;

/**
 * The G2 audio post, behind the device check: a recording made with RecordAudioActivity (an MP3 from
 * the microphone's samples) and a cover, uploaded (appfileupload) and posted (m=create); the edit loads
 * the post and its recording and saves a new title and recording with the cover (editfileupload, m=modify).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCheckCode.class)
public class AddAudioActivityTest {

    /**
     * The create and modify calls, and the edit's view call, are all built from this prefix.
     */
    private static final String API = "http://cms-api.example/view/?act=api&m=";

    @Before
    public void setUp() {
        AddSTActivityTest.signedIn();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        RoboSupport.resetSingletons();
    }

    /** The page data that a web page hands the audio screens (type 18, one type to post in). */
    private static Intent page(Class<? extends Activity> screen, String extra) {
        // An empty extra means a new post with m=create. Any other extra, such as the edit's id
        // and URLs, switches the call to m=modify and is spliced in before the closing brace, so
        // it has to start with a comma.
        String json = "{\"pageTitle\":\"我来读\",\"Type\":18,\"contAction\":\"" + API + (extra.isEmpty() ? "create" : "modify")
                + "\",\"fileAction\":\"http://cms-api.example/apc/server/appfileupload.php\",\"successmsg\":\"已提交\","
                + "\"errorssmsg\":\"提交失败\",\"class\":[{\"Title\":\"朗读\",\"ID\":34,\"PID\":9,\"AID\":1}]" + extra + "}";
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", new Gson().fromJson(json, OpenPageData.class));
    }

    /** Records about a second of a 440 Hz tone through RecordAudioActivity, counting the samples heard; gives the MP3. */
    private static File record(Activity screen, AtomicInteger heard) {
        // The microphone hears the tone in real time, on the recorder's thread.
        AtomicReference<Thread> recorderThread = new AtomicReference<>();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The reading thread is kept so the test can later wait for it to end.
                recorderThread.set(Thread.currentThread());
                // Parking size / 44100 seconds per read keeps reads at real-time pace; a
                // 1024-sample buffer takes about 23.2 ms.
                LockSupport.parkNanos(size * 1000000000L / 44100);
                for (int i = 0; i < size; i++) {
                    // Using the running total heard.get() + i as the sample index keeps the sine
                    // continuous across buffers. The amplitude of 8000 stays well inside the short
                    // range.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (heard.get() + i) / 44100));
                }
                heard.addAndGet(size);
                return size;
            }
        });
        // Recording and storage permissions are granted up front, so no permission prompt
        // interrupts the flow.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RoboSupport.click(screen, screen.findViewById(R.id.activity_add_record_layout));
        // The recorder is opened for a result, and the same intent is needed later to route that
        // result back.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class, open).setup().get();
        // The start layout toggles. The first tap starts recording; the second, after 44100
        // samples (one second), stops it.
        RoboSupport.click(recorder, recorder.findViewById(R.id.activity_audio_recorder_start_layout));
        RoboSupport.waitFor("a second", () -> heard.get() >= 44100);
        RoboSupport.click(recorder, recorder.findViewById(R.id.activity_audio_recorder_start_layout));
        RoboSupport.click(recorder, recorder.findViewById(R.id.activity_audio_recorder_ok_layout));
        // Waiting for the recorder thread to end puts the encoder's last frames into the file
        // before it is read.
        RoboSupport.waitFor("the encoder's last frames", () -> !recorderThread.get().isAlive());
        // receiveResult delivers the recorder's result code and intent to the calling screen.
        shadowOf(screen).receiveResult(open, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        return new File(shadowOf(recorder).getResultIntent().getStringExtra("audioFile"));
    }

    @Test
    public void aRecordingIsPostedAndItsEditSavesANewTitle() throws Exception {
        AddAudioActivity add = Robolectric.buildActivity(AddAudioActivity.class, page(AddAudioActivity.class, "")).setup().get();
        AtomicInteger heard = new AtomicInteger();
        File mp3 = record(add, heard);
        assertEquals("已录制", ((TextView) add.findViewById(R.id.activity_add_record_select)).getText().toString());
        // The MP3 holds what the microphone heard (LAME adds less than a tenth of a second).
        double seconds = Double.parseDouble(RoboSupport.probe(mp3));
        // Worked: if 45056 samples were heard (1.0217 s), the MP3 must last at least that long and
        // less than 1.1217 s.
        assertTrue(seconds + " s for " + heard.get(), seconds - heard.get() / 44100.0 >= 0 && seconds - heard.get() / 44100.0 < 0.1);
        RoboSupport.click(add, add.findViewById(R.id.activity_add_cover_layout));
        // Entry 1 of the picture sheet is answered with a file, which becomes the cover.
        File cover = AddSTActivityTest.answerPick(add, AddSTActivityTest.sheetEntry(add, 1));

        // No title: refused, nothing is sent.
        int before = StubServer.state().forms.size();
        // With the title still empty, the tap only shows the toast.
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.activity_add_title)).setText("春晓");
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        // Exactly one form is added, which shows the earlier refused tap sent nothing.
        assertEquals(before + 1, StubServer.state().forms.size());
        int id = Collections.max(StubServer.state().forms.keySet());
        JsonObject form = StubServer.state().forms.get(id);
        assertEquals("春晓", form.get("f_MainTitle").getAsString());
        // C carries the class ID 34 from the page data.
        assertEquals("34", form.get("C").getAsString());
        JsonObject file = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject();
        // The recording's upload bytes match the MP3 exactly, and its thumb refers to the cover's
        // upload.
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), StubServer.state().uploads.get(file.get("ID").getAsInt()).bytes);
        assertArrayEquals(Files.readAllBytes(cover.toPath()), StubServer.state().uploads.get(file.get("thumb").getAsInt()).bytes);

        // The edit's extras point the view and file-list URLs at the post just made.
        EditAudioActivity edit = Robolectric.buildActivity(EditAudioActivity.class, page(EditAudioActivity.class,
                ",\"ID\":\"" + id + "\",\"viewAction\":\"" + API + "view&ID=" + id + "\",\"fileList\":\"http://cms-api.example/"
                        + "default.php?mod=document_news&a=async_list_bigatta&document_news_id=" + id + "\"")).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_title);
        // All three must hold before the test changes anything: the title, the recorded label, and
        // the cover bitmap, which is read by reflection.
        RoboSupport.waitFor("the stored post and its cover", () -> "春晓".equals(title.getText().toString())
                && "已录制".equals(((TextView) edit.findViewById(R.id.activity_add_record_select)).getText().toString())
                && ReflectionHelpers.getField(edit, "thumbBitmap") != null);
        // A new title and a new recording: the recording joins the post (appfileupload with its id), gets the cover, and is saved.
        title.setText("静夜思");
        // A fresh counter keeps the new recording's timing separate from the first.
        File again = record(edit, new AtomicInteger());
        RoboSupport.click(edit, edit.findViewById(R.id.common_toolbar_right));
        RoboSupport.waitFor("the saved post", () -> "静夜思".equals(form.get("f_MainTitle").getAsString()));
        JsonObject saved = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject();
        // The first bigfiles entry now refers to the new recording's bytes, and it still has a
        // thumb.
        assertArrayEquals(Files.readAllBytes(again.toPath()), StubServer.state().uploads.get(saved.get("ID").getAsInt()).bytes);
        assertTrue(saved.has("thumb"));
    }
}
