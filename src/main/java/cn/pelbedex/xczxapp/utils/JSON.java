package cn.pelbedex.xczxapp.utils;

import cn.pelbedex.xczxapp.bean.ConfigBean;

import com.google.gson.Gson;

/**
 * Reads the G1 configuration (config/?act=AND) into ConfigBean; the JSON keys are its field names.
 */
public class JSON {

    /** null for null or empty text; a text that is not the config's JSON throws (JsonSyntaxException). */
    public static ConfigBean parseObject(String json) {
        return json == null || json.trim().isEmpty() ? null : new Gson().fromJson(json, ConfigBean.class);
    }
}
