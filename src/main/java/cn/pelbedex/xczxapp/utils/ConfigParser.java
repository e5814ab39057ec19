package cn.pelbedex.xczxapp.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.util.LogUtils;
import cn.pelbedex.xczxapp.bean.ConfigureBean;

/**
 * Reads the G2 configuration (GET …/config/?act=AND) into a ConfigureBean; its JSON keys are the
 * bean's field names.
 */
public class ConfigParser {

    private final String json;

    public ConfigParser(String json) {
        this.json = json;
    }

    /** Null when there is no text or it is not a configuration object. */
    public ConfigureBean parse() {
        if (TextUtils.isEmpty(json) || !json.trim().startsWith("{")) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ConfigureBean.class);
        } catch (JsonParseException | IllegalStateException e) {
            LogUtils.logError("ConfigParser: " + e.getMessage());
            return null;
        }
    }
}
