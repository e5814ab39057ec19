/*
 * Checks the video chooser against real files on Robolectric's external storage: one test writes
 * files into the XCZX and mmcache folders, waits for the adapter to list the two videos, binds the
 * second row to check its name and size, taps it and expects the same File back in the "file"
 * extra. The other test writes nothing and waits for the flipper's empty child. tearDown deletes
 * both folders so files from one test never reach the other.
 */
package cn.pelbedex.xczxapp.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;

/** The device's videos (the app's XCZX folder and the mmcache folder) listed, and the chosen one handed back. */
@RunWith(RobolectricTestRunner.class)
public class ChooseVideoActivityTest {

    /**
     * Both folders sit directly under the external storage root that the chooser scans.
     */
    private final File xczx = new File(Environment.getExternalStorageDirectory(), "XCZX");
    private final File mmcache = new File(Environment.getExternalStorageDirectory(), "mmcache");

    @After
    public void tearDown() {
        for (File dir : new File[]{xczx, mmcache}) {
            File[] files = dir.listFiles();
            // listFiles gives null for a folder that does not exist, as after the empty-state
            // test, so an empty array stands in.
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
            // A folder only deletes once empty, which is why its files go first.
            dir.delete();
        }
        RoboSupport.resetSingletons();
    }

    private static File write(File dir, String name) throws IOException {
        // mkdirs creates the folder on first write and does nothing when it exists.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 bytes, which the row shows as 2.00KB (2048 / 1024 = 2).
            out.write(new byte[2048]);
        }
        return file;
    }

    @Test
    public void theChosenVideoIsHandedBack() throws Exception {
        // Not a video, so the list counts only street.mp4 and CLIP.MP4; the upper-case extension
        // still matches.
        write(xczx, "notes.txt");
        write(xczx, "street.mp4");
        File chosen = write(mmcache, "CLIP.MP4");
        ChooseVideoActivity activity = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_choose_video_recyclerView);
        RoboSupport.waitFor("the videos", () -> list.getAdapter().getItemCount() == 2);

        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is created and bound for position 1 directly, rather than read from a laid-out
        // child; position 1 is the mmcache clip.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals("CLIP.MP4", ((TextView) row.itemView.findViewById(R.id.choose_video_adapter_item_last_name)).getText());
        assertEquals("2.00KB", ((TextView) row.itemView.findViewById(R.id.choose_video_adapter_item_last_size)).getText());
        row.itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(chosen, shadowOf(activity).getResultIntent().getSerializableExtra("file"));
    }

    @Test
    public void withoutVideosTheEmptyStateShows() {
        ChooseVideoActivity activity = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.activity_choose_video_vf);
        // Child 1 of the flipper is the empty state, shown when no videos are found.
        RoboSupport.waitFor("the empty state", () -> flipper.getDisplayedChild() == 1);
    }
}
