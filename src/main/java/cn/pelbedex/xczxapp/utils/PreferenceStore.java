/*
 * Keeps the app's saved settings in seven private SharedPreferences files, opened once by a lazily
 * created shared instance and held in public final fields. Typed getters and setters each target
 * one fixed file: user profile, push registration id, device uid, launch and storage flags, note
 * guide and home subscription. The generic methods instead resolve a file from a PrefKeys name
 * through getPrefsByName. Writes go through Editor.apply(), which updates memory at once and
 * writes to disk later. Most writers catch and print any exception, so a failed write leaves the
 * file unchanged instead of reaching the caller.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.LogUtils;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.entity.UserInfo;

import com.tencent.smtt.sdk.CookieManager;

import java.util.Map;

/**
 * 偏好设置存取类
 */

public class PreferenceStore {
    /**
     * Stays null until the first getInstance() call stores the one instance there.
     */
    public static PreferenceStore instance;

    /** 偏好设置文件名称及键名 */
    public interface PrefKeys {
        /** 偏好设置文件名称 */
        String PREF_USER = "user";
        /**
         * getPrefsByName maps each file name here to its field except PREF_UUID, which it does not
         * match, so uuidPrefs is reached only through saveUuid, getUid and the field itself.
         */
        String PREF_JPUSH = "jpush";
        String PREF_UUID = "uuid";
        String PREF_OPEN = "open";
        String PREF_LOCATION = "location";
        String PREF_OTHER = "other";
        String PREF_HOME = "home";

        /**
         * 用户信息
         */
        String KEY_USER_ID = "userid";
        /**
         * The keys below are written by saveUserInfo and read back by getUserInfo;
         * KEY_NOTE_USER_ID is the only one stored as an int, the rest are strings.
         */
        String KEY_REAL_NAME = "realname";
        String KEY_NICK_NAME = "nickname";
        String KEY_AVATAR = "avatar";
        String KEY_AVATAR_MEDIUM = "avatarmedium";
        String KEY_AVATAR_SMALL = "avatarsmall";
        String KEY_SIGN = "sign";
        String KEY_GENDAR = "gendar";
        String KEY_OCCUPATIONAL = "occupational";
        String KEY_AGE = "age";
        String KEY_USER_SIGN = "usersign";
        String KEY_USER_NAME = "username";
        String KEY_PHONE = "phone";
        String KEY_XPAN_TOKEN = "xpan_token";
        String KEY_NOTE_TOKEN = "note_token";
        String KEY_NOTE_USER_ID = "note_userid";
        String KEY_NOTE_USER_NAME = "note_username";

        /**
         * 推送id
         */
        String KEY_REGISTRATION_ID = "registrationId";

        /**
         * uid
         */
        String KEY_UID = "uid";

        /**
         * 启动标记
         */
        String KEY_FIRST = "first";
        /**
         * Written by setShowWelcome and read by shouldShowWelcome, both in the open file.
         */
        String KEY_WELCOME_6 = "welcome_6";

        /**
         * 定位
         */
        String KEY_LATITUDE = "latitude";
        String KEY_LONGITUDE = "longitude";
        String KEY_ADDRESS = "address";

        /**
         * 首页订阅
         */
        String KEY_SUBSCRIBE = "subscribe";

        /**
         * 便签
         */
        String KEY_NOTE_GUIDE = "note_guide";

        /** 是否选择取消存储 */
        String KEY_CANCEL_STORAGE = "cancel_storage";

        /** 是否显示存储空间弹窗 */
        String KEY_SHOW_STORAGE_DIALOG = "show_storage_dialog";
    }

    /**
     * Each preference field is opened once in the constructor and never reassigned, so every
     * method of this instance works on the same SharedPreferences objects.
     */
    public final SharedPreferences userPrefs;

    public final SharedPreferences jpushPrefs;

    public final SharedPreferences uuidPrefs;

    public final SharedPreferences openPrefs;

    public final SharedPreferences locationPrefs;

    public final SharedPreferences otherPrefs;

    public final SharedPreferences homePrefs;

    /**
     * Re-checks under the class lock so that two threads arriving together still build only one
     * instance; later calls return the stored one without locking.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    /**
     * Opens all seven files through App.getInstance(), so it can run only once that method returns
     * a Context; getSharedPreferences returns one process-wide object per name, so any other code
     * reading these files sees the same data.
     */
    public PreferenceStore() {
        userPrefs = App.getInstance().getSharedPreferences(PrefKeys.PREF_USER, Context.MODE_PRIVATE);
        jpushPrefs = App.getInstance().getSharedPreferences(PrefKeys.PREF_JPUSH, Context.MODE_PRIVATE);
        uuidPrefs = App.getInstance().getSharedPreferences(PrefKeys.PREF_UUID, Context.MODE_PRIVATE);
        openPrefs = App.getInstance().getSharedPreferences(PrefKeys.PREF_OPEN, Context.MODE_PRIVATE);
        locationPrefs = App.getInstance().getSharedPreferences(PrefKeys.PREF_LOCATION, Context.MODE_PRIVATE);
        otherPrefs = App.getInstance().getSharedPreferences(PrefKeys.PREF_OTHER, Context.MODE_PRIVATE);
        homePrefs = App.getInstance().getSharedPreferences(PrefKeys.PREF_HOME, Context.MODE_PRIVATE);
    }

    /**
     * 设置是否显示存储空间弹窗
     *
     * @param isShow 是否显示
     */
    public void setShowStorageDialog(boolean isShow) {
        try {
            // Until this is first called, isShowStorageDialog reports true.
            SharedPreferences.Editor editor = openPrefs.edit();
            editor.putBoolean(PrefKeys.KEY_SHOW_STORAGE_DIALOG, isShow);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Store user information to the preferences file.
     *
     * @param userInfo
     */
    public void saveUserInfo(UserInfo userInfo) {
        try {
            // All seventeen values go into one editor and are applied together. A null string from
            // a getter removes that key, as putString with null does, so a null user sign makes
            // getUserInfo return null afterwards. A null userInfo throws before apply and is
            // caught, so nothing is saved.
            SharedPreferences.Editor editor = userPrefs.edit();

            editor.putString(PrefKeys.KEY_USER_ID, userInfo.getUserId());
            editor.putString(PrefKeys.KEY_REAL_NAME, userInfo.getRealName());
            editor.putString(PrefKeys.KEY_NICK_NAME, userInfo.getNickName());
            editor.putString(PrefKeys.KEY_AVATAR, userInfo.getAvatar());
            editor.putString(PrefKeys.KEY_AVATAR_MEDIUM, userInfo.getAvatarMedium());
            editor.putString(PrefKeys.KEY_AVATAR_SMALL, userInfo.getAvatarSmall());
            editor.putString(PrefKeys.KEY_SIGN, userInfo.getSign());
            editor.putString(PrefKeys.KEY_GENDAR, userInfo.getGendar());
            editor.putString(PrefKeys.KEY_OCCUPATIONAL, userInfo.getOccupational());
            editor.putString(PrefKeys.KEY_AGE, userInfo.getAge());
            editor.putString(PrefKeys.KEY_USER_SIGN, userInfo.getUserSign());
            editor.putString(PrefKeys.KEY_USER_NAME, userInfo.getUserName());
            editor.putString(PrefKeys.KEY_PHONE, userInfo.getUserPhone());
            editor.putString(PrefKeys.KEY_XPAN_TOKEN, userInfo.getxPanToken());
            editor.putString(PrefKeys.KEY_NOTE_TOKEN, userInfo.getNoteToken());
            // Stored as an int, so it must be read with getInt, which getUserInfo does with a
            // default of 0.
            editor.putInt(PrefKeys.KEY_NOTE_USER_ID, userInfo.getNoteUserId());
            editor.putString(PrefKeys.KEY_NOTE_USER_NAME, userInfo.getNoteUserName());

            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存唯一标识
     *
     * @param uid
     */
    public void saveUuid(String uid) {
        try {
            SharedPreferences.Editor editor = uuidPrefs.edit();
            // getUid returns an empty string until this has stored a value.
            editor.putString(PrefKeys.KEY_UID, uid);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置欢迎页标志
     *
     * @param flag
     */
    public void setShowWelcome(boolean flag){
        try {
            SharedPreferences.Editor editor = openPrefs.edit();
            editor.putBoolean(PrefKeys.KEY_WELCOME_6, flag);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件名称清除数据
     *
     * @param prefName 偏好设置文件名称
     */
    public void clearPrefsByName(String prefName) {
        try {
            // An unknown name makes getPrefsByName return null; the NullPointerException from
            // edit() is caught and printed, and no file is cleared.
            SharedPreferences.Editor editor = getPrefsByName(prefName).edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除User文件下数据
     */
    public void clearUserPrefs() {
        try {
            // Afterwards getUserInfo returns null and isLoggedIn returns false, because the user
            // sign key is gone.
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除用户数据
     */
    public void clearUserData() {
        try {
            // Same steps as clearUserPrefs; this is the method clear() calls.
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据Key获取值，判断文件中是否存在这个key
     *
     * @param preferenceName 偏好设置文件名称 <br>
     *                       preference file name
     * @param key key
     * @return true or false
     */
    public boolean containsKey(String preferenceName, String key) {
        // Starts as false so that an unknown file name, whose null lookup throws inside the try,
        // also reports the key as absent. Only presence is tested: a key stored with an empty
        // value still counts.
        boolean isContains = false;
        try {
            isContains = getPrefsByName(preferenceName).contains(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isContains;
    }

    /**
     * 检查是否选择取消存储
     *
     * @return true 取消； false 没有取消
     */
    public boolean isStorageCancelled() {
        // Reports false until setCancelStorage(true) has been stored.
        return openPrefs.getBoolean(PrefKeys.KEY_CANCEL_STORAGE, false);
    }

    /**
     * 获取订阅内容
     *
     * @return KEY_SUBSCRIBE
     */
    public String getSubscribe(){
        // Returns the raw text stored by setSubscribe, or an empty string when none is saved.
        return homePrefs.getString(PrefKeys.KEY_SUBSCRIBE, "");
    }

    /**
     * 获取订阅列表
     *
     * @return KEY_SUBSCRIBE
     */
    public String[] getSubscribeList(){
        String subscribes = homePrefs.getString(PrefKeys.KEY_SUBSCRIBE, "");
        // Splits on commas, e.g. "news,sports" gives {"news","sports"}; String.split drops
        // trailing empty parts, so "news," gives {"news"}. An empty or missing value yields null
        // rather than an empty array, so callers must null-check.
        if(!StringUtils.isEmpty(subscribes)){
            return subscribes.split(",");
        }
        return null;
    }

    /**
     * 根据文件名称获取数据
     *
     * @param prefName 偏好文件名称
     * @return SharedPreferences
     */
    public SharedPreferences getPrefsByName(String prefName) {
        // Compares the name with each file constant in turn and returns the first matching field.
        // A name for which StringUtils.isEmpty is true, or any name not listed, falls through to
        // null. getString and putString check for that null, while the other generic methods fail
        // inside their try blocks.
        if (!StringUtils.isEmpty(prefName) && prefName.equals(PrefKeys.PREF_USER)) {
            return userPrefs;
        }
        if (!StringUtils.isEmpty(prefName) && prefName.equals(PrefKeys.PREF_JPUSH)) {
            return jpushPrefs;
        }
        if (!StringUtils.isEmpty(prefName) && prefName.equals(PrefKeys.PREF_OPEN)) {
            return openPrefs;
        }
        if (!StringUtils.isEmpty(prefName) && prefName.equals(PrefKeys.PREF_LOCATION)) {
            return locationPrefs;
        }
        if (!StringUtils.isEmpty(prefName) && prefName.equals(PrefKeys.PREF_OTHER)) {
            return otherPrefs;
        }
        if (!StringUtils.isEmpty(prefName) && prefName.equals(PrefKeys.PREF_HOME)) {
            return homePrefs;
        }
        return null;
    }

    /**
     * 获取是否显示存储空间弹窗
     *
     * @return 是否显示
     */
    public boolean isShowStorageDialog() {
        // Defaults to true, so the dialog counts as wanted until setShowStorageDialog(false) is
        // stored.
        return openPrefs.getBoolean(PrefKeys.KEY_SHOW_STORAGE_DIALOG, true);
    }

    /**
     * 获取用户信息
     *
     * @return UserInfo
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = null;

        // Presence of the user sign key decides whether any profile is built. Unlike isLoggedIn,
        // an empty sign still counts here: a profile saved with sign "" gives a UserInfo while
        // isLoggedIn returns false. Missing string fields come back as "" and the note user id as
        // 0.
        if (containsKey(PrefKeys.PREF_USER, PrefKeys.KEY_USER_SIGN)) {
            userInfo = new UserInfo();
            userInfo.setUserId(userPrefs.getString(PrefKeys.KEY_USER_ID, ""));
            userInfo.setRealName(userPrefs.getString(PrefKeys.KEY_REAL_NAME, ""));
            userInfo.setNickName(userPrefs.getString(PrefKeys.KEY_NICK_NAME, ""));
            userInfo.setAvatar(userPrefs.getString(PrefKeys.KEY_AVATAR, ""));
            userInfo.setAvatarMedium(userPrefs.getString(PrefKeys.KEY_AVATAR_MEDIUM, ""));
            userInfo.setAvatarSmall(userPrefs.getString(PrefKeys.KEY_AVATAR_SMALL, ""));
            userInfo.setSign(userPrefs.getString(PrefKeys.KEY_SIGN, ""));
            userInfo.setGendar(userPrefs.getString(PrefKeys.KEY_GENDAR, ""));
            userInfo.setOccupational(userPrefs.getString(PrefKeys.KEY_OCCUPATIONAL, ""));
            userInfo.setAge(userPrefs.getString(PrefKeys.KEY_AGE, ""));
            userInfo.setUserSign(userPrefs.getString(PrefKeys.KEY_USER_SIGN, ""));
            userInfo.setUserName(userPrefs.getString(PrefKeys.KEY_USER_NAME, ""));
            userInfo.setUserPhone(userPrefs.getString(PrefKeys.KEY_PHONE, ""));
            userInfo.setxPanToken(userPrefs.getString(PrefKeys.KEY_XPAN_TOKEN, ""));
            userInfo.setNoteToken(userPrefs.getString(PrefKeys.KEY_NOTE_TOKEN, ""));
            userInfo.setNoteUserId(userPrefs.getInt(PrefKeys.KEY_NOTE_USER_ID, 0));
            userInfo.setNoteUserName(userPrefs.getString(PrefKeys.KEY_NOTE_USER_NAME, ""));
        } else {
            // No profile exists: the message is logged and null is returned, so callers must
            // handle null.
            LogUtils.logError("---------用户不存在---------");
        }
        return userInfo;
    }

    /**
     * 获取是否是新手提示
     * @return true or false
     */
    public boolean isNoteGuideShown() {
        // Defaults to true until setNoteGuide stores a value, which is then returned as stored.
        return otherPrefs.getBoolean(PrefKeys.KEY_NOTE_GUIDE, true);
    }

    /**
     * 获取极光推送注册id
     * @return registrationId
     */
    public String getRegistrationId() {
        // Returns an empty string until setRegistrationId has stored an id.
        return jpushPrefs.getString(PrefKeys.KEY_REGISTRATION_ID, "");
    }

    /**
     * 获取uid
     * @return uid
     */
    public String getUid() {
        return uuidPrefs.getString(PrefKeys.KEY_UID, "");
    }

    /**
     * 根据文件名称、key获取value
     *
     * @param prefName   偏好设置文件名称
     * @param key        key
     * @param defaultObj 默认值
     * @return value
     */
    public <T> T getValue(String prefName, String key, T defaultObj) {
        // Stays null when the file name is unknown (the null lookup throws inside the try), when
        // the stored value has another type (the typed getter throws ClassCastException) or when
        // no branch matches.
        T obj = null;
        try {
            SharedPreferences preferences = getPrefsByName(prefName);
            // The runtime type of defaultObj picks the typed getter, e.g. getValue(PREF_OPEN,
            // KEY_FIRST, Boolean.TRUE) calls getBoolean and boxes the result. A null default takes
            // the String path, and a type such as Double matches no branch.
            if (defaultObj instanceof String || defaultObj == null) {
                obj = (T) preferences.getString(key, (String) defaultObj);
            } else if (defaultObj instanceof Integer) {
                obj = (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultObj));
            } else if (defaultObj instanceof Boolean) {
                obj = (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultObj));
            } else if (defaultObj instanceof Float) {
                obj = (T) Float.valueOf(preferences.getFloat(key, (Float) defaultObj));
            } else if (defaultObj instanceof Long) {
                obj = (T) Long.valueOf(preferences.getLong(key, (Long) defaultObj));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 根据文件名称、key获取字符串
     *
     * @param prefName     偏好设置文件名称
     * @param key          key
     * @param defaultValue 默认值
     * @return value，文件名称不对时返回默认值
     */
    public String getString(String prefName, String key, String defaultValue) {
        // Unlike getValue, nothing is caught here: a non-string value stored under this key makes
        // getString throw ClassCastException to the caller.
        SharedPreferences preferences = getPrefsByName(prefName);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    /**
     * 将字符串存入指定文件
     *
     * @param prefName 偏好设置文件名称
     * @param key      key
     * @param value    value，null时删除该key
     */
    public void putString(String prefName, String key, String value) {
        SharedPreferences preferences = getPrefsByName(prefName);
        if (preferences != null) {
            // An unknown file name writes nothing and reports nothing; errors from the edit are
            // not caught.
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * 退出登录时清除数据：用户文件清空，启动标记、推送id等其他文件保留
     */
    public void clear() {
        clearUserData();
    }

    /**
     * 是否第一次打开
     * @return true or false
     */
    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
        // is stored.
        return openPrefs.getBoolean(PrefKeys.KEY_FIRST, true);
    }

    /**
     * 是否已经登录
     * @return true or false
     */
    public boolean isLoggedIn() {
        // Logged in means a non-empty user sign in the user file. The cookie check runs only in
        // that case, and a failure inside it is printed without changing the result.
        final String usersign = userPrefs.getString(PrefKeys.KEY_USER_SIGN, "");
        LogUtils.logError("---------isLogin---------" + !StringUtils.isEmpty(usersign));
        if (!StringUtils.isEmpty(usersign)) {
            // Cookie 中缺少 sign 时重新写入
            try {
                final String cookie = CookieManager.getInstance().getCookie(".portal.example");
                if (cookie == null || !cookie.contains("sign=")) {
                    // The stored sign is passed as a "sign=<value>" pair, e.g. "sign=abc" for sign
                    // abc, with null as the first argument.
                    CacheUtils.syncCookie(null, "sign=" + usersign);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否显示欢迎页标志
     *
     * @return
     */
    public boolean shouldShowWelcome(){
        // Defaults to true until setShowWelcome(false) is stored.
        return openPrefs.getBoolean(PrefKeys.KEY_WELCOME_6, true);
    }

    /**
     * 保存Map中的数据到preference文件中
     *
     * @param preferenceName 偏好设置文件名称 <br>
     *                       preference file name
     * @param values 要保存的数据
     */
    public void saveAll(String preferenceName, Map<String, Object> values) {
        try {
            // All entries go into one editor that is applied only at the end, so if any entry
            // throws, such as a null value reaching toString(), nothing from the map is saved.
            SharedPreferences.Editor editor = getPrefsByName(preferenceName).edit();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else {
                    // Types without their own put method are stored as text, e.g. a Double 1.5
                    // becomes the string "1.5" and must be read back with getString.
                    editor.putString(key, value.toString());
                }
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将key-value存入指定文件
     *
     * @param prefName 偏好文件名称
     * @param key key
     * @param value value
     */
    public void putValue(String prefName, String key, Object value) {
        try {
            // Same type dispatch as saveAll for one key. A null value throws at toString() and an
            // unknown file name throws at edit(); both are caught, and nothing is written.
            SharedPreferences.Editor editor = getPrefsByName(prefName).edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除preferences文件中指定的key
     *
     * @param preferenceName 偏好设置文件名称 <br>
     *                       preference file name
     * @param removeKey Key值
     */
    public void removeKey(String preferenceName, String removeKey) {
        try {
            // Removing an absent key leaves the file as it was; an unknown file name throws at
            // edit() and is caught.
            SharedPreferences.Editor editor = getPrefsByName(preferenceName).edit();
            editor.remove(removeKey);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否取消存储
     *
     * @param isCancel true 取消； false 没有取消
     */
    public void setCancelStorage(boolean isCancel) {
        try {
            SharedPreferences.Editor editor = openPrefs.edit();
            // Read back by isStorageCancelled from the same open file.
            editor.putBoolean(PrefKeys.KEY_CANCEL_STORAGE, isCancel);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置启动标记
     *
     * @param first
     */
    public void setFirstLaunch(boolean first){
        try {
            SharedPreferences.Editor editor = openPrefs.edit();
            // Kept in the open file, which clear() leaves untouched, so the flag survives logout.
            editor.putBoolean(PrefKeys.KEY_FIRST, first);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置订阅内容
     *
     * @param subscription
     */
    public boolean setSubscribe(String subscription){
        // Returns true once apply() has been called, which only queues the disk write. Returns
        // false if building the edit throws, and in that case no stack trace is printed.
        try {
            SharedPreferences.Editor editor = homePrefs.edit();
            editor.putString(PrefKeys.KEY_SUBSCRIBE, subscription);
            editor.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 设置便签新手提示
     * @param xialada 下拉提示
     */
    public void setNoteGuide(boolean xialada) {
        try {
            SharedPreferences.Editor editor = otherPrefs.edit();
            // Stored as given and read back unchanged by isNoteGuideShown.
            editor.putBoolean(PrefKeys.KEY_NOTE_GUIDE, xialada);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置极光推送注册id
     * @param registrationId
     */
    public void setRegistrationId(String registrationId) {
        try {
            // Kept in the push file, which clear() does not touch.
            SharedPreferences.Editor editor = jpushPrefs.edit();
            editor.putString(PrefKeys.KEY_REGISTRATION_ID, registrationId);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
