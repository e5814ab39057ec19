package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/**
 * G1 files: the app's own folder (cached config, icon theme, circle drafts, watermark) and file
 * sizes, names and copies.
 */
public class FileUtil {

    /** The app's own folder (internal storage). */
    public static String getAppPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** The last fetched G1 configuration. */
    public static String getConfigPath(Context context) {
        return getAppPath(context) + "/config.json";
    }

    /** Where the icon-theme zip unpacks (icon/config.json and the tab pictures). */
    public static String getIconPath(Context context) {
        return getAppPath(context) + "/icon";
    }

    /** The unsent circle post. */
    public static String getDraftsPath(Context context) {
        return getAppPath(context) + "/circle_drafts.json";
    }

    /** The downloaded watermark picture, and its copy scaled for one picture. */
    public static String getMarkPath(Context context) {
        return getAppPath(context) + "/watermark.png";
    }

    public static String getTempMarkPath(Context context) {
        return getAppPath(context) + "/watermark_temp.png";
    }

    /** The file's text (UTF-8), or null when there is no such file. */
    public static String getFileUTF8(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean write(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void writeConfig(Context context, String config) {
        write(getConfigPath(context), config);
    }

    public static void deleteConfig(Context context) {
        new File(getConfigPath(context)).delete();
    }

    public static boolean saveDrafts(Context context, String json) {
        return write(getDraftsPath(context), json);
    }

    public static void deleteDrafts(Context context) {
        new File(getDraftsPath(context)).delete();
    }

    /** The last part of a URL's or path's name. */
    public static String getFileName(String url) {
        return Utils.getUrlName(url);
    }

    /** Length of a video or audio file in whole seconds (the progress dialogs' unit), 0 when it can't be read. */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Integer.parseInt(d) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Size in bytes of a file, or of everything in a folder. */
    public static long getFileSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            for (File child : children == null ? new File[0] : children) {
                size += getFileSize(child);
            }
            return size;
        }
        return file.length();
    }

    /** The files of both lists, first's before second's; a missing list (null) adds none. */
    public static File[] concat(File[] first, File[] second) {
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        File[] all = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /** The size of a file as text, e.g. "1.50MB". */
    public static String getFileSize2(File file) {
        return formetFileSize(getFileSize(file));
    }

    /** Bytes as text in B, KB, MB or GB with two decimals, e.g. 1536 → "1.50KB". */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String sizeFormatNum2String(long size) {
        return formetFileSize(size);
    }

    /** Copies a file (over an existing one); false when it can't. */
    public static boolean copy(String from, String to) {
        new File(to).getAbsoluteFile().getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            out.write(readAll(in));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}
