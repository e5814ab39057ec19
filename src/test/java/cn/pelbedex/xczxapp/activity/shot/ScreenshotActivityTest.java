/*
 * Tests the screenshot path from a web page. WebPageActivity opens its share board, and the 截屏
 * entry starts ScreenshotActivity. The test checks that the shown image matches the static
 * ScreenshotActivity.shotBitmap and that the QR code decodes to the page's address. A fixed screen
 * size and native graphics mode give real bitmaps with stable sizes, and a rotation checks that
 * the recreated screen still shows the same shot. Because shotBitmap is static, tearDown clears it
 * so one test's shot does not reach the next.
 */
package cn.pelbedex.xczxapp.activity.shot;

import static cn.pelbedex.xczxapp.activity.user.PosterActivityTest.qr;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.utils.JSON;
import stubserver.StubServer;

/** A G1 page's share board takes a screenshot: the screenshot screen shows it with the page's QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotActivityTest {

    private static final String PAGE = "https://app.newsportal.example/html/110022/list.html";

    @Before
    public void setUp() throws Exception {
        // The server has to be running before the configuration is fetched from it below.
        StubServer.ensureStarted();
        // The G1 config, as WelcomeActivity applies it.
        ApiConfig.setConfigBean(JSON.parseObject(new String(
                new URL("https://u.news.example/config/?act=AND").openStream().readAllBytes(), StandardCharsets.UTF_8)));
    }

    @After
    public void tearDown() {
        ScreenshotActivity.shotBitmap = null;
        RoboSupport.resetSingletons();
    }

    @Test
    public void thePagesShotHoldsItsCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                .putExtra("url", PAGE).putExtra("shareFlag", 0);
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        RoboSupport.click(page, page.findViewById(R.id.toolbar_right));
        ArrayList<View> shot = new ArrayList<>();
        // The share board is the latest dialog. Its decor view is searched for the view labelled
        // 截屏, and the first match is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shot, "截屏", View.FIND_VIEWS_WITH_TEXT);
        shot.get(0).performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        // Only the target component is checked here; the screenshot screen is then built from that
        // same intent.
        assertEquals(ScreenshotActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ScreenshotActivity> controller = Robolectric.buildActivity(ScreenshotActivity.class, next).setup();
        ImageView picture = controller.get().findViewById(R.id.activity_screen_shot_iv);
        int width = ScreenshotActivity.shotBitmap.getWidth();
        // Matching the intrinsic width shows the ImageView holds the captured bitmap at its own
        // size.
        assertEquals(width, picture.getDrawable().getIntrinsicWidth());
        ImageView code = controller.get().findViewById(R.id.activity_screen_shot_code);
        // The QR code is filled in later, so the test polls until PosterActivityTest.qr decodes it
        // to the page's URL.
        RoboSupport.waitFor("the page's code", () -> PAGE.equals(qr(code)));

        // Turning the device recreates the screen, which still shows the shot.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, so the ImageView is looked up again on the
        // new instance. The width still matching shows the shot is kept across recreation through
        // the static field.
        controller.configurationChange(turned);
        ImageView again = controller.get().findViewById(R.id.activity_screen_shot_iv);
        assertEquals(width, again.getDrawable().getIntrinsicWidth());
    }
}
