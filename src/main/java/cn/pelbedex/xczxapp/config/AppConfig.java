package cn.pelbedex.xczxapp.config;

import android.content.Context;

import java.io.File;

import app.util.FileUtils;
import cn.pelbedex.xczxapp.App;

/**
 * Paths of the G2 screens (their cached configuration, icon theme, caches, drafts and saved
 * media). Computed once from the running App; the folders are made on first use.
 */
public class AppConfig {

    public static AppConfig instance;

    /** Cached G2 configuration JSON (kept apart from the G3 one, which has another format). */
    public String configPath;
    /** Unzipped bottom-tab icon theme (config.json and the tab images; the zip holds the folder "icon"). */
    public String iconPath;
    /** Cache root that "clear cache" empties. */
    public String cachePath;
    public String cacheDir;
    public String imageCachePath;
    public String imageCacheDir;
    public String mediaCacheDir;
    public String compressPath;
    public String compressSavePath;
    public String draftPath;
    public String mediaDir;
    public String savePath;
    public String saveDir;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(App.getInstance());
        }
        return instance;
    }

    private AppConfig(Context context) {
        File files = context.getFilesDir();
        File external = FileUtils.getExternalFilesDirectory(context);
        if (external == null) {
            external = files;
        }
        configPath = new File(new File(files, "g2config"), "config.json").getPath();
        iconPath = dir(new File(external, "icon"));
        cachePath = dir(new File(context.getCacheDir(), "app"));
        cacheDir = cachePath;
        imageCachePath = dir(new File(cachePath, "image"));
        imageCacheDir = imageCachePath;
        mediaCacheDir = dir(new File(cachePath, "media"));
        compressPath = dir(new File(cachePath, "compress"));
        compressSavePath = compressPath;
        draftPath = new File(dir(new File(files, "draft")), "draft.json").getPath();
        mediaDir = dir(new File(external, "media"));
        savePath = dir(new File(external, "save"));
        saveDir = savePath;
        FileUtils.createDirectory(new File(configPath).getParent());
    }

    private static String dir(File dir) {
        FileUtils.ensureDirectory(dir);
        return dir.getPath();
    }
}
