/*
 * Creates an image album through ImagePublishActivity against the stub server, signed in as user
 * 10002. The single test waits for the screen to load three tags and its activity list, checks one
 * tag, picks an activity, fills the title and content, adds one picture through the picker's
 * result, and sends. It then reads the newest album the stub server stored and checks its name,
 * activity, tag fields and user, and that its one picture was uploaded.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.widget.FlowLayout;
import stubserver.StubServer;

/** The G1 image album: create it with an activity, a tag and one picture. */
@RunWith(RobolectricTestRunner.class)
public class ImagePublishActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void anAlbumIsCreatedAndItsPictureUploaded() throws Exception {
        // Built straight from an explicit intent, unlike the other publish screens, which are
        // opened through JavaScriptObject.
        ImagePublishActivity activity = Robolectric.buildActivity(ImagePublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePublishActivity.class)).setup().get();
        FlowLayout tags = activity.findViewById(R.id.activity_image_publish_tag_layout);
        // The test polls until three checkboxes are in the tag layout before checking the second
        // one.
        RoboSupport.waitFor("the tags", () -> tags.getChildCount() == 3);
        ((CheckBox) tags.getChildAt(1)).setChecked(true);
        RoboSupport.click(activity, activity.findViewById(R.id.activity_image_publish_join_layout));
        // The wait ends only once a dialog is showing; entry 1 of its list is the activity the
        // album later carries as s_activityid 32.
        RoboSupport.waitFor("the activities", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        ListView activities = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_list);
        activities.performItemClick(null, 1, 1);
        ((EditText) activity.findViewById(R.id.activity_image_publish_title)).setText("老街");
        ((EditText) activity.findViewById(R.id.activity_image_publish_content)).setText("雨后的老街");
        // -1 is the add tile, and entry 1 of its dialog starts the picker, whose result returns
        // one picture.
        activity.onItemClick(activity.findViewById(R.id.activity_image_publish_recyclerView), -1);
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.dialog_select_list).performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(NewsPublishActivityTest.picture());
        shadowOf(activity).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));

        int before = StubServer.state().albums.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        // ProgressDialog extends AlertDialog, so the wait leaves it out and stops only at the
        // dialog that follows it.
        RoboSupport.waitFor("the upload", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("创建成功",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Exactly one album is added, and the newest, under the largest key, is the one checked.
        assertEquals(before + 1, StubServer.state().albums.size());
        JsonObject album = StubServer.state().albums.get(Collections.max(StubServer.state().albums.keySet()));
        assertEquals("老街", album.get("albumname").getAsString());
        assertEquals("32", album.get("s_activityid").getAsString());
        // No classification was picked: the default one goes.
        assertEquals("人像", album.get("albumtag").getAsString());
        assertEquals("#@#人文", album.get("userCustomTags").getAsString());
        // The album carries the user id stored at sign-in.
        assertEquals("10002", album.get("userId").getAsString());
        JsonArray pics = album.getAsJsonArray("picList");
        assertEquals(1, pics.size());
        // UserAlbumPicID is the key of an upload on the stub server, so a stored entry there shows
        // the picture was sent.
        assertNotNull(StubServer.state().uploads.get(pics.get(0).getAsJsonObject().get("UserAlbumPicID").getAsInt()));
        // The picked picture stays where it was.
        assertTrue(new File(picked.get(0).path).exists());
    }
}
