/*
 * Notes account block parsed by Gson from the token, userid, username and xpan keys. The token,
 * userId and userName can be replaced later through their setters, while xPan can only be read.
 */
package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 便签账号：便签接口的token、用户id、用户名，以及网盘(xPan)令牌
 */
public class XNote {

    @SerializedName("token")
    private String token;
    /**
     * An int, like UserInfo.noteUserId, which PreferenceStore stores with putInt.
     */
    @SerializedName("userid")
    private int userId;
    @SerializedName("username")
    private String userName;
    @SerializedName("xpan")
    private XPan xPan;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns 0 when the JSON has no userid.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Uses a lowercase x after get, like getxNote in RectModel.
     */
    public XPan getxPan() {
        return xPan;
    }
}
