/*
 * Reads and writes app settings in several private SharedPreferences files, one per concern: API
 * version, signed-in user fields, first-run flags, two saved locations, download progress, the
 * push switch and a stored UUID. Every setter opens its file, writes through an editor and commits
 * synchronously, so the value is on disk when the call returns. Getters fall back to a fixed
 * default when a key is missing: "" for strings, 0 for progress, true for first-run and push
 * flags. All user fields live in the SP_XCZX_USER file, which isLogin reads and cleanSpUser wipes.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.pelbedex.xczxapp.entity.UserInfo;

public class SharedPreferencesTools {
    /**
     * SP_API_VERSION, SP_XCZX_USER, SP_XCZX_FIRST, SP_LOCATION, SP_BAIDU_LOCATION, SP_UUID,
     * SP_PROGRESS and SP_JPUSH name files; SP_ADDR, SP_LATITUDE, SP_LONTITUDE and the names ending
     * in _KEY are keys inside those files.
     */
    public static final String SP_API_VERSION = "sp_version";
    public static final String SP_API_VERSION_KEY = "sp_version_key";
    public static final String SP_XCZX_USER = "sp_user";
    public static final String SP_XCZX_USER_SIGN_KEY = "sp_user_sign";
    public static final String SP_XCZX_USER_VALUE_KEY = "sp_user_value";
    public static final String SP_XCZX_USER_ID_KEY = "sp_user_id";        //用户id
    public static final String SP_XCZX_USER_NAME_KEY = "sp_user_name";
    public static final String SP_XCZX_USER_PWD_KEY = "sp_user_pwd";
    public static final String SP_XCZX_USER_AVATAR_KEY = "sp_user_avatar";
    public static final String SP_XCZX_USER_QM_KEY = "sp_user_qm";
    public static final String SP_XCZX_USER_REALNAME_KEY = "sp_user_realname";
    public static final String SP_XCZX_USER_NICKNAME_KEY = "sp_user_nickname";
    public static final String SP_XCZX_USER_ACCOUNT_KEY = "sp_user_account";
    public static final String SP_XCZX_USER_PHONE_KEY = "sp_user_phone";
    public static final String SP_XCZX_USER_AVATAR_MEDIUM_KEY = "sp_user_avatar_medium";
    public static final String SP_XCZX_USER_AVATAR_SMALL_KEY = "sp_user_avatar_small";


    public static final String SP_XCZX_FIRST = "sp_first";
    public static final String SP_XCZX_FIRST_WZ_KEY = "sp_first_wz_key";
    public static final String SP_XCZX_FIRST_HOME_KEY = "sp_first_home_key";

    public static final String SP_XCZX_FIRST_DETAIL_KEY = "sp_first_detail_key";

    public static final String SP_XCZX_FIRST_NEWS_KEY = "sp_first_news_key";

    /**
     * Two separate files store an address: SP_LOCATION through setLocationAddr and
     * SP_BAIDU_LOCATION through setBaiduLocation; both use the key SP_ADDR, but as they are
     * different files neither overwrites the other.
     */
    public static final String SP_LOCATION = "location";

    public static final String SP_BAIDU_LOCATION = "BAIDU_LOCATION";

    public static final String KEY_LATITUDE = "key_latitude";
    public static final String KEY_LONTITUDE = "key_lontitude";

    public static final String SP_UUID = "sp_uuid";
    public static final String SP_UUID_KEY = "sp_uuid_key";


    private static final String SP_PROGRESS = "sp_progress";
    private static final String PROGRESS_KEY = "download_progress";


    public static final String SP_ADDR = "addr";
    public static final String SP_LATITUDE = "latitude";
    public static final String SP_LONTITUDE = "lontitude";
    //推送开关
    private static final String SP_JPUSH = "sp_jpush";
    private static final String SP_JPUSH_KEY = "sp_jpush_key";

    /**
     * 保存API版本号
     *
     * @param context
     * @param value
     */
    public static void setApiVersion(Context context, String value) {

        SharedPreferences sp = context.getSharedPreferences(SP_API_VERSION, Context.MODE_PRIVATE);
        if (null != sp) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SP_API_VERSION_KEY, value);
            editor.commit();
        }
    }

    /**
     * 读取API版本号
     *
     * @param context
     * @return
     */
    public static String getApiVersion(Context context) {
        String result = "";
        SharedPreferences sp = context.getSharedPreferences(SP_API_VERSION, Context.MODE_PRIVATE);
        if (null != sp) {
            // Stays "" until setApiVersion has stored a value.
            result = sp.getString(SP_API_VERSION_KEY, "");
        }
        return result;
    }


    /**
     * 保存用户信息
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setXczxUserValue(Context context, String key, String value) {

        // Writes any key into the user file, so fields stored here are also removed by cleanSpUser
        // and can be removed one at a time with deleteOneValue.
        SharedPreferences sp = context.getSharedPreferences(SP_XCZX_USER, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @return
     */
    public static String getXczxUserValue(Context context, String key) {
        String result = "";
        SharedPreferences sp = context.getSharedPreferences(SP_XCZX_USER, Context.MODE_PRIVATE);
        if (null != sp) {
            // Returns "" both for a missing key and for a stored empty string, so callers cannot
            // tell the two apart.
            result = sp.getString(key, "");
        }
        return result;
    }

    /**
     * 保存用户信息
     * 1 sign;
     * 2.userId
     * 3.userName
     * 4.account
     * 5.phone
     * 6.realName
     * 7.nickName
     * 8.avatar
     * 9.avatarmedium
     * 10.avatarsmall
     * 11.qm
     *
     * @param context
     * @param userInfo
     */
    public static void setXczxUserValue(Context context, UserInfo userInfo) {

        SharedPreferences sp = context.getSharedPreferences(SP_XCZX_USER, Context.MODE_PRIVATE);
        // A null userInfo writes nothing and keeps whatever user fields were stored before.
        if (sp != null && userInfo != null) {
            SharedPreferences.Editor editor = sp.edit();
            // Editor.putString with a null value removes that key, so a null field on userInfo
            // clears the stored one, which then reads back as "".
            editor.putString(SP_XCZX_USER_SIGN_KEY, userInfo.getSign());
            editor.putString(SP_XCZX_USER_ID_KEY, userInfo.getUserId());
            editor.putString(SP_XCZX_USER_NAME_KEY, userInfo.getUserName());
            editor.putString(SP_XCZX_USER_ACCOUNT_KEY, userInfo.getAccount());
            editor.putString(SP_XCZX_USER_PHONE_KEY, userInfo.getPhone());
            editor.putString(SP_XCZX_USER_REALNAME_KEY, userInfo.getRealName());
            editor.putString(SP_XCZX_USER_NICKNAME_KEY, userInfo.getNickName());
            editor.putString(SP_XCZX_USER_AVATAR_KEY, userInfo.getAvatar());
            editor.putString(SP_XCZX_USER_AVATAR_MEDIUM_KEY, userInfo.getAvatarmedium());
            editor.putString(SP_XCZX_USER_AVATAR_SMALL_KEY, userInfo.getAvatarsmall());
            editor.putString(SP_XCZX_USER_QM_KEY, userInfo.getQm());
            editor.commit();
        }
    }

    /**
     * 获取用户信息
     * 1 sign;
     * 2.userId
     * 3.userName
     * 4.phone
     * 5.realName
     * 6.nickName
     * 7.avatar
     * 8.avatarmedium
     * 9.avatarsmall
     * 10.qm
     * 11.account
     *
     * @param context
     * @return
     */
    public static UserInfo getXczxUserValue(Context context) {
        UserInfo result = null;
        SharedPreferences sp = context.getSharedPreferences(SP_XCZX_USER, Context.MODE_PRIVATE);
        if (null != sp) {
            // Each field that is not stored comes back as "", so callers get an object even when
            // no one is signed in and need isLogin to tell the difference.
            result = new UserInfo();
            result.setSign(sp.getString(SP_XCZX_USER_SIGN_KEY, ""));
            result.setUserId(sp.getString(SP_XCZX_USER_ID_KEY, ""));
            result.setUserName(sp.getString(SP_XCZX_USER_NAME_KEY, ""));
            result.setPhone(sp.getString(SP_XCZX_USER_PHONE_KEY, ""));
            result.setRealName(sp.getString(SP_XCZX_USER_REALNAME_KEY, ""));
            result.setNickName(sp.getString(SP_XCZX_USER_NICKNAME_KEY, ""));
            result.setAvatar(sp.getString(SP_XCZX_USER_AVATAR_KEY, ""));
            result.setAvatarmedium(sp.getString(SP_XCZX_USER_AVATAR_MEDIUM_KEY, ""));
            result.setAvatarsmall(sp.getString(SP_XCZX_USER_AVATAR_SMALL_KEY, ""));
            result.setQm(sp.getString(SP_XCZX_USER_QM_KEY, ""));
            result.setAccount(sp.getString(SP_XCZX_USER_ACCOUNT_KEY, ""));
        }
        return result;
    }

    /**
     * Removes a key only from the user file; returns true whenever no exception is thrown,
     * including when the key was never there.
     */
    public static boolean deleteOneValue(Context context, String key) {
        boolean isDelete = false;
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_XCZX_USER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key).commit();
            isDelete = true;
        } catch (Exception e) {

        }
        return isDelete;
    }

    /**
     * 判断是否已经登陆
     *
     * @param context
     * @return
     */
    public static boolean isLogin(Context context) {
        boolean isLogin = false;
        // Signed-in status depends only on the sign value being non-empty, and no other user field
        // is checked; after cleanSpUser the sign is gone and this returns false.
        String UserId = getXczxUserValue(context, SP_XCZX_USER_SIGN_KEY);
        if (!TextUtils.isEmpty(UserId)) {
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * 清除用户信息
     *
     * @param ctx
     */
    public static void cleanSpUser(Context ctx) {
        // Removes every key in the user file, including any written through
        // setXczxUserValue(context, key, value), so isLogin returns false afterwards.
        SharedPreferences spUser = ctx.getSharedPreferences(SP_XCZX_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor sepUser = spUser.edit();
        sepUser.clear();
        sepUser.commit();
    }

    /**
     * Wipes every first-run flag, so isFirst returns true again for each key.
     */
    public static void cleanOther(Context ctx) {
        SharedPreferences spOther = ctx.getSharedPreferences(SP_XCZX_FIRST, Context.MODE_PRIVATE);
        SharedPreferences.Editor seOther = spOther.edit();
        seOther.clear();
        seOther.commit();
    }


    public static void setDownProgress(Context context, int progress) {

        SharedPreferences sp = context.getSharedPreferences(SP_PROGRESS, Context.MODE_PRIVATE);
        if (null != sp) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(PROGRESS_KEY, progress);
            editor.commit();
        }
    }

    /**
     * 读取下载进度
     *
     * @param context
     * @return
     */
    public static int getDownProgress(Context context) {
        // Reads 0 until setDownProgress has stored a value; the stored value is whatever int the
        // caller passed, with no range check.
        int result = 0;
        SharedPreferences sp = context.getSharedPreferences(SP_PROGRESS, Context.MODE_PRIVATE);
        if (null != sp) {
            result = sp.getInt(PROGRESS_KEY, 0);
        }
        return result;
    }

    public static boolean isFirst(Context context, String key) {
        boolean result = false;
        SharedPreferences sp = context.getSharedPreferences(SP_XCZX_FIRST, Context.MODE_PRIVATE);
        if (sp != null)
            result = sp.getBoolean(key, true);
        return result;
    }

    public static void setIsFirst(Context context, String key, boolean isFirst) {
        SharedPreferences sp = context.getSharedPreferences(SP_XCZX_FIRST, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, isFirst);
            editor.commit();
        }
    }


    /**
     * Overwrites the previous address; no other key in the SP_LOCATION file is written here.
     */
    public static void setLocationAddr(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_LOCATION, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SP_ADDR, value);
            editor.commit();
        }
    }

    public static String getLocationAddr(Context context) {
        String result = "";
        SharedPreferences sp = context.getSharedPreferences(SP_LOCATION, Context.MODE_PRIVATE);
        if (null != sp) {
            result = sp.getString(SP_ADDR, "");
        }
        return result;
    }


    public static void setBaiduLocation(Context context, String addr, double lat, double lon) {
        SharedPreferences sp = context.getSharedPreferences(SP_BAIDU_LOCATION, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SP_ADDR, addr);
            // Coordinates are stored as text through String.valueOf, so 39.9 is saved as "39.9"
            // and the reader has to parse it back into a double.
            editor.putString(SP_LATITUDE, String.valueOf(lat));
            editor.putString(SP_LONTITUDE, String.valueOf(lon));
            editor.commit();
        }
    }

    public static String[] getBaiduLocation(Context context) {
        String[] location = null;
        SharedPreferences sp = context.getSharedPreferences(SP_BAIDU_LOCATION, Context.MODE_PRIVATE);
        // The order is address, latitude, longitude; null while no location was ever saved, as the
        // publish screens check before parsing the coordinates.
        if (null != sp && sp.contains(SP_LATITUDE)) {
            location = new String[]{sp.getString(SP_ADDR, ""), sp.getString(SP_LATITUDE, ""), sp.getString(SP_LONTITUDE, "")};
        }
        return location;
    }

    public static void setPushOn(Context context, boolean flag) {

        SharedPreferences sp = context.getSharedPreferences(SP_JPUSH, Context.MODE_PRIVATE);
        if (null != sp) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(SP_JPUSH_KEY, flag);
            editor.commit();
        }
    }

    /**
     * 读取推送开关
     *
     * @param context
     * @return
     */
    public static boolean getPushOn(Context context) {
        // Push stays on by default: the result is true when the file or the key has no value yet.
        boolean result = true;
        SharedPreferences sp = context.getSharedPreferences(SP_JPUSH, Context.MODE_PRIVATE);
        if (null != sp) {
            result = sp.getBoolean(SP_JPUSH_KEY, true);
        }
        return result;
    }

    public static void setUuid(Context context, String uuid) {
        SharedPreferences sp = context.getSharedPreferences(SP_UUID, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SP_UUID_KEY, uuid);
            editor.commit();
        }
    }

    public static String getUuid(Context context) {
        // "" means no UUID has been stored yet; setUuid overwrites any earlier value.
        String uuid = "";
        SharedPreferences sp = context.getSharedPreferences(SP_UUID, Context.MODE_PRIVATE);
        if (null != sp) {
            uuid = sp.getString(SP_UUID_KEY, "");
        }
        return uuid;
    }

}
