package cn.pelbedex.xczxapp.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files for the G1 publish screens: read a picture at a given size, write JPEG/PNG files.
 */
public class PictureUtil {

    /**
     * The picture at path, read at no more than about width x height (a power-of-two sample
     * size keeps memory low); null when it can't be read.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture at path scaled to exactly width x height; null when it can't be read. */
    public static Bitmap zoomBitmap(String path, int width, int height) {
        Bitmap source = getBitmap(path, width, height);
        return source == null ? null : Bitmap.createScaledBitmap(source, Math.max(1, width), Math.max(1, height), true);
    }

    /** As zoomBitmap; the format tells how the result will be saved (PNG keeps transparency). */
    public static Bitmap zoomBitmap(String path, int width, int height, Bitmap.CompressFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = format == Bitmap.CompressFormat.PNG ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        return source == null ? null : Bitmap.createScaledBitmap(source, Math.max(1, width), Math.max(1, height), true);
    }

    /** Writes the bitmap as a JPEG (quality 90) at path and returns the file. */
    public static File saveBitmap2Jpg(Bitmap bitmap, String path) throws IOException {
        if (!write(bitmap, path, Bitmap.CompressFormat.JPEG)) {
            throw new IOException("can't write " + path);
        }
        return new File(path);
    }

    /** Writes the bitmap as a PNG at path. */
    public static void writeImgFile(Bitmap bitmap, String path) {
        write(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static boolean write(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
