/*
 * Robolectric tests of ImageModifyActivity and the edit, cover, picture-delete and album-delete
 * screens its bottom bar opens. setUp signs in with the config and stores in StubServer an album
 * of user 10002 with two one-byte pictures, the first marked as cover, keeping the new id in
 * albumId. openPage builds the album screen and calls the Blink bridge's setDocInfo with that id,
 * as the page would; openFromPage then clicks a bottom-bar button and builds the screen from the
 * intent started for a result. Each test reads the album back from server state to check what was
 * saved.
 */
package cn.pelbedex.xczxapp.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.publish.NewsPublishActivityTest;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.widget.MyWebView;
import stubserver.State;
import stubserver.StubServer;

/** The G1 album page of the user 10002 and the edit, cover and delete screens its bottom bar opens. */
@RunWith(RobolectricTestRunner.class)
public class ImageModifyActivityTest {

    /**
     * Id returned by StubServer.addAlbum; it links the server's album to the doc info the page
     * reports.
     */
    private int albumId;

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
        JsonObject album = new JsonObject();
        // Custom tags are joined with #@#; the edit screen shows them separated by spaces.
        String[][] fields = {{"albumname", "老街"}, {"albumintro", "雨后"}, {"region", "中山路"}, {"equipment", "相机"},
                {"albumtag", "风景"}, {"userCustomTags", "人文#@#纪实"}, {"userId", "10002"}};
        for (String[] field : fields) {
            album.addProperty(field[0], field[1]);
        }
        JsonArray pics = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject pic = new JsonObject();
            // Each picture's id is the id of a stored upload; picId repeats it as a string.
            pic.addProperty("UserAlbumPicID", StubServer.state().addUpload(new State.Upload("image/jpeg", new byte[]{1})));
            // Only the picture at index 0 starts as the cover.
            pic.addProperty("IsCover", i == 0 ? 1 : 0);
            pic.addProperty("picId", pic.get("UserAlbumPicID").getAsString());
            pics.add(pic);
        }
        album.add("picList", pics);
        albumId = StubServer.state().addAlbum(album);
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private JsonObject album() {
        // Returns null once the album has been removed, which the album-delete test checks.
        return StubServer.state().albums.get(albumId);
    }

    private JsonObject pic(int index) {
        return album().getAsJsonArray("picList").get(index).getAsJsonObject();
    }

    /** The album page as it opens from the user's published list and tells the screen its album. */
    private ImageModifyActivity openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageModifyActivity.class)
                .putExtra("url", "http://www.photos.example/xctt/myWork.php?userId=10002").putExtra("title", "老街");
        ImageModifyActivity page = Robolectric.buildActivity(ImageModifyActivity.class, intent).setup().get();
        MyWebView web = page.findViewById(R.id.activity_image_modify_webview);
        // The doc info carries the album id, the Base64 title (also used as the tags), and empty
        // picture and time fields.
        String title = Base64.encodeToString("老街".getBytes(), Base64.NO_WRAP);
        ((JavaScriptObject) shadowOf(web).getJavascriptInterface("Blink")).setDocInfo("{\"id\":\"" + albumId
                + "\",\"title\":\"" + title + "\",\"tags\":\"" + title + "\",\"prePicUrl\":\"\",\"showTime\":\"\",\"sourceFlag\":\"yx\"}");
        return page;
    }

    private <T extends Activity> T openFromPage(int button, Class<T> screen) {
        ImageModifyActivity page = openPage();
        RoboSupport.click(page, page.findViewById(button));
        // Each button starts its screen for a result; that intent is used to build the screen.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theEditLoadsTheAlbumAndSavesItsChanges() {
        ImageEditAlbumActivity edit = openFromPage(R.id.preview_bottom_layout_edit, ImageEditAlbumActivity.class);
        EditText title = edit.findViewById(R.id.activity_image_edit_title);
        // The title appears only after the album has loaded from the server.
        RoboSupport.waitFor("the album", () -> "老街".equals(title.getText().toString()));
        // The #@# separators are shown as spaces.
        assertEquals("人文 纪实", ((EditText) edit.findViewById(R.id.activity_image_edit_key)).getText().toString());
        title.setText("新街");
        RoboSupport.click(edit, edit.findViewById(R.id.toolbar_activity_right));
        // The save is finished when the latest dialog is an alert but not a progress dialog, since
        // ProgressDialog is itself an AlertDialog.
        RoboSupport.waitFor("the save", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("新街", album().get("albumname").getAsString());
        // Fields that were not edited are saved unchanged, and the tags are stored with #@# again.
        assertEquals("雨后", album().get("albumintro").getAsString());
        assertEquals("人文#@#纪实", album().get("userCustomTags").getAsString());
    }

    @Test
    public void theChosenPictureBecomesTheCover() {
        SelectCoverActivity cover = openFromPage(R.id.preview_bottom_layout_cover, SelectCoverActivity.class);
        GridView grid = cover.findViewById(R.id.activity_select_cover_gridview);
        RoboSupport.waitFor("the pictures", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
        // Choosing the second picture and confirming moves the cover flag from index 0 to index 1.
        RoboSupport.click(cover, grid.getChildAt(1).findViewById(R.id.modify_cover_adapter_item_layout));
        RoboSupport.click(cover, cover.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the cover", cover::isFinishing);
        assertEquals(0, pic(0).get("IsCover").getAsInt());
        assertEquals(1, pic(1).get("IsCover").getAsInt());
    }

    @Test
    public void theCheckedPictureIsDeleted() {
        DelectAlbumImageActivity delete = openFromPage(R.id.preview_bottom_layout_delete, DelectAlbumImageActivity.class);
        GridView grid = delete.findViewById(R.id.activity_select_cover_gridview);
        RoboSupport.waitFor("the pictures", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
        // Id of the second picture, which must be the only one left after the delete.
        String kept = pic(1).get("UserAlbumPicID").getAsString();
        // A touch on the first cell's check box checks that picture (the grid's item click).
        RoboSupport.touch(delete, grid.getChildAt(0).findViewById(R.id.delete_pic_adapter_item_checkbox));
        // Lets the work queued by the check run before the delete is confirmed.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        RoboSupport.click(delete, delete.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the delete", delete::isFinishing);
        assertEquals(1, album().getAsJsonArray("picList").size());
        // After the delete, the remaining picture is at index 0.
        assertEquals(kept, pic(0).get("UserAlbumPicID").getAsString());
    }

    @Test
    public void theAlbumIsDeleted() {
        ImageModifyActivity page = openPage();
        RoboSupport.click(page, page.findViewById(R.id.preview_bottom_layout_delete_album));
        RoboSupport.waitFor("the delete", page::isFinishing);
        assertNull(album());
        assertFalse(StubServer.state().albums.containsKey(albumId));
        // Deleting the album finishes the screen with RESULT_OK.
        assertTrue(shadowOf(page).getResultCode() == Activity.RESULT_OK);
    }
}
