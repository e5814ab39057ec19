/*
 * Drives the video-cover screen with no real video: a dummy clip and a blue JPEG are written to
 * the cache, Robolectric's metadata-retriever shadow gets a 4000 ms duration and frames at 0, 2
 * and 4 s, and the test listens on the default EventBus. It opens the picker from the screen,
 * returns the JPEG as the picker's result, confirms, and checks the CircleAttachmentEntiy the
 * screen posts. tearDown unregisters the listener and resets the shadow's static metadata so later
 * tests start empty.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.bean.CircleAttachmentEntiy;

/** The cover of a picked video: its frames and a chosen picture go back to the publish screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectCoverActivityTest {

    /**
     * Filled by onCover when the screen posts; stays null if nothing is posted, which the not-null
     * assertion reports.
     */
    private CircleAttachmentEntiy received;

    /**
     * EventBus finds this by its annotation once the test registers itself; the parameter type
     * picks which posted events arrive.
     */
    @Subscribe
    public void onCover(CircleAttachmentEntiy bean) {
        received = bean;
    }

    @After
    public void tearDown() {
        // Keeps this test object from receiving events that later tests post.
        EventBus.getDefault().unregister(this);
        // Frames and metadata added to the shadow are static, so without a reset they would leak
        // into other tests.
        ShadowMediaMetadataRetriever.reset();
        RoboSupport.resetSingletons();
    }

    private static Bitmap frame(int color) {
        // 4x3 matches the width and height given to the LocalMedia for the chosen picture.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void videoFramesAndPictureGoBackAsTheAttachment() throws Exception {
        File video = new File(App.getInstance().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 2048 zero bytes make a non-empty file at the path; its duration and frames come from
            // the shadow, not from its contents.
            out.write(new byte[2048]);
        }
        File picture = new File(App.getInstance().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real JPEG on disk, so the picked cover is a readable image file.
            frame(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A 4 s clip: frames at its start, middle and end.
        String path = video.getPath();
        // Duration in milliseconds; the attachment reports it as 4, i.e. 4000 / 1000 seconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame(Color.RED));
        // Frame times are in microseconds: 2000 ms times 1000 gives 2,000,000 µs, the middle of
        // the clip.
        ShadowMediaMetadataRetriever.addFrame(path, 2000L * 1000, frame(Color.GREEN));
        ShadowMediaMetadataRetriever.addFrame(path, 4000L * 1000, frame(Color.YELLOW));
        // Registered before the activity is built so the attachment posted on confirm is caught.
        EventBus.getDefault().register(this);

        // As AddMixedActivity opens it for a picked or recorded video.
        Intent intent = new Intent(App.getInstance(), SelectCoverActivity.class)
                .putExtra("localPath", path).putExtra("type", 16);
        // The "type" extra 16 comes back as the attachment's col2.
        SelectCoverActivity activity = Robolectric.buildActivity(SelectCoverActivity.class, intent).setup().get();
        // The picker ignores a second opening within 600 ms of its clock, which restarts with each test.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // -60000 puts the last opening a minute before the clock's zero, so any reading is well
        // past the 600 ms window.
        last.setLong(null, -60000L);
        RoboSupport.click(activity, activity.findViewById(R.id.select_cover_img));
        // The picker's request intent is kept so the result can be delivered against that same
        // request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setWidth(4);
        media.setHeight(3);
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(media);
        // putIntentResult wraps the chosen list in the result intent the picker would return.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));
        RoboSupport.click(activity, activity.findViewById(R.id.select_cover_ok));

        assertTrue(activity.isFinishing());
        assertNotNull("the attachment is posted", received);
        assertEquals(path, received.getFilePath());
        assertEquals(16, received.getCol2());
        // 4000 ms from the shadow's metadata, read back as whole seconds.
        assertEquals(4, received.getFileDuration());
        assertEquals(picture.getPath(), received.getCover_Thumbs());
        String[] captures = {received.getVideoCapture1(), received.getVideoCapture2(), received.getVideoCapture3()};
        for (String capture : captures) {
            // Each of the three captures must be a file written with some bytes.
            assertTrue(capture, new File(capture).length() > 0);
        }
        // The captures at the clip's start and end are saved to different paths.
        assertNotEquals(captures[0], captures[2]);
    }
}
