/*
 * Static helpers for files and storage on Android: clipboard copy, directory creation, deletion,
 * size formatting and measuring, storage locations, video duration, and whole-file string reads
 * and writes. Errors are mostly caught and printed, and the methods report failure through their
 * return value: false, 0 or an empty string. writeStringToFile calls deleteFile to remove a partly
 * written or unwanted file, and createDirectory checks its path before handing off to
 * ensureDirectory.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件相关操作类
 */
public class FileUtils {


    /**
     * 复制到剪切板
     */
    public static boolean copyToClipboard(Context context, CharSequence text) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {

            // The text serves as both the clip's label and its content.
            ClipData clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);

            return true;
        }
        return false;
    }


    /**
     * 确保文件目录存在
     */
    public static boolean ensureDirectory(File dir) {

        if (dir.exists()) {

            if (dir.isDirectory()) {

                return true;

            } else {
                // A plain file in the way is removed so mkdirs can create the directory in its
                // place. If the delete fails, mkdirs fails too and false is returned.
                dir.delete();
            }
        }
        return dir.mkdirs();
    }


    /**
     * 创建文件夹
     */
    public static boolean createDirectory(String dir) {
        // Null or empty paths give false without touching the file system.
        if (!TextUtils.isEmpty(dir)) {
            File fileDir = new File(dir);
            return ensureDirectory(fileDir);
        } else {
            return false;
        }
    }


    /**
     * 删除文件
     */
    public static void deleteFile(String path) {

        try {

            // A null path makes the File constructor throw NullPointerException, which the catch
            // prints.
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long fileS) {

        String fileSizeString;

        DecimalFormat df = new DecimalFormat("#.00");

        // Zero is handled on its own because the "#.00" pattern has no required integer digit and
        // would print ".00".
        if (fileS == 0) {

            fileSizeString = "0B";

        } else if (fileS < 1024) {

            // Below 1024 the byte count still shows two decimals; for example, 500 gives
            // "500.00B".
            fileSizeString = df.format((double) fileS) + "B";

        } else if (fileS < 1048576) {

            // 1536 / 1024 = 1.5, shown as "1.50KB". The MB and GB branches divide by 1024² and
            // 1024³.
            fileSizeString = df.format((double) fileS / 1024) + "KB";

        } else if (fileS < 1073741824) {

            fileSizeString = df.format((double) fileS / 1048576) + "MB";

        } else {

            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }

        return fileSizeString;
    }


    /**
     * 获取存储卡根目录
     */
    public static File getStorageDirectory(Context context) {
        // Falls back to the app's internal files directory when external storage is not mounted.
        return isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
    }

    /**
     * 获取当前应用的外部存储路径
     */
    public static File getExternalFilesDirectory(Context context) {
        return context.getExternalFilesDir(null);
    }


    /**
     * 获取当前应用的内部存储路径
     */
    public static File getInternalFilesDirectory(Context context) {
        return context.getFilesDir();
    }


    /**
     * 获取视频时长
     */
    public static long getVideoDuration(String filePath) {

        long duration = 0;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {

            mmr.setDataSource(filePath);
            // The duration is in milliseconds. A missing value hands null to parseLong, which
            // throws and leaves the result at 0.
            String mediaDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            duration = Long.parseLong(mediaDuration);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return duration;
    }


    /**
     * 根据完整路径获取文件名
     */
    public static String getFileName(String filePath) {
        // lastIndexOf gives −1 when there is no slash, so the whole string is returned. A path
        // ending in a slash gives an empty string.
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    }


    /**
     * 获取文件的大小
     */
    public static long getFileSize(File file) {

        long size = 0;

        if (file != null && file.exists()) {

            FileInputStream fileInputStream = null;
            try {

                fileInputStream = new FileInputStream(file);
                // The size is read from available() on a fresh stream. A null, missing or
                // unreadable file yields 0.
                size = fileInputStream.available();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }


    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String filePath) {

        File file = new File(filePath);

        if (file.exists()) {

            return true;
        }

        return false;
    }


    /**
     * 读取文件,返回字符串
     */
    public static String readFileToString(String filePath) {

        if (StringUtils.isEmpty(filePath)) {

            return "";
        }

        String fileData = "";
        File file = new File(filePath);

        if (file.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(filePath);

                // The buffer is sized from available(), filled by a single read and decoded as
                // UTF-8. A null or empty path, or a missing file, gives an empty string.
                byte[] buffer = new byte[fileInputStream.available()];
                fileInputStream.read(buffer);
                fileInputStream.close();

                fileData = new String(buffer, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileData;
    }


    /**
     * 判断外部存储是否可用
     */
    public static boolean isExternalStorageMounted() {

        String state = Environment.getExternalStorageState();

        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 写字符串到文件
     */
    public static boolean writeStringToFile(String filePath, String writeStr) {

        // A null or empty string deletes the target and reports false instead of writing an empty
        // file.
        if (!TextUtils.isEmpty(writeStr)) {

            FileOutputStream outputStream = null;
            try {

                File file = new File(filePath);

                // An existing file is deleted first and FileOutputStream then creates it again, so
                // old contents never remain.
                if (file.exists()) {
                    file.delete();

                } else {
                    file.createNewFile();
                }
                outputStream = new FileOutputStream(filePath);
                outputStream.write(writeStr.getBytes());
                outputStream.close();

                return true;

            } catch (Exception e) {
                e.printStackTrace();
                // On failure any partly written file is removed, so callers do not find a
                // truncated copy.
                deleteFile(filePath);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {

            deleteFile(filePath);
        }

        return false;
    }


}
