package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cn.pelbedex.xczxapp.bean.AdvBean;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.entity.UserInfo;

/**
 * What the G2 screens keep between runs (preference file "g2": the client IP, the last splash ad,
 * the clearVer last applied, the push switch, one-time guide flags). The user and the privacy
 * consent are the app's own (PreferenceStore): the G2 drawer logs in through LoginActivity.
 */
public final class UserUtils {

    private static final String PREFS = "g2";
    private static final String KEY_IP = "ip";
    private static final String KEY_ADV = "adv";
    private static final String KEY_CLEAR_VER = "clear_ver";
    private static final String KEY_PUSH_ON = "push_on";

    private UserUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True until the privacy agreement has been accepted (the same consent as the G3 splash's). */
    public static boolean needAgreement(Context context) {
        return PreferenceStore.getInstance().isFirstLaunch();
    }

    public static void setNeedAgreement(Context context, boolean need) {
        PreferenceStore.getInstance().setFirstLaunch(need);
    }

    public static boolean isLogin(Context context) {
        return PreferenceStore.getInstance().isLoggedIn();
    }

    public static boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    /**
     * The logged-in user, null when there is none. The G2 screens send getSign() as the login token,
     * which the app's store keeps as the user sign (its sign is the user's signature line).
     */
    public static UserInfo getUserInfo(Context context) {
        UserInfo user = PreferenceStore.getInstance().getUserInfo();
        if (user != null) {
            user.setSign(user.getUserSign());
        }
        return user;
    }

    public static String getIp(Context context) {
        return prefs(context).getString(KEY_IP, "");
    }

    public static void saveIp(Context context, String ip) {
        prefs(context).edit().putString(KEY_IP, ip).apply();
    }

    /** The splash ad last fetched, null when none is kept. */
    public static AdvBean getAdv(Context context) {
        String json = prefs(context).getString(KEY_ADV, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AdvBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static void saveAdv(Context context, AdvBean adv) {
        prefs(context).edit().putString(KEY_ADV, new Gson().toJson(adv)).apply();
    }

    public static void clearAdv(Context context) {
        prefs(context).edit().remove(KEY_ADV).apply();
    }

    /** The configuration's clearVer whose caches were last cleared (0 at first). */
    public static int getCacheVersion(Context context) {
        return prefs(context).getInt(KEY_CLEAR_VER, 0);
    }

    public static void setCacheVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_CLEAR_VER, version).apply();
    }

    /** Forgets the client IP kept for this device; the next start reports it again. */
    public static void clearUserCache(Context context) {
        prefs(context).edit().remove(KEY_IP).apply();
    }

    /**
     * Forgets what earlier configurations left behind: the kept splash ad and the icon theme's
     * config.json, so the next start takes both from the current configuration.
     */
    public static void clearConfigCache(Context context) {
        prefs(context).edit().remove(KEY_ADV).apply();
        FileUtils.deleteFile(new java.io.File(AppConfig.getInstance().iconPath, "config.json").getPath());
    }

    /** A one-time flag (e.g. "home_guide"), set until cleared. */
    public static boolean isFlagSet(Context context, String key) {
        return prefs(context).getBoolean("flag_" + key, true);
    }

    public static void setFlag(Context context, String key, boolean set) {
        prefs(context).edit().putBoolean("flag_" + key, set).apply();
    }

    /** The drawer's push switch, on until switched off. */
    public static boolean isPushOn(Context context) {
        return prefs(context).getBoolean(KEY_PUSH_ON, true);
    }

    public static void setPushOn(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_PUSH_ON, on).apply();
    }

    /**
     * The last known place (the app's location preferences) as {address, longitude, latitude}; null
     * when none is stored.
     */
    public static String[] getLocation(Context context) {
        PreferenceStore store = PreferenceStore.getInstance();
        String prefs = PreferenceStore.PrefKeys.PREF_LOCATION;
        String address = store.getString(prefs, PreferenceStore.PrefKeys.KEY_ADDRESS, "");
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        return new String[]{address, store.getString(prefs, PreferenceStore.PrefKeys.KEY_LONGITUDE, ""),
                store.getString(prefs, PreferenceStore.PrefKeys.KEY_LATITUDE, "")};
    }
}
