/*
 * One test for a new audio post. openPage uploadPage with Type 18 must start
 * CommonAudioRecorderActivity. Its record area starts AudioRecorderActivity for a result, which
 * the test answers with the path of a small temp mp3. After a title is set and the post is sent,
 * the newest form in the stub must carry that title and class 34. Its first big file must hold
 * exactly the mp3's bytes.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.StubServer;

/** An audio post, opened as the page's openPage uploadPage opens it for Type 18, with a recording. */
@RunWith(RobolectricTestRunner.class)
public class CommonAudioRecorderActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void theRecordingIsUploadedAndThePostSent() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new JavaScriptObject(page, null).openPage("{\"name\":\"uploadPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("我来读") + "\",\"contAction\":\"http://cms-api.example/view/?act=api&m=create\","
                + "\"fileAction\":\"http://cms-api.example/apc/server/appfileupload.php\",\"successmsg\":\"已提交\","
                + "\"errorssmsg\":\"提交失败\",\"Type\":\"18\",\"musicsrc\":\"\",\"musicandlic\":\"\","
                + "\"class\":[{\"Title\":\"朗读\",\"ID\":\"34\",\"PID\":\"9\",\"AID\":\"1\"}]}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonAudioRecorderActivity.class.getName(), intent.getComponent().getClassName());
        CommonAudioRecorderActivity activity = Robolectric.buildActivity(CommonAudioRecorderActivity.class, intent).setup().get();
        RoboSupport.click(activity, activity.findViewById(R.id.activity_common_audio_recorder_layout));
        // The recorder is started for a result and never run; the test answers it below.
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AudioRecorderActivity.class.getName(), record.getComponent().getClassName());
        File mp3 = File.createTempFile("rec", ".mp3");
        // Only a later byte-for-byte comparison uses the file, so a few bytes are enough.
        Files.write(mp3.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x50, 0x00});
        // The recorder's answer carries the path as a String under "audioFile".
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("audioFile", mp3.getPath()));
        ((EditText) activity.findViewById(R.id.activity_common_audio_recorder_title)).setText("春晓");

        // Counting forms first lets the wait detect the new one, whatever earlier tests left
        // behind.
        int before = StubServer.state().forms.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        // The form with the highest key is taken as the one just created.
        JsonObject form = StubServer.state().forms.get(Collections.max(StubServer.state().forms.keySet()));
        assertEquals("春晓", form.get("f_MainTitle").getAsString());
        // 34 is the ID of the only class in the page data.
        assertEquals("34", form.get("C").getAsString());
        int fileId = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt();
        // The upload holds the file's exact bytes, so the recording is sent unchanged.
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), StubServer.state().uploads.get(fileId).bytes);
    }
}
