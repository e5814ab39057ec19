/*
 * Runs the appeal form from creation to edit against the stub server, shadowing the check code and
 * video frame calls so that both screens can build. Each test signs in and applies the served
 * config, then fills AddMSActivity with the NewsTipTest and AddSTActivityTest helpers, taps the
 * toolbar button and reads the newest stored form. The edit screen is opened with a type and an
 * ids string that ends in that form's key. It waits for the stored content to load, changes it and
 * resubmits. The test then asserts on the same form object it read earlier, expecting the modify
 * to show there. The last test checks that validation stops a submission before any form is
 * stored.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.MainActivityTest;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.ShadowCheckCode;
import cn.pelbedex.xczxapp.ShadowVideoFrame;
import stubserver.StubServer;

/**
 * The G2 appeal behind the device check (the home's publish button opens it on the DT tab):
 * AddMSActivity uploads its pictures or compressed video as big files and creates the form post
 * (view/?act=api&m=create); EditMSActivity loads it (m=view, async_list_bigatta) and saves a change
 * (m=modify).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCheckCode.class, ShadowVideoFrame.class})
public class AppealTest {

    @Before
    public void setUp() throws Exception {
        // Signs the user in through the shared helper so that the screens have a user and sign to
        // post with.
        AddSTActivityTest.signedIn();
        // The stub server's config must be in place before AddMSActivity is built.
        MyApplication.get().setConfigure(MainActivityTest.servedConfig());
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    // setup() runs the screen through create, start and resume, so its views and listeners are
    // ready for the helpers.
    private static AddMSActivity open() {
        return Robolectric.buildActivity(AddMSActivity.class).setup().get();
    }

    // Name and phone are typed straight into the two fields and are sent with the form as
    // f_TrueName and f_Phone.
    private static void nameAndPhone(android.app.Activity screen, String name, String phone) {
        ((TextView) screen.findViewById(R.id.activity_add_name)).setText(name);
        ((TextView) screen.findViewById(R.id.activity_add_tel)).setText(phone);
    }

    @Test
    public void aPictureAppealIsCreatedAndItsEditSavesAChange() throws Exception {
        AddMSActivity add = open();
        NewsTipTest.fill(add, "路灯不亮", "东街三号路灯坏了一周", 1);
        nameAndPhone(add, "李明", "13800000000");
        // pickPicture returns the file it fed to the screen, so its size can be compared with the
        // stored upload.
        File picture = AddSTActivityTest.pickPicture(add, R.id.activity_add_recyclerView, R.id.grid_image_adapter_item_thumb, 1);
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        assertEquals(NewsTipTest.SUBMITTED, AddSTActivityTest.tip());
        JsonObject form = NewsTipTest.last(StubServer.state().forms);
        assertEquals("路灯不亮", form.get("f_MainTitle").getAsString());
        // C must be 32, the same 32 that appears in the ids string the edit screen is opened with
        // below.
        assertEquals("32", form.get("C").getAsString());
        assertEquals("李明", form.get("f_TrueName").getAsString());
        int pictureId = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt();
        // The upload's byte count equals the file size, so the picture went up unchanged.
        assertEquals(Files.size(picture.toPath()), StubServer.state().uploads.get(pictureId).bytes.length);

        // Collections.max picks the largest form key, which is the form just created provided the
        // stub hands out increasing keys.
        String ids = "9_1_32_" + Collections.max(StubServer.state().forms.keySet());
        EditMSActivity edit = Robolectric.buildActivity(EditMSActivity.class, new Intent(add, EditMSActivity.class)
                .putExtra("type", 12).putExtra("ids", ids)).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_title);
        // The edit screen loads the appeal over the network, so the title is polled until the
        // stored value arrives.
        RoboSupport.waitFor("the stored appeal", () -> "路灯不亮".equals(title.getText().toString()));
        assertEquals("投诉", ((TextView) edit.findViewById(R.id.activity_add_type)).getText().toString());
        RecyclerView grid = edit.findViewById(R.id.activity_add_recyclerView);
        // Two grid items are expected once the one stored picture has loaded.
        RoboSupport.waitFor("the stored picture", () -> grid.getAdapter().getItemCount() == 2);
        title.setText("路灯仍不亮");
        nameAndPhone(edit, "李明", "13900000000");
        RoboSupport.click(edit, edit.findViewById(R.id.common_toolbar_right));
        assertEquals(NewsTipTest.SUBMITTED, AddSTActivityTest.tip());
        // The earlier form object now holds the new title and phone, so the modify changed the
        // existing appeal and did not create another one.
        assertEquals("路灯仍不亮", form.get("f_MainTitle").getAsString());
        assertEquals("13900000000", form.get("f_Phone").getAsString());
        // The first big file still has the original picture's ID, so the edit saved the stored
        // picture again without uploading it a second time.
        assertEquals(pictureId, form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt());
    }

    @Test
    public void aVideoAppealUploadsTheCompressedVideo() throws Exception {
        AddMSActivity add = open();
        NewsTipTest.fill(add, "占道经营", "夜市占用人行道", 0);
        nameAndPhone(add, "李明", "13800000000");
        NewsTipTest.pickVideo(add);
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        assertEquals(NewsTipTest.SUBMITTED, AddSTActivityTest.tip());
        JsonObject form = NewsTipTest.last(StubServer.state().forms);
        // col2 is 16 for this video appeal, the same value the edit intent below passes as its
        // type.
        assertEquals("16", form.get("col2").getAsString());
        // probeFirst describes the first big file. Its leading 640,360 shows that the compressed
        // video, not the source, was uploaded.
        String probed = NewsTipTest.probeFirst(form, "bigfiles");
        assertTrue(probed, probed.startsWith("640,360,"));

        // The edit adds a second video (an upright 360x640), uploaded and saved beside the first.
        EditMSActivity edit = Robolectric.buildActivity(EditMSActivity.class, new Intent(add, EditMSActivity.class)
                .putExtra("type", 16).putExtra("ids", "9_1_32_" + Collections.max(StubServer.state().forms.keySet()))).setup().get();
        RecyclerView grid = edit.findViewById(R.id.activity_add_recyclerView);
        RoboSupport.waitFor("the stored video", () -> grid.getAdapter().getItemCount() == 2);
        // Adds an upright 720x1280 source. The 360,640 expected below shows that compression keeps
        // the upright shape at the same scale as the 640x360 one.
        NewsTipTest.addVideo(edit, 720, 1280);
        RoboSupport.click(edit, edit.findViewById(R.id.common_toolbar_right));
        assertEquals(NewsTipTest.SUBMITTED, AddSTActivityTest.tip());
        // Index 1 is the video added in the edit, stored after the original one at index 0.
        int added = form.getAsJsonArray("bigfiles").get(1).getAsJsonObject().get("ID").getAsInt();
        // The stored bytes are written to a temp file so that RoboSupport.probe can read their
        // dimensions.
        File stored = Files.write(File.createTempFile("stored", ".mp4").toPath(), StubServer.state().uploads.get(added).bytes).toFile();
        assertTrue(RoboSupport.probe(stored), RoboSupport.probe(stored).startsWith("360,640,"));
    }

    @Test
    public void anAppealNeedsATitleAndAType() {
        AddMSActivity add = open();
        ((TextView) add.findViewById(R.id.activity_add_content)).setText("东街三号路灯坏了一周");
        nameAndPhone(add, "李明", "13800000000");
        // The form count is taken before the taps, so the test can show that neither failed
        // attempt stored anything.
        int before = StubServer.state().forms.size();
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        // With content, name and phone filled but no title, the title warning comes first.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.activity_add_title)).setText("路灯不亮");
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        // Once a title is typed, the missing type is the next thing reported, so the title check
        // runs before the type check.
        assertEquals("请选择一个分类", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StubServer.state().forms.size());
    }
}
