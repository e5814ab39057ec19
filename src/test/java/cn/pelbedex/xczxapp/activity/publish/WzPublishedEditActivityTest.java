/*
 * Tests editing a stored appeal. edit fills the given JsonObject with a full appeal, stores it
 * through addForm, and opens WzPublishedEditActivity with an ids extra built from the same P, A
 * and C values plus the new id. The tests then save through the toolbar and watch that object,
 * which the save updates in place, for the new title or an added video.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import stubserver.StubServer;

/** Editing a stored appeal, opened as the my-published page's edit (sourceFlag wz) opens it, with ids P_A_C_ID. */
@RunWith(RobolectricTestRunner.class)
public class WzPublishedEditActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** The stored appeal, opened for editing with the page's type (12 pictures, 16 video) once it has loaded. */
    private static WzPublishedEditActivity edit(JsonObject form, int type) {
        // Each pair is a field name and its stored value. P, A and C here equal the first three
        // parts of the ids extra built below.
        String[][] fields = {{"f_MainTitle", "旧诉求"}, {"f_HtmlCont", "旧内容"}, {"f_TrueName", "张三"},
                {"f_Phone", "13800000000"}, {"f_Address", "中山路"}, {"f_Int1", "10002"}, {"P", "9"}, {"A", "1"}, {"C", "32"}};
        for (String[] f : fields) {
            form.addProperty(f[0], f[1]);
        }
        // An empty bigfiles array lets the video test wait for its size to reach 1.
        form.add("bigfiles", new JsonArray());
        int id = StubServer.state().addForm(form);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WzPublishedEditActivity.class)
                .putExtra("ids", "9_1_32_" + id).putExtra("type", type);
        WzPublishedEditActivity activity = Robolectric.buildActivity(WzPublishedEditActivity.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.activity_wz_published_title);
        // The wait keeps the test from typing before the stored values are shown.
        RoboSupport.waitFor("the stored appeal", () -> "旧诉求".equals(title.getText().toString()));
        return activity;
    }

    @Test
    public void theStoredAppealLoadsAndIsSaved() {
        JsonObject form = new JsonObject();
        WzPublishedEditActivity activity = edit(form, 12);
        EditText title = activity.findViewById(R.id.activity_wz_published_title);
        title.setText("新诉求");
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the saved appeal", () -> "新诉求".equals(form.get("f_MainTitle").getAsString()));
        // Fields the test did not touch, such as the name, come back unchanged in the save.
        assertEquals("张三", form.get("f_TrueName").getAsString());
    }

    @Test
    public void aVideoAddedInTheEditIsSentAsFfmpegsOutput() throws Exception {
        JsonObject form = new JsonObject();
        WzPublishedEditActivity activity = edit(form, 16);
        CommonPublishActivityTest.chooseVideo(activity, activity.findViewById(R.id.activity_wz_published_recyclerView),
                RoboSupport.makeVideo(File.createTempFile("clip", ".mp4"), 2, 1280, 720));
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        // The save appends the compressed video to the stored appeal's bigfiles.
        RoboSupport.waitFor("the saved appeal", () -> form.getAsJsonArray("bigfiles").size() == 1);
        // ffmpeg's output at the command's scale=-2:640.
        String probe = CommonPublishActivityTest.probeUpload(form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt());
        // Worked: 1280 × 640 / 720 ≈ 1137.8, rounded to the even width 1138.
        assertTrue(probe, probe.startsWith("1138,640,"));
    }
}
