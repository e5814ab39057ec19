package cn.pelbedex.xczxapp.utils;

import app.cache.CacheConfig;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;

import com.google.gson.Gson;

/**
 * 应用远程配置管理
 * <p>
 * Keeps the last parsed configuration in memory. The callers download the config JSON and write the
 * raw text to CacheConfig.configPath themselves; when nothing has been parsed in this process yet,
 * the getters read that cached file.
 */
public class AppConfigManager {

    public static AppConfigManager instance;

    /** 当前配置，parseConfig成功后更新 */
    public ConfigureEntity configureEntity;

    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解析配置JSON，成功后作为当前配置保存
     *
     * @param json 配置JSON
     * @return 配置，JSON为空或解析失败时返回null，当前配置不变
     */
    public synchronized ConfigureEntity parseConfig(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The top-level keys are the ConfigureEntity field names; nested beans map their own keys.
            ConfigureEntity entity = new Gson().fromJson(json, ConfigureEntity.class);
            if (entity != null) {
                configureEntity = entity;
            }
            return entity;
        } catch (Exception e) {
            LogUtils.logError("------parseConfig failed------" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取配置，内存中没有时读取本地缓存的配置文件
     *
     * @return 配置，没有缓存时返回null
     */
    public synchronized ConfigureEntity getConfigEntity() {
        if (configureEntity == null) {
            parseConfig(FileUtils.readFileToString(CacheConfig.getInstance().configPath));
        }
        return configureEntity;
    }

    /**
     * 获取配置，同getConfigEntity
     */
    public ConfigureEntity getConfigure() {
        return getConfigEntity();
    }

    /**
     * 获取配置，同getConfigEntity
     */
    public ConfigureEntity getConfig() {
        return getConfigEntity();
    }
}
