// Stand-in for NoHttp's BitmapBinary (NoHttp is not served): a bitmap sent as a multipart part,
// compressed as PNG when the name ends in .png, else as JPEG.
package com.yanzhenjie.nohttp;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

public class BitmapBinary extends BasicBinary {

    private final Bitmap bitmap;

    public BitmapBinary(Bitmap bitmap, String fileName) {
        super(fileName, isPng(fileName) ? "image/png" : "image/jpeg");
        this.bitmap = bitmap;
    }

    private static boolean isPng(String name) {
        return name != null && name.toLowerCase().endsWith(".png");
    }

    @Override
    protected long getBinaryLength() {
        return -1;
    }

    @Override
    protected void onWrite(OutputStream out) throws IOException {
        bitmap.compress(isPng(getFileName()) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
    }
}
