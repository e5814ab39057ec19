/*
 * Checks the screenshot screen: the test puts a blank bitmap in the activity's static shotBitmap,
 * opens the screen for the page, waits until the code image decodes to the page's URL, taps a
 * sticker and checks the phrase and selection marks change, then shares through
 * PosterActivityTest's WeChat helper. The static bitmap is state shared between test and activity,
 * so tearDown clears it along with the singletons.
 */
package cn.pelbedex.xczxapp.activity.user;

import static cn.pelbedex.xczxapp.activity.user.PosterActivityTest.PAGE;
import static cn.pelbedex.xczxapp.activity.user.PosterActivityTest.qr;
import static cn.pelbedex.xczxapp.activity.user.PosterActivityTest.shareToWechat;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import stubserver.StubServer;

/** The screenshot of a page framed with a sticker, a phrase and the page's QR code, and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotActivityTest {

    @Before
    public void setUp() {
        // Started before any activity is built, as in PosterActivityTest, so the screen has the
        // stub server running while it sets up.
        StubServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // The static shot would otherwise stay set for the next test that builds this activity.
        ScreenshotActivity.shotBitmap = null;
        RoboSupport.resetSingletons();
    }

    @Test
    public void theFramedShotIsShared() {
        // Set before buildActivity so the shot is already there when setup() runs; a blank 300x400
        // ARGB bitmap is enough because only the frame around it is checked.
        ScreenshotActivity.shotBitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenshotActivity.class).putExtra("url", PAGE);
        ScreenshotActivity activity = Robolectric.buildActivity(ScreenshotActivity.class, intent).setup().get();
        ImageView code = activity.findViewById(R.id.activity_screen_shot_code);
        RoboSupport.waitFor("the page's code", () -> PAGE.equals(qr(code)));

        TextView phrase = activity.findViewById(R.id.activity_screen_shot_et);
        // The phrase the screen starts with, before any sticker is tapped.
        assertEquals("撸起袖子积极干", phrase.getText().toString());
        LinearLayout stickers = activity.findViewById(R.id.activity_screen_shot_hs);
        // Child 2 is the third sticker; tapping it swaps the phrase for that sticker's own and
        // moves the selection off the first sticker.
        RoboSupport.click(activity, stickers.getChildAt(2));
        assertEquals("接地气的新闻", phrase.getText().toString());
        assertEquals(View.GONE, stickers.getChildAt(0).findViewById(R.id.shot_logo_select).getVisibility());

        // The frame is captured and shared as a picture.
        shareToWechat(activity, activity.findViewById(R.id.activity_screen_shot_more));
    }
}
