/*
 * Holds a user's profile and session values. Gson fills the annotated fields from JSON, setters
 * fill the rest, and the object is carried between Android components as a Parcelable. Several
 * values have two accessor pairs, such as getUserId and getUserID or setUserPhone and setPhone;
 * both pairs read and write one and the same field, so a change through either is seen by the
 * other. writeToParcel and the Parcel constructor move twenty values in one fixed order.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * User profile. Only the first ten fields carry SerializedName keys. The fields from userName on have
 * none and are set only through setters or the parcel.
 */
public class UserInfo implements Parcelable {

    /**
     * A String id, not a number, so comparisons must use equals rather than ==.
     */
    @SerializedName("userid")
    private String userId;
    @SerializedName("realname")
    private String realName;
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("avatar1")
    private String avatar;
    @SerializedName("avatarmedium1")
    private String avatarMedium;
    @SerializedName("avatarsmall1")
    private String avatarSmall;
    @SerializedName("sign")
    private String sign;
    /**
     * The JSON key is spelled gendar, as is the field. If the field is renamed, the annotation
     * value must still stay as the key the JSON uses.
     */
    @SerializedName("gendar")
    private String gendar;
    @SerializedName("occupational")
    private String occupational;
    /**
     * Held as a String, so no numeric range is checked here.
     */
    @SerializedName("age")
    private String age;
    private String userName;
    private String userPhone;
    private String appVersion;
    private String phoneKey;
    private String checkCode;
    /**
     * The only field named with a capital letter. Its accessors are getHardwareInfo and
     * setHardwareInfo, and the parcel writes it right after checkCode.
     */
    private String HardwareInfo;
    private String xPanToken;
    /**
     * Has accessors but is not parcelled: writeToParcel skips it, and the Parcel constructor
     * leaves it null.
     */
    private String userSign;
    private String noteToken;
    /**
     * The only int among the parcelled values, written with writeInt between noteToken and
     * noteUserName.
     */
    private int noteUserId;
    private String noteUserName;
    /** G1 (utils/SharedPreferencesTools) only: the account name and the signature line; not parcelled. */
    private String account;
    private String qm;

    public UserInfo() {

    }

    public String getAge() {
        return age;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarMedium() {
        return avatarMedium;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getGendar() {
        return gendar;
    }

    public String getHardwareInfo() {
        return HardwareInfo;
    }


    public String getNickName() {
        return nickName;
    }

    public String getNoteToken() {
        return noteToken;
    }

    public int getNoteUserId() {
        return noteUserId;
    }

    public String getNoteUserName() {
        return noteUserName;
    }

    public String getOccupational() {
        return occupational;
    }

    public String getPhoneKey() {
        return phoneKey;
    }

    public String getRealName() {
        return realName;
    }

    public String getSign() {
        return sign;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserSign() {
        return userSign;
    }

    public String getxPanToken() {
        return xPanToken;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarMedium(String avatarMedium) {
        this.avatarMedium = avatarMedium;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setGendar(String gendar) {
        this.gendar = gendar;
    }

    public void setHardwareInfo(String hardwareInfo) {
        // The parameter differs from the field only in case, so the plain assignment reaches the
        // field without this.
        HardwareInfo = hardwareInfo;
    }



    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNoteToken(String noteToken) {
        this.noteToken = noteToken;
    }

    public void setNoteUserId(int noteUserId) {
        this.noteUserId = noteUserId;
    }

    public void setNoteUserName(String noteUserName) {
        this.noteUserName = noteUserName;
    }

    public void setOccupational(String occupational) {
        this.occupational = occupational;
    }

    public void setPhoneKey(String phoneKey) {
        this.phoneKey = phoneKey;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public void setxPanToken(String xPanToken) {
        this.xPanToken = xPanToken;
    }

    // The G1 names of the same values (bean.UserInfo in the G1 files).
    public String getUserID() {
        // Same field as getUserId. There is no setUserID, so setUserId is the only setter for it.
        return userId;
    }

    public String getPhone() {
        return userPhone;
    }

    /**
     * Writes userPhone, the same field as setUserPhone, so whichever of the two runs last wins.
     */
    public void setPhone(String phone) {
        this.userPhone = phone;
    }

    /**
     * getAvatarmedium, setAvatarmedium and the avatarsmall pair below differ from the avatarMedium
     * and avatarSmall accessors only in case, and they share the same fields.
     */
    public String getAvatarmedium() {
        return avatarMedium;
    }

    public void setAvatarmedium(String avatarMedium) {
        this.avatarMedium = avatarMedium;
    }

    public String getAvatarsmall() {
        return avatarSmall;
    }

    public void setAvatarsmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getQm() {
        return qm;
    }

    public void setQm(String qm) {
        this.qm = qm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the ten annotated strings from userId to age, then userName, userPhone,
        // appVersion, phoneKey, checkCode, HardwareInfo, xPanToken, noteToken, the int noteUserId
        // and finally noteUserName.
        dest.writeString(this.userId);
        dest.writeString(this.realName);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeString(this.avatarMedium);
        dest.writeString(this.avatarSmall);
        dest.writeString(this.sign);
        dest.writeString(this.gendar);
        dest.writeString(this.occupational);
        dest.writeString(this.age);
        dest.writeString(this.userName);
        dest.writeString(this.userPhone);
        dest.writeString(this.appVersion);
        dest.writeString(this.phoneKey);
        dest.writeString(this.checkCode);
        dest.writeString(this.HardwareInfo);
        dest.writeString(this.xPanToken);
        dest.writeString(this.noteToken);
        dest.writeInt(this.noteUserId);
        dest.writeString(this.noteUserName);
    }

    /**
     * Reads the twenty values in the order writeToParcel wrote them. A field added to one side and
     * not the other shifts every later read, and any field outside the parcel stays null in the
     * copy.
     */
    public UserInfo(Parcel in) {
        this.userId = in.readString();
        this.realName = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.avatarMedium = in.readString();
        this.avatarSmall = in.readString();
        this.sign = in.readString();
        this.gendar = in.readString();
        this.occupational = in.readString();
        this.age = in.readString();
        this.userName = in.readString();
        this.userPhone = in.readString();
        this.appVersion = in.readString();
        this.phoneKey = in.readString();
        this.checkCode = in.readString();
        this.HardwareInfo = in.readString();
        this.xPanToken = in.readString();
        this.noteToken = in.readString();
        this.noteUserId = in.readInt();
        this.noteUserName = in.readString();
    }

    /**
     * Android finds this static field by name when it rebuilds a UserInfo, or an array of them,
     * from a parcel.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
