package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import stubserver.StubServer;

/**
 * The poster of a page, opened by its intent: its title, today's date and the page's QR code. The
 * code is read from the pixels that Glide decoded, which takes the native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterActivityTest {

    static final String PAGE = "https://api.newsportal.example/ugc/uc/doc/view?id=3001";

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** The text of the QR code an image view shows, null while it shows none. */
    public static String qr(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) { // a cross-fade: the picture is its second layer
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** Taps the screen's share button and picks WeChat on the board: the share starts and fails on this host. */
    static void shareToWechat(Object screen, View more) {
        RoboSupport.click(screen, more);
        ArrayList<View> wechat = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(wechat, "微信", View.FIND_VIEWS_WITH_TEXT);
        wechat.get(0).performClick();
        RoboSupport.waitFor("the share's result", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePosterHoldsThePagesCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class)
                .putExtra("url", PAGE).putExtra("title", "市政府召开常务会议部署城市更新工作")
                .putExtra("titleImg", "https://cdn.example/config/config/img/doc_3001.png");
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        ImageView code = activity.findViewById(R.id.poster_code_iv);
        RoboSupport.waitFor("the page's code", () -> PAGE.equals(qr(code)));
        assertEquals("市政府召开常务会议部署城市更新工作",
                ((TextView) activity.findViewById(R.id.poster_center_title)).getText().toString());
        // The date is drawn into a picture once the head is laid out.
        assertNotNull(((ImageView) activity.findViewById(R.id.poster_date_iv)).getDrawable());
        RoboSupport.waitFor("the page's picture", () -> ((ImageView) activity.findViewById(R.id.poster_img)).getDrawable() != null);
        // The poster is captured and shared as a picture.
        shareToWechat(activity, activity.findViewById(R.id.poster_more));
    }
}
