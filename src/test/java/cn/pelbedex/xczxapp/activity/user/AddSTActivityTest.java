/*
 * Tests the album screens against the stub server and holds helpers the other screen tests share.
 * signedIn starts the server and saves a signed-in user. pickPicture lays out an image grid, taps
 * its add cell and a sheet row, then answers the picker with a fresh JPEG; tip polls for the tip
 * dialog and reads its message. The tests create an album with its keywords, tag and picture,
 * reload it in the edit screen and save a change. A missing title is refused by the server on add
 * and by the screen itself on edit. lastAlbum reads the server's album under the largest key.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.view.TipDialog;
import stubserver.StubServer;

/**
 * The image album: created with its form (createAlbum), then each picked picture uploaded into it
 * (uploadOnePic); the edit screen loads the stored form (getAlbumInfo) and saves it (updateAlbum).
 */
@RunWith(RobolectricTestRunner.class)
public class AddSTActivityTest {

    @Before
    public void setUp() {
        signedIn();
    }

    /** The server up, behind the splash, reporter (10002) signed in. */
    static void signedIn() {
        // The server must be running before any screen sends its first request.
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        // The SDKs are set up here, once the first-launch flag is cleared, and before any screen
        // is built.
        App.getInstance().initSdks();
        // User 10002 is the value the tests later expect in the stored userId and userid fields.
        UserInfo user = new UserInfo();
        user.setUserId("10002");
        user.setUserName("reporter");
        // The sign values are saved with the user and sent along with the screens' requests.
        user.setSign("seedsign10002valid");
        user.setUserSign("seedsign10002valid");
        PreferenceStore.getInstance().saveUserInfo(user);
    }

    @After
    public void tearDown() {
        // Singletons would otherwise carry the previous test's state into the next one.
        RoboSupport.resetSingletons();
    }

    private static JsonObject lastAlbum() {
        // The album under the largest key is the one the tests treat as just stored.
        return StubServer.state().albums.get(Collections.max(StubServer.state().albums.keySet()));
    }

    /** The message of the tip dialog once one shows. */
    static String tip() {
        // The tip shows only after the asynchronous save, so the test polls until a TipDialog is
        // showing before reading its message.
        RoboSupport.waitFor("the tip", () -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_msg)).getText().toString();
    }

    private static AddSTActivity openAdd() {
        AddSTActivity activity = Robolectric.buildActivity(AddSTActivity.class).setup().get();
        // The three tag checkboxes are loaded asynchronously; the tests tick child 0 only after
        // they exist.
        RoboSupport.waitFor("the tags", () -> ((ViewGroup) activity.findViewById(R.id.activity_add_st_tag_layout)).getChildCount() == 3);
        return activity;
    }

    /**
     * Picks one picture through the grid's add cell, the sheet's album entry (at that row) and the
     * picker's answer; gives the picked file.
     */
    static File pickPicture(Activity activity, int gridId, int addCellId, int albumEntry) throws Exception {
        // The sheet row's intent is passed straight to answerPick, so the picker is answered in
        // the same call.
        return answerPick(activity, openSheetEntry(activity, gridId, addCellId, albumEntry));
    }

    /** Answers the picker that the screen opened with one new picture; gives its file. */
    static File answerPick(Activity activity, Intent pick) throws Exception {
        // A new temp file per pick gives each picture its own path and bytes.
        File file = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 JPEG at quality 90 gives the non-empty upload the first test checks.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(LocalMedia.generateLocalMedia(file.getPath(), "image/jpeg"));
        // The result is matched to the screen's picker request through the intent it started.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        return file;
    }

    /** Taps the grid's add cell (its last) and the sheet's row at entry; gives the screen it opens for a result. */
    static Intent openSheetEntry(Activity activity, int gridId, int addCellId, int entry) throws Exception {
        RecyclerView grid = activity.findViewById(gridId);
        // Measuring at 800 wide and up to 4000 high, then laying out, makes the RecyclerView
        // create its cells; without it the grid would have no children to tap.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 800, grid.getMeasuredHeight());
        // The grid's last cell is the add cell.
        RoboSupport.click(activity, grid.getChildAt(grid.getChildCount() - 1).findViewById(addCellId));
        return sheetEntry(activity, entry);
    }

    /** Taps the open sheet's row at entry; gives the screen it opens for a result. */
    static Intent sheetEntry(Activity activity, int entry) throws Exception {
        // The picker ignores a second opening within 600 ms of its clock, which restarts with each test.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        // The field is private, so it is made accessible before it is written.
        last.setAccessible(true);
        // The field is static, so the target is null; this matches the setStaticField call in
        // AddQuanActivityTest.
        last.setLong(null, -60000L);
        ((ListView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).performItemClick(null, entry, entry);
        // The started intent is popped so answerPick can return a result through it.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void anAlbumIsCreatedWithItsTagsAndItsPictureUploaded() throws Exception {
        // openAdd returns only once the three tags are present.
        AddSTActivity activity = openAdd();
        ((TextView) activity.findViewById(R.id.activity_add_st_title)).setText("湖畔晨光");
        ((TextView) activity.findViewById(R.id.activity_add_st_key)).setText("湖 晨");
        ((CheckBox) ((ViewGroup) activity.findViewById(R.id.activity_add_st_tag_layout)).getChildAt(0)).setChecked(true);
        // Row 1 of the album grid's sheet opens the picker, answered with one new JPEG.
        pickPicture(activity, R.id.activity_add_st_recyclerview, R.id.grid_image_adapter_item_thumb, 1);

        // Counting first makes the check independent of albums earlier tests stored.
        int before = StubServer.state().albums.size();
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        assertEquals("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。", tip());
        // The create stores exactly one album.
        assertEquals(before + 1, StubServer.state().albums.size());
        JsonObject album = lastAlbum();
        assertEquals("湖畔晨光", album.get("albumname").getAsString());
        assertEquals("10002", album.get("userId").getAsString());
        // The two space-separated keywords are joined with #@#, followed by the ticked tag's name.
        assertEquals("湖#@#晨#@#风光", album.get("userCustomTags").getAsString());
        // The first picture's picId keys its upload on the server, which must hold bytes.
        int picId = album.getAsJsonArray("picList").get(0).getAsJsonObject().get("picId").getAsInt();
        assertTrue(StubServer.state().uploads.get(picId).bytes.length > 0);
    }

    @Test
    public void theEditScreenLoadsTheStoredAlbumAndSavesIt() {
        AddSTActivity add = openAdd();
        ((TextView) add.findViewById(R.id.activity_add_st_title)).setText("湖畔晨光");
        ((TextView) add.findViewById(R.id.activity_add_st_key)).setText("湖 晨");
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        // Waiting for the tip makes sure the album is stored before its key is read.
        tip();
        String albumId = String.valueOf(Collections.max(StubServer.state().albums.keySet()));

        // The edit screen takes the album's id from its albumId extra.
        EditSTActivity edit = Robolectric.buildActivity(EditSTActivity.class,
                new Intent(add, EditSTActivity.class).putExtra("albumId", albumId)).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_st_title);
        RoboSupport.waitFor("the stored album", () -> "湖畔晨光".equals(title.getText().toString()));
        // The loaded keywords are shown each followed by a space, including the last.
        assertEquals("湖 晨 ", ((TextView) edit.findViewById(R.id.activity_add_st_key)).getText().toString());
        title.setText("湖畔黄昏");
        // Only the title changes before the save.
        RoboSupport.click(edit, edit.findViewById(R.id.common_toolbar_right));
        assertEquals("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。", tip());
        assertEquals("湖畔黄昏", lastAlbum().get("albumname").getAsString());
        // Unchanged keywords are stored as they were, with no separator added.
        assertEquals("湖#@#晨#@#", lastAlbum().get("userCustomTags").getAsString());
    }

    @Test
    public void anAlbumNeedsATitle() {
        AddSTActivity add = openAdd();
        int before = StubServer.state().albums.size();
        // The title is left empty, and the screen still sends the form.
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        // The add screen leaves the check to the server, the edit screen checks before it sends.
        assertEquals("提交失败，请重新发布", tip());
        assertEquals(before, StubServer.state().albums.size());
        // An album is stored directly on the server with a title and empty fields, so the edit
        // screen has something to load.
        JsonObject album = new JsonObject();
        album.addProperty("userId", "10002");
        String[][] fields = {{"albumname", "湖畔晨光"}, {"albumintro", ""}, {"region", ""}, {"equipment", ""},
                {"albumtag", ""}, {"userCustomTags", ""}};
        for (String[] field : fields) {
            album.addProperty(field[0], field[1]);
        }
        album.add("picList", new JsonArray());
        // addAlbum returns the new album's key, which the edit screen receives as its id.
        String albumId = String.valueOf(StubServer.state().addAlbum(album));
        EditSTActivity edit = Robolectric.buildActivity(EditSTActivity.class,
                new Intent(add, EditSTActivity.class).putExtra("albumId", albumId)).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_st_title);
        RoboSupport.waitFor("the stored album", () -> "湖畔晨光".equals(title.getText().toString()));
        // Clearing the loaded title triggers the edit screen's own check.
        title.setText("");
        RoboSupport.click(edit, edit.findViewById(R.id.common_toolbar_right));
        // The edit screen shows its title prompt as a toast instead of a tip.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // album is the object the server stores, so its unchanged title shows that nothing was
        // saved.
        assertEquals("湖畔晨光", album.get("albumname").getAsString());
    }
}
