/*
 * Runs a camera scan screen. onResume checks the camera permission and opens the camera, the
 * surface callbacks supply the preview surface, and startPreview begins once both are there,
 * whichever comes second. onPreviewFrame hands at most one frame at a time to a single worker
 * thread. There decode runs ZXing on it, and the UI thread then clears the busy flag and passes
 * any hit to onScannerCompletion. onPause releases the camera and onDestroy stops the worker, and
 * the camera field is the state each of these steps checks.
 */
package cn.pelbedex.xczxapp.zxing.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xctt.zxing.OnScannerCompletionListener;
import cn.pelbedex.xctt.zxing.result.URIResult;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.view.CustomToast;

/**
 * Scan screen opened from MyFragment and from pages (JsBridge openQR with "openType" 1, openOCR
 * with "openType" 2 and an "ocrEntity"). In QR mode the back camera's preview frames (NV21, whose
 * first width*height bytes are the luminance) are decoded with ZXing on a worker thread, one frame
 * at a time; a scanned web address opens in WebDetailActivity, any other content is shown and the
 * scan goes on. The OCR mode shows the preview only: no text recognition is built.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        OnScannerCompletionListener {
    /**
     * Values of the "openType" extra; onPreviewFrame decodes frames only in TYPE_QR.
     */
    public static final int TYPE_QR = 1;
    public static final int TYPE_OCR = 2;
    /**
     * Matched in onRequestPermissionsResult; answers to any other request code are left to the
     * base class.
     */
    public static final int REQUEST_CAMERA = 1;

    /**
     * Read once in initViews; a missing extra means TYPE_QR.
     */
    public int openType;
    /**
     * Null until surfaceCreated and again after surfaceDestroyed; startPreview waits while it is
     * null.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * Non-null only between openCamera and releaseCamera; the UI-thread step of a decode checks
     * it, so a result that finishes after onPause is dropped.
     */
    public Camera camera;
    /** A frame is being decoded; frames that arrive meanwhile are dropped. */
    public boolean decoding;
    /**
     * Configured once in initViews and afterwards used only inside decode on the worker thread.
     */
    public final MultiFormatReader reader = new MultiFormatReader();
    /**
     * A single thread, so decodes never overlap and the shared reader is never used by two
     * threads.
     */
    public final ExecutorService decoder = Executors.newSingleThreadExecutor();

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void initViews() {
        super.initViews();
        openType = getIntent().getIntExtra("openType", TYPE_QR);
        initToolbar();
        toolbarTitle.setText(openType == TYPE_OCR ? "识别" : "扫一扫");
        toolbarRight.setVisibility(View.INVISIBLE);
        // Limits the reader to QR codes, so it does not try the other formats on every frame.
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE)));
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume because the permission can be withdrawn while the screen is
        // paused; openCamera returns at once if a camera is already held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult, which opens the camera or closes
            // the screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onPause() {
        // Released before the base class pauses, so the camera is never held while the screen is
        // in the background; onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Interrupts a decode still running; if its result is still posted, the null camera check
        // in onPreviewFrame's UI step drops it.
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array, as when the request is cancelled, counts as a denial and
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                CustomToast.INSTANCE.show("需要相机权限才能扫码");
                finish();
            }
        }
    }

    public final void openCamera() {
        // onResume and onRequestPermissionsResult can both call this, and the guard keeps a second
        // call from opening the camera twice.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or cannot be
            // reached, and returns null when there is no back camera; both cases end in the
            // message below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            CustomToast.INSTANCE.show("无法打开相机");
            finish();
            return;
        }
        // Registered before the preview starts, so the first frames already reach onPreviewFrame.
        camera.setPreviewCallback(this);
        startPreview();
    }

    /** Starts the preview once both the camera and the preview surface are there. */
    public final void startPreview() {
        // Called from both openCamera and surfaceCreated; only the later of the two gets past this
        // check.
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            // Rotates only what is shown, for a portrait screen; the frames given to the callback
            // stay in sensor orientation, and decode reads them that way.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            // A surface that cannot be attached is only logged, and the screen stays without a
            // preview.
            e.printStackTrace();
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame arrives for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Only forgets the holder; the camera itself is stopped in onPause.
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames that arrive while one is decoding, in OCR mode, or without data are dropped
        // rather than queued, so the worker never falls behind the camera.
        if (decoding || openType != TYPE_QR || data == null) {
            return;
        }
        decoding = true;
        // The size is read here, while cam is still open on this thread, and handed to the worker
        // as plain numbers.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both setting and clearing the flag happen on the UI thread, so the next
                        // frame is accepted only after this runs.
                        decoding = false;
                        // ResultParser classifies the decoded text, for example a URL or plain
                        // text, before it is handed on.
                        if (result != null && camera != null) {
                            onScannerCompletion(result, ResultParser.parseResult(result), null);
                        }
                    }
                });
            }
        });
    }

    /** The code in a preview frame, or null when the frame holds none. */
    public final Result decode(byte[] data, int width, int height) {
        // Uses the whole frame with no crop and no mirroring; for a 1280x720 preview the source
        // reads the first 921600 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState keeps the hints set in initViews instead of passing them on each
            // call; a frame without a readable code throws a ReaderException.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on both paths so the reader carries no state from one frame into the next.
            reader.reset();
        }
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        // A web address opens in WebDetailActivity and closes the scanner; any other type, such as
        // plain text, is shown as a toast, and scanning continues because decoding is already
        // false again.
        if (parsedResult.getType() == ParsedResultType.URI) {
            URIResult uriResult = new URIResult((URIParsedResult) parsedResult);
            Bundle bundle = new Bundle();
            bundle.putString("title", uriResult.getTitle());
            bundle.putString("url", uriResult.getUri());
            openActivity(WebDetailActivity.class, bundle);
            // Finishing the screen goes through onPause, which releases the camera.
            finish();
        } else {
            CustomToast.INSTANCE.show(parsedResult.getDisplayResult());
        }
    }

    @Override
    public void onToolbarClick(View view) {
        super.onToolbarClick(view);
        // Only the left toolbar button is handled here; the right one is hidden in initViews.
        if (view.getId() == R.id.common_toolbar_left) {
            finish();
        }
    }
}
