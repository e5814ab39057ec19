package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.net.Uri;

/**
 * 图片、视频尺寸工具类
 */
public class ImageUtils {

    /** Common screen and video sides in px, all even as the H.264 encoder requires. */
    private static final int[] SCREEN_SIZES = {240, 320, 360, 480, 540, 640, 720, 800, 854, 960, 1024,
            1080, 1280, 1440, 1600, 1920, 2160, 2560, 3840};

    /**
     * 获取Uri对应的文件路径，同UriUtils.getPath
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return UriUtils.getPath(context, uri);
    }

    /**
     * 取最接近的常用屏幕尺寸，用于视频压缩的输出宽高
     * <p>
     * Example: 1279 gives 1280 and 855 gives 854; on a tie the smaller size wins.
     */
    public static int nearestScreenWidth(int size) {
        int nearest = SCREEN_SIZES[0];
        for (int candidate : SCREEN_SIZES) {
            if (Math.abs(candidate - size) < Math.abs(nearest - size)) {
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Saves the picture as a JPEG in the app's picture folder (dirName under its external files) and
     * returns the file's path; "" when it can't be written.
     */
    public static String saveBitmap(String dirName, android.graphics.Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        java.io.File dir = new java.io.File(FileUtils.getRootDir(cn.pelbedex.xczxapp.App.getInstance()), dirName);
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, FileNameUtils.createName() + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Writes the picture at srcPath as a JPEG to jpgPath; false when it is no picture or can't be written. */
    public static boolean convertToJpg(String srcPath, String jpgPath) {
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpgPath)) {
            return bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
