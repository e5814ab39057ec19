/*
 * Wraps the two user objects that arrive under the JSON keys "userinfo" and "user". Gson fills
 * each field, and either one is null when its key is missing.
 */
package cn.pelbedex.xczxapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserinfoModel implements Serializable {

    @SerializedName("userinfo")
    private UserinfoBean userinfoBean;
    @SerializedName("user")
    private UserBean userBean;

    public UserinfoBean getUserinfoBean() {
        return userinfoBean;
    }

    public void setUserinfoBean(UserinfoBean userinfoBean) {
        this.userinfoBean = userinfoBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
