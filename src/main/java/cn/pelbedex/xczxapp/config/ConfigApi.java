/*
 * Stores and reads single string settings in the private "sp_config" SharedPreferences file. Both
 * methods open that file afresh on each call.
 */
package cn.pelbedex.xczxapp.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigApi {

    public static final String SP_CONFIG = "sp_config";

    public static final String SP_START_KEY = "sp_start_key";

    public static void setOneConfig(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (sp != null) {
            editor = sp.edit();
            editor.putString(key, value);
            // commit() blocks until the value is written to disk, and its boolean result is
            // ignored.
            editor.commit();
        }
    }

    public static String getOneConfig(Context context, String key) {
        String config = "";
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        if (sp != null) {
            // A key that was never set comes back as an empty string, not null.
            config = sp.getString(key, "");
        }
        return config;
    }
}
