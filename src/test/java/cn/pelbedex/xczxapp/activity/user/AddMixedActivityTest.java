/*
 * Drives the mixed post screens against the stub server under Robolectric, each test starting from
 * the signed-in user that AddSTActivityTest.signedIn seeds. The first test builds a post from a
 * picture and a recorded video, chooses its cover, publishes it and checks every uploaded file
 * byte for byte. It then reopens that post in the edit screen, adds a picture and checks the order
 * of the file ids in the saved form. The other tests check that an empty title sends no form, and
 * that a video the compressor cannot read ends with a toast and a closed dialog on both screens.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.MainActivityTest;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.ShadowCheckCode;
import cn.pelbedex.xczxapp.view.CompressProgressDialog;
import stubserver.StubServer;

/**
 * The G2 mixed post, behind the device check: its pictures (then its video) go to the fileAction,
 * the form to the contAction; the edit loads the post and its files and saves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCheckCode.class)
public class AddMixedActivityTest {

    @Before
    public void setUp() {
        AddSTActivityTest.signedIn();
    }

    @After
    public void tearDown() {
        // The shadow retriever keeps its metadata and frames in static state keyed by path, so
        // without this reset one test's video data would still be served in the next test.
        ShadowMediaMetadataRetriever.reset();
        RoboSupport.resetSingletons();
    }

    @Test
    public void aPostWithAPictureAndAVideoIsPublishedThenEdited() throws Exception {
        // AddCommonActivityTest.page builds the launching intent, here in create mode with id 0
        // because no post exists yet.
        AddMixedActivity add = Robolectric.buildActivity(AddMixedActivity.class,
                AddCommonActivityTest.page(AddMixedActivity.class, 0, "create", 0)).setup().get();
        ((TextView) add.findViewById(R.id.activity_add_title)).setText("雨后彩虹");
        // Row 1 of the sheet opened from the grid's last cell starts the picker; the returned file
        // is compared later with the bytes the server stored.
        File file = AddSTActivityTest.pickPicture(add, R.id.activity_add_recyclerView, R.id.grid_image_adapter_item_thumb, 1);
        // A recorded video; the cover screen keeps its first frame.
        File video = File.createTempFile("rec", ".mp4");
        // The content is all zeros; the duration and the first frame come from the shadow
        // retriever, which is registered below under the same path string.
        Files.write(video.toPath(), new byte[2048]);
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The red frame at time 0 is what the cover screen keeps, and the edit later checks for
        // red in its thumbnail.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);
        // The video button opens a sheet whose list is two view groups deep under the dialog's
        // content view; row 0 starts the recorder for a result.
        RoboSupport.click(add, add.findViewById(R.id.activity_add_video));
        ((ListView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).performItemClick(null, 0, 0);
        // The started intent is popped, and receiveResult needs that same intent to route the
        // answer to the screen's request.
        Intent record = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("file", video));
        // After the recorder's result the screen starts the cover choice; building it from that
        // intent and tapping OK completes the video before publishing.
        SelectCoverActivity cover = Robolectric.buildActivity(SelectCoverActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        RoboSupport.click(cover, cover.findViewById(R.id.select_cover_ok));

        // The id from nextId is handed to publish, and the edit screen is later opened under the
        // same id.
        int id = AddCommonActivityTest.nextId();
        JsonObject form = AddCommonActivityTest.publish(add, id);
        assertEquals("雨后彩虹", form.get("f_MainTitle").getAsString());
        assertEquals("0", form.get("col2").getAsString());
        // The picture is the first entry of bigfiles and the video the second, so both indices are
        // fixed by this order.
        String fileId = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsString();
        // The upload stored under the form's ID must hold the picked picture's bytes exactly.
        assertArrayEquals(Files.readAllBytes(file.toPath()), StubServer.state().uploads.get(Integer.parseInt(fileId)).bytes);
        JsonObject videoFile = form.getAsJsonArray("bigfiles").get(1).getAsJsonObject();
        assertArrayEquals(Files.readAllBytes(video.toPath()), StubServer.state().uploads.get(videoFile.get("ID").getAsInt()).bytes);

        // Modify mode with the published id makes the edit screen load the stored post.
        EditMixedActivity edit = Robolectric.buildActivity(EditMixedActivity.class,
                AddCommonActivityTest.page(EditMixedActivity.class, 0, "modify", id)).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_title);
        // imageList is read by reflection; the wait below needs it to hold the single stored
        // picture.
        List<?> images = ReflectionHelpers.getField(edit, "imageList");
        // The post loads asynchronously, so the test polls until both the title and the one
        // picture have arrived.
        RoboSupport.waitFor("the stored post", () -> "雨后彩虹".equals(title.getText().toString()) && images.size() == 1);
        // The video shows the cover uploaded with it.
        ImageView thumb = edit.findViewById(R.id.activity_add_video);
        // A red channel above 200 at pixel 0,0 shows that the red frame chosen on the cover screen
        // came back as the video's thumbnail.
        RoboSupport.waitFor("the video's cover", () -> thumb.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0)) > 200);
        ((TextView) edit.findViewById(R.id.activity_add_content)).setText("彩虹挂在桥上");
        // A picture added in the edit is uploaded; the stored files are listed again by their ids.
        File added = AddSTActivityTest.pickPicture(edit, R.id.activity_add_recyclerView, R.id.grid_image_adapter_item_thumb, 1);
        // The edit publishes under the same id, so the form returned is the updated one.
        form = AddCommonActivityTest.publish(edit, id);
        assertEquals("彩虹挂在桥上", form.get("f_HtmlCont").getAsString());
        // The stored picture keeps its id in slot 0, the new picture takes slot 1 and the video
        // moves to slot 2.
        assertEquals(fileId, form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsString());
        int addedId = form.getAsJsonArray("bigfiles").get(1).getAsJsonObject().get("ID").getAsInt();
        assertArrayEquals(Files.readAllBytes(added.toPath()), StubServer.state().uploads.get(addedId).bytes);
        assertEquals(videoFile.get("ID").getAsString(), form.getAsJsonArray("bigfiles").get(2).getAsJsonObject().get("ID").getAsString());
    }

    @Test
    public void anEmptyTitleIsRefusedAndNothingIsSent() {
        AddMixedActivity add = Robolectric.buildActivity(AddMixedActivity.class,
                AddCommonActivityTest.page(AddMixedActivity.class, 0, "create", 0)).setup().get();
        // Counting forms first makes the check independent of forms earlier tests left on the
        // server.
        int before = StubServer.state().forms.size();
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        // The expected toast is a fixed prefix plus the title field's hint, so it follows whatever
        // hint the layout gives.
        assertEquals("请输入" + ((TextView) add.findViewById(R.id.activity_add_title)).getHint(), ShadowToast.getTextOfLatestToast());
        // Running pending tasks lets any request that had been queued reach the server before the
        // count is compared.
        RoboSupport.idle();
        assertEquals(before, StubServer.state().forms.size());
    }

    @Test
    public void aPickedVideoThatFfmpegCannotReadEndsItsCompressionWithTheMessage() throws Exception {
        MyApplication.get().setConfigure(MainActivityTest.servedConfig());
        File unreadable = File.createTempFile("clip", ".mp4");
        // A hundred zero bytes are not a readable video, so compression must fail.
        Files.write(unreadable.toPath(), new byte[100]);
        // Both the add and the edit screen are opened in create mode and fed the same file.
        for (Class<? extends Activity> screen : Arrays.asList(AddMixedActivity.class, EditMixedActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen, AddCommonActivityTest.page(screen, 0, "create", 0)).setup().get();
            // Row 1 of the video sheet starts the picker; answering it with the file starts
            // compression, whose dialog shows at once.
            AddQuanActivityTest.pick(activity, AddQuanActivityTest.sheetEntry(activity, R.id.activity_add_video, 1),
                    LocalMedia.generateLocalMedia(unreadable.getPath(), "video/mp4"));
            Dialog compress = ShadowDialog.getLatestDialog();
            assertTrue(compress instanceof CompressProgressDialog);
            // The failure is reported asynchronously, so the test polls for the toast.
            RoboSupport.waitFor("the message", () -> "视频压缩失败，请重试~".equals(ShadowToast.getTextOfLatestToast()));
            // The dialog, which the user can't cancel, is closed.
            assertFalse(compress.isShowing());
            // Clearing the toast keeps the next screen's wait from being satisfied by this
            // screen's message.
            ShadowToast.reset();
        }
    }
}
