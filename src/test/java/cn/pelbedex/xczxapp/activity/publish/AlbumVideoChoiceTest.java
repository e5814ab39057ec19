/*
 * Checks how a video picked from the device's media store reaches the post screens. DeviceVideos
 * is registered as the MediaStore provider and returns one video row. chooseVideo drives the news
 * tip into video mode and through its add tile to the Album chooser, where chooseInAlbum ticks
 * that video and waits for the chooser to finish. One test follows an 8 MB video into compression.
 * The other sends a 201 MB video to the size check, then opens a stored circle post that already
 * holds a video under a limit of one.
 */
package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yanzhenjie.album.ui.AlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.MyProgressDialog;
import stubserver.StubServer;

/** A video chosen for a G1 post through the Album chooser (com.yanzhenjie.fragment stand-in in stubs/), and the checks on it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumVideoChoiceTest {

    /** The device's media store: one video on the storage, of the size the test gives. */
    public static class DeviceVideos extends RoboSupport.QueryOnlyProvider {
        /**
         * The fields are static because Robolectric creates the provider itself; setUp sets the
         * path and chooseVideo the size before the chooser queries.
         */
        static String path;
        static long size;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns this same single row, whatever the URI, selection or sort order
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name", "title", "bucket_id",
                    "bucket_display_name", "mime_type", "date_added", "date_modified", "latitude", "longitude",
                    "_size", "duration", "resolution"});
            // The _size column carries the size the test passed in, and that is the value the
            // screen's size check is run against.
            cursor.addRow(new Object[]{path, "clip.mp4", "clip", 1, "Camera", "video/mp4", 1700000000, 1700000000,
                    0f, 0f, size, 12600, "640x360"});
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
        File video = File.createTempFile("clip", ".mp4");
        // Eight bytes are written, so the file exists at the path the provider reports.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DeviceVideos.path = video.getPath();
        // Registering under MediaStore.AUTHORITY sends the chooser's media queries to
        // DeviceVideos.
        Robolectric.setupContentProvider(DeviceVideos.class, MediaStore.AUTHORITY);
        // Both storage permissions are granted up front, so opening the chooser needs no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** The news tip in video mode: the add tile, "choose a video file", the chooser lists the device's video, a tap chooses it (single choice). */
    private static NewsPublishActivity chooseVideo(long size) {
        DeviceVideos.size = size;
        // A plain activity hosts the JavaScriptObject; openXWTG starts the news tip, and the
        // intent it starts is used to build NewsPublishActivity.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new JavaScriptObject(page, null).openXWTG("");
        NewsPublishActivity news = Robolectric.buildActivity(NewsPublishActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RoboSupport.click(news, news.findViewById(R.id.activity_news_publish_video_tv));
        // Switching to video mode shows a confirmation dialog, and its positive button is tapped
        // to continue.
        RoboSupport.click(news, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Position -1 is passed for the add tile, and the select list's item 1 is the choice of a
        // video file.
        news.onItemClick(news.findViewById(R.id.activity_news_publish_recyclerView), -1);
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.dialog_select_list).performItemClick(null, 1, 1);
        chooseInAlbum(news);
        return news;
    }

    /** The Album chooser that the screen opened lists the device's video (DeviceVideos); it is ticked and finished. */
    static void chooseInAlbum(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The intent the screen started must name AlbumActivity; the chooser is then built from
        // that same intent.
        assertEquals(AlbumActivity.class.getName(), chooser.getComponent().getClassName());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, chooser).setup().get();
        RecyclerView grid = album.findViewById(com.yanzhenjie.album.R.id.rv_content_list);
        // The grid must show exactly the one row that DeviceVideos returns.
        RoboSupport.waitFor("the device's video", () -> grid.getChildCount() == 1);
        RoboSupport.click(album, grid.getChildAt(0));
        RoboSupport.waitFor("the chooser's result", album::isFinishing);
    }

    @Test
    public void theVideoChosenInTheAlbumComesBackToTheTip() {
        // 8 MB is well under the 200 MB limit, so the video is accepted and compression starts.
        chooseVideo(8 * 1024 * 1024);
        // Back on the tip, the chosen 12.6 s video goes to compression (its dialog runs to 13 s), which
        // ffmpeg runs on a worker thread; these few bytes are no video, so it fails and the dialog closes.
        MyProgressDialog compress = (MyProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(compress.isShowing());
        assertEquals(13, compress.getMax());
        TextView times = compress.findViewById(android.content.res.Resources.getSystem().getIdentifier("progress_number", "id", "android"));
        assertEquals("00:00/00:13", times.getText().toString());
        RoboSupport.waitFor("the compression's end", () -> !compress.isShowing());
    }

    @Test
    public void aVideoOverTheConfiguredSizeOrPastTheCircleCountIsRefused() {
        // 201 MB is 1 MB over the limit, so a tip dialog with the limit message appears instead of
        // the progress dialog.
        chooseVideo(201L * 1024 * 1024);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_msg);
        assertEquals("文件不能超过200M", message.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);

        // A stored circle post that holds a video, edited under a limit of one video: no chooser opens.
        JsonObject video = new JsonObject();
        video.addProperty("id", "1");
        video.addProperty("col2", "16");
        JsonArray files = new JsonArray();
        files.add(video);
        JsonObject post = new JsonObject();
        post.addProperty("hid", "7");
        post.addProperty("userid", "10002");
        post.addProperty("title", "夜市");
        post.addProperty("text", "");
        post.add("filelist", files);
        // The new post's id is one past the count of stored circle posts.
        post.addProperty("id", StubServer.state().circlePosts.size() + 1);
        StubServer.state().circlePosts.add(post);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String api = "http://circle.example/index.php?d=api&a=";
        // The page title is Base64-encoded, maxvideo sets the limit of one video, and every action
        // URL is built on the same api base.
        new JavaScriptObject(page, null).openPage("{\"name\":\"EditQuanPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("编辑") + "\",\"id\":" + post.get("id").getAsInt() + ",\"maxvideo\":1,\"contAction\":\"" + api
                + "edit\",\"fileAction\":\"" + api + "upload\",\"viewAction\":\"" + api + "view\",\"classAction\":\"" + api + "quanlist\"}}");
        CircleEditActivity circle = Robolectric.buildActivity(CircleEditActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        TextView title = circle.findViewById(R.id.circle_title);
        // Waits until the stored post has been fetched and its title shown before the video button
        // is tapped.
        RoboSupport.waitForAnimated("the post", () -> "夜市".equals(title.getText().toString()));
        RoboSupport.click(circle, circle.findViewById(R.id.circle_video));
        assertEquals("最多选择1个视频", ShadowToast.getTextOfLatestToast());
        // The refusal is only a toast; no chooser activity is started.
        assertNull(shadowOf(circle).getNextStartedActivity());
    }
}
