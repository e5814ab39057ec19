package app.cache;

import android.content.Context;

import java.io.File;

import app.util.FileUtils;
import cn.pelbedex.xczxapp.App;

/**
 * 缓存路径配置
 * <p>
 * 单例模式。路径在创建实例时算出，init()创建各个文件夹。
 */
public class CacheConfig {

    public static CacheConfig instance;

    /** 远程配置JSON文件，放在files目录，清理缓存时保留 */
    public String configPath;
    /** 缓存根目录，WebView缓存也在这里；清理缓存和cacheVer变化时清空 */
    public String cachePath;
    /** 新闻列表第一页的缓存文件 */
    public String newsListCachePath;
    /** 压缩后的视频等 */
    public String compressPath;
    /** 自定义Tab图标，图标包解压后的位置 */
    public String appImgDir;
    /** 图标包目录，config.json所在位置 */
    public String iconDir;
    /** 下载目录（图标包、安装包） */
    public String downloadPath;

    public static CacheConfig getInstance() {
        if (instance == null) {
            synchronized (CacheConfig.class) {
                if (instance == null) {
                    instance = new CacheConfig();
                }
            }
        }
        return instance;
    }

    public CacheConfig() {
        // App.getInstance() must already be set, as for PreferenceStore.
        Context context = App.getInstance();
        File filesDir = context.getFilesDir();
        File cacheDir = context.getCacheDir();
        // The icon zip is unzipped into the external files directory (HomeActivity), so the icon
        // folder must live there; without external storage the internal files directory is used.
        File externalDir = FileUtils.getExternalFilesDirectory(context);
        if (externalDir == null) {
            externalDir = filesDir;
        }
        configPath = new File(new File(filesDir, "config"), "config.json").getPath();
        cachePath = new File(cacheDir, "app").getPath();
        newsListCachePath = new File(cachePath, "news_list.json").getPath();
        compressPath = new File(cacheDir, "compress").getPath();
        // The zip holds the folder "icon" with config.json and the tab images side by side.
        iconDir = new File(externalDir, "icon").getPath();
        appImgDir = iconDir;
        downloadPath = new File(externalDir, "download").getPath();
    }

    /**
     * 创建缓存文件夹
     */
    public void init() {
        FileUtils.createDirectory(new File(configPath).getParent());
        FileUtils.createDirectory(cachePath);
        FileUtils.createDirectory(compressPath);
        FileUtils.createDirectory(iconDir);
        FileUtils.createDirectory(downloadPath);
    }
}
