/*
 * Checks the share sheet from two callers: a video in TikTok2Activity, opened through
 * TikTok2ActivityTest's helpers, and an article in WebDetailActivity. rows makes and binds one
 * view holder per adapter item, so that titles and click targets can be read without layout, and
 * title reads a row's label. The article test opens the poster sheet and decodes its QR code
 * bitmap with ZXing to compare it with the page address. setUp gives every ShadowMediaPlayer
 * source a duration so that the video can prepare and play.
 */
package cn.pelbedex.xczxapp.view;

import static cn.pelbedex.xczxapp.activity.video.TikTok2ActivityTest.open;
import static cn.pelbedex.xczxapp.activity.video.TikTok2ActivityTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The share sheet and its poster, as the video feed and the article page open them. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        // MediaInfo(15000, 0) means a 15000 ms duration and no preparation delay, whatever the
        // data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** The rows of a share sheet's grid, bound as the grid binds them. */
    private static List<RecyclerView.ViewHolder> rows(Dialog sheet, int gridId) {
        RecyclerView grid = sheet.findViewById(gridId);
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are made and bound by hand for each position from 0 to getItemCount() - 1,
            // apart from layout. They are not children of the grid, but their item views carry
            // what binding set on them.
            RecyclerView.ViewHolder row = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row);
        }
        return rows;
    }

    private static String title(RecyclerView.ViewHolder row) {
        return ((TextView) row.itemView.findViewById(R.id.share_adapter_item_title)).getText().toString();
    }

    @Test
    public void aVideosShareSheetListsThePlatforms() throws Exception {
        TikTok2Activity activity = open(3204);
        RoboSupport.click(activity, playing(activity).shareIcon);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        List<RecyclerView.ViewHolder> rows = rows(sheet, R.id.dialog_bottomsheet_recycler);
        List<String> titles = new ArrayList<>();
        rows.forEach(row -> titles.add(title(row)));
        // The order is checked as well: the first row is WeChat, which the click below uses.
        assertEquals(List.of("微信", "微信小程序", "微信朋友圈", "QQ"), titles);
        // WeChat is not installed on this host: the share starts, fails, and the sheet is gone.
        RoboSupport.click(activity, rows.get(0).itemView.findViewById(R.id.share_adapter_item_layout));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void thePostersCodeHoldsThePagesAddress() throws Exception {
        String page = "https://api.newsportal.example/ugc/uc/doc/view?id=3001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class)
                .putExtra("url", page).putExtra("title", "市政府召开常务会议部署城市更新工作");
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        // The page names its picture, as the article pages do.
        activity.jsBridge.setDocInfo("{\"prePicUrl\":\"https://cdn.example/config/config/img/doc_3001.png\"}");
        RoboSupport.click(activity, activity.toolbarRight);
        Dialog sheet = ShadowDialog.getLatestDialog();
        List<RecyclerView.ViewHolder> rows = rows(sheet, R.id.dialog_bottomsheet_recycler);
        // The poster row is found by its title, 海报分享, not by its position; get() throws if the
        // sheet has no such row.
        RecyclerView.ViewHolder poster = rows.stream().filter(row -> title(row).equals("海报分享")).findFirst().get();
        RoboSupport.click(activity, poster.itemView.findViewById(R.id.share_adapter_item_layout));

        Dialog posterSheet = ShadowDialog.getLatestDialog();
        assertTrue(posterSheet.isShowing());
        ImageView code = posterSheet.findViewById(R.id.sheet_dialog_poster_code);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride equal to the width, which is the
        // layout that RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader that the image is just the code, unrotated, so it skips
        // locating it. decode throws if the bitmap holds no readable code.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(page, decoded);
    }
}
