/*
 * Holds the account API payload. After Gson fills the fields, parseData makes userInfo non-null
 * whenever user is present and gives it user's id if it has none of its own.
 */
package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

import app.util.StringUtils;

/**
 * 账号接口(OcApi)返回的数据部分，即BaseData的rect：用户资料、账号和便签账号
 */
public class RectModel {

    /**
     * The renewed login token, as synUserToken answers it.
     */
    @SerializedName("sign")
    private String sign;
    @SerializedName("userinfo")
    private UserInfo userInfo;
    @SerializedName("user")
    private User user;
    @SerializedName("xnote")
    private XNote xNote;

    /**
     * 整理解析结果：只有user时补一个空的userinfo，userinfo没有userid时取user的userid
     */
    public void parseData() {
        // Without user there is no id to copy, so userInfo stays as parsed and may still be null.
        if (user == null) {
            return;
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        // Example: user with userid "42" and an empty userinfo block end with userInfo.getUserId()
        // returning "42". An id already set in userinfo is kept.
        if (StringUtils.isEmpty(userInfo.getUserId())) {
            userInfo.setUserId(user.getUserId());
        }
    }

    public String getSign() {
        return sign;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public User getUser() {
        return user;
    }

    /**
     * The lowercase x after get matches XPan and UserInfo.
     */
    public XNote getxNote() {
        return xNote;
    }
}
