/*
 * Feeds CaptureActivity a synthetic camera preview frame that holds a QR code and checks what
 * happens. A web address must start WebDetailActivity with that address as the url extra. Plain
 * text must appear as a toast while the activity stays open. setUp grants the camera permission
 * before the activity is built. showCode encodes the content, paints it into an NV21 frame and
 * passes the frame to the shadow of the activity's camera.
 */
package cn.pelbedex.xczxapp.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;

/**
 * The camera is a device: Robolectric's camera stands in for it, and the test hands it a preview
 * frame (NV21, 640x480) that shows a QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private CaptureActivity activity;

    @Before
    public void setUp() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private void showCode(String content) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 is a full luma plane of 640*480 = 307200 bytes followed by interleaved chroma at
        // quarter size, 153600 bytes, for 460800 in all. Filling with 128 makes the chroma
        // neutral, so the picture is grey-scale.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 400x400 code is centred: x from 120 to 519 and y from 40 to 439, since
                // (640-400)/2 = 120 and (480-400)/2 = 40. Outside it, and for light modules, luma
                // is 255. Only the first 480 rows, the luma plane, are written.
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
                frame[y * 640 + x] = dark ? 0 : (byte) 255;
            }
        }
        shadowOf(activity.camera).invokePreviewCallback(frame);
    }

    @Test
    public void aScannedAddressOpensInTheWebPage() throws Exception {
        showCode("https://app.newsportal.example/html/topic.html?id=1");
        RoboSupport.waitFor("page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.newsportal.example/html/topic.html?id=1", page.getStringExtra("url"));
    }

    @Test
    public void scannedTextIsShownAndTheScanGoesOn() throws Exception {
        showCode("星城新闻");
        RoboSupport.waitFor("text", () -> "星城新闻".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
