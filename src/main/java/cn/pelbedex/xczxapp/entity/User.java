/*
 * Read-only account record filled by Gson from the userid, username and phone keys.
 * RectModel.parseData copies its userId into a UserInfo that lacks one.
 */
package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 账号信息（登录名、手机号），与用户资料UserInfo分开返回
 */
public class User {

    @SerializedName("userid")
    private String userId;
    @SerializedName("username")
    private String userName;
    @SerializedName("phone")
    private String phone;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }
}
