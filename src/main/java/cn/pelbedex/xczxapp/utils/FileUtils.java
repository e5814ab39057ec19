package cn.pelbedex.xczxapp.utils;

import android.content.Context;

import java.io.File;

import cn.pelbedex.xczxapp.config.AppConfig;

/**
 * The G2 screens' file helpers: app.util.FileUtils's, plus reading any file as text, keeping
 * the cached G2 configuration (AppConfig.configPath) and the mag circle's draft (AppConfig.draftPath).
 */
public class FileUtils extends app.util.FileUtils {

    /** The file's text, "" when it is missing or unreadable. */
    public static String readFile(String path) {
        return readFileToString(path);
    }

    /** Keeps the configuration text for the next start. */
    public static boolean saveConfig(String json) {
        String path = AppConfig.getInstance().configPath;
        createDirectory(new File(path).getParent());
        return writeStringToFile(path, json);
    }

    /** Drops a cached configuration that could not be read. */
    public static void resetConfig() {
        deleteFile(AppConfig.getInstance().configPath);
    }

    /** Drops the cached configuration after a failed fetch, so the next start fetches it again. */
    public static void clearConfig() {
        deleteFile(AppConfig.getInstance().configPath);
    }

    /** Keeps an unfinished post (AppConfig.draftPath). */
    public static boolean saveDraft(String json) {
        return writeStringToFile(AppConfig.getInstance().draftPath, json);
    }

    /** Drops a draft that could not be read or has been taken up. */
    public static void deleteDraft() {
        deleteFile(AppConfig.getInstance().draftPath);
    }

    /** Drops the draft when the screen is left with nothing to keep. */
    public static void clearDraft() {
        deleteDraft();
    }

    /** A picture of the video's first frame saved beside the app's pictures, null when none can be read. */
    public static String createVideoThumbnail(String videoPath) {
        android.graphics.Bitmap frame = app.util.StringUtils.getVideoThumbnail(videoPath);
        return frame == null ? null : ImageUtils.saveBitmap("XCZX", frame);
    }

    /** The app's folder on external storage (its files dir there, else the internal one). */
    public static File getRootDir(Context context) {
        File dir = getExternalFilesDirectory(context);
        return dir != null ? dir : context.getFilesDir();
    }
}
