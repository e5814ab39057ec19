/*
 * Drives the album cover and picture-delete screens against the stub server, using one signed-in
 * user's album of two uploaded pictures. setUp builds the album JSON, registers it with the stub
 * server and passes its id in the intent that both tests reuse, changing only the target class.
 * The grid helper waits for the adapter, then measures and lays out the GridView by hand so that
 * its rows exist as children to click. The tests check the outcome on the pictures array itself,
 * expecting the server's edits to appear there.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import stubserver.State;
import stubserver.StubServer;

/** An album's pictures (getAlbumPicList): choosing another cover (updateAlbumPrePic), deleting pictures (deleteAlbumPics). */
@RunWith(RobolectricTestRunner.class)
public class AlbumCoverActivityTest {

    /**
     * The album's two picture objects in album order; index 0 starts as the cover and index 1 does
     * not.
     */
    private JsonArray pictures;
    private Intent intent;

    @Before
    public void setUp() {
        AddSTActivityTest.signedIn();
        // An album of reporter's with two pictures, the first its cover, as uploadOnePic keeps them.
        JsonObject album = new JsonObject();
        album.addProperty("userId", "10002");
        album.addProperty("albumname", "湖畔晨光");
        pictures = new JsonArray();
        for (int i = 0; i < 2; i++) {
            // addUpload returns the id that serves as picId, as the thumb URL's query value and as
            // UserAlbumPicID.
            int id = StubServer.state().addUpload(new State.Upload("image/jpeg", new byte[]{1, 2, 3}));
            JsonObject pic = new JsonObject();
            pic.addProperty("picId", String.valueOf(id));
            pic.addProperty("picThumbUrl", "/apc/server/appfileupload.php?uploadileid=" + id);
            // Only the picture at i == 0 gets isCover 1; IsCover repeats the same value under the
            // other key spelling.
            pic.addProperty("isCover", i == 0 ? 1 : 0);
            pic.addProperty("UserAlbumPicID", id);
            pic.add("IsCover", pic.get("isCover"));
            pictures.add(pic);
        }
        album.add("picList", pictures);
        // The album id from addAlbum travels as a string extra, and both screens read it to load
        // the album's pictures.
        intent = new Intent().putExtra("albumId", String.valueOf(StubServer.state().addAlbum(album)));
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private static GridView grid(android.app.Activity screen) {
        GridView grid = screen.findViewById(R.id.activity_album_cover_gridview);
        // The adapter is set only once the picture list has come back, so the grid is measured
        // after it.
        RoboSupport.waitFor("the pictures", () -> grid.getAdapter() != null);
        // 800 px exact width and at most 4000 px height leave room for both pictures, so
        // getChildAt(0) and getChildAt(1) are non-null after layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 800, grid.getMeasuredHeight());
        return grid;
    }

    @Test
    public void anotherPictureBecomesTheCover() {
        AlbumCoverActivity activity = Robolectric.buildActivity(AlbumCoverActivity.class,
                intent.setClass(App.getInstance(), AlbumCoverActivity.class)).setup().get();
        GridView grid = grid(activity);
        assertEquals(2, grid.getChildCount());
        // Taps the second picture's item, then the toolbar button to send it as the new cover.
        RoboSupport.click(activity, grid.getChildAt(1).findViewById(R.id.select_image_adapter_item_layout));
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        // The screen's answer, once the server's has come back (the server's state changes before).
        RoboSupport.waitFor("the new cover", () -> "封面已更改".equals(ShadowToast.getTextOfLatestToast()));
        // Picture 1 has become the cover and picture 0 has lost that flag, so exactly one cover
        // remains.
        assertEquals(1, pictures.get(1).getAsJsonObject().get("isCover").getAsInt());
        assertEquals(0, pictures.get(0).getAsJsonObject().get("isCover").getAsInt());
    }

    @Test
    public void theTickedPicturesAreDeleted() {
        AlbumDeleteImageActivity activity = Robolectric.buildActivity(AlbumDeleteImageActivity.class,
                intent.setClass(App.getInstance(), AlbumDeleteImageActivity.class)).setup().get();
        GridView grid = grid(activity);
        // Nothing ticked: nothing is sent.
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        // The warning appears straight away, because the empty selection is rejected before any
        // request is made.
        assertEquals("请选择所需要删除的图片", ShadowToast.getTextOfLatestToast());
        // The second picture's id is kept so the test can check that it is the one that survives.
        String kept = pictures.get(1).getAsJsonObject().get("picId").getAsString();
        // Ticks position 0, the cover, so only the second picture should be left after the delete.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        RoboSupport.click(activity, activity.findViewById(R.id.common_toolbar_right));
        RoboSupport.waitFor("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // One picture is left, and its picId equals the saved one, so the ticked picture and no
        // other was removed.
        assertEquals(1, pictures.size());
        assertEquals(kept, pictures.get(0).getAsJsonObject().get("picId").getAsString());
    }
}
