/*
 * Holds three string fields and a nested HomeConfig that Gson fills from the JSON keys named in
 * the annotations, and lets the object pass between Android components as a Parcelable. A Parcel
 * is read back by position, so writeToParcel and the Parcel constructor must handle the fields in
 * the same order. CREATOR is what the platform uses to rebuild instances.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XYunEntity implements Parcelable {

    /**
     * Gson matches JSON keys by these annotation values, not by field names, so renaming a field
     * leaves parsing unchanged.
     */
    @SerializedName("subscribe")
    private String subscribe;
    @SerializedName("mysubscribe")
    private String mysubscribe;
    @SerializedName("cansubscribe")
    private String cansubscribe;
    @SerializedName("bgconfig")
    private HomeConfig bgConfig;

    public XYunEntity() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * 获取
     * @return bgConfig
     */
    public HomeConfig getBgConfig() {
        return bgConfig;
    }

    /**
     * 设置
     * @param bgConfig
     */
    public void setBgConfig(HomeConfig bgConfig) {
        this.bgConfig = bgConfig;
    }

    /**
     * 获取
     * @return cansubscribe
     */
    public String getCansubscribe() {
        return cansubscribe;
    }

    /**
     * 设置
     * @param cansubscribe
     */
    public void setCansubscribe(String cansubscribe) {
        this.cansubscribe = cansubscribe;
    }

    /**
     * 获取
     * @return mysubscribe
     */
    public String getMysubscribe() {
        return mysubscribe;
    }

    /**
     * 设置
     * @param mysubscribe
     */
    public void setMysubscribe(String mysubscribe) {
        this.mysubscribe = mysubscribe;
    }

    /**
     * 获取
     * @return subscribe
     */
    public String getSubscribe() {
        return subscribe;
    }

    /**
     * 设置
     * @param subscribe
     */
    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is subscribe, mysubscribe, cansubscribe, bgConfig, and the Parcel
        // constructor reads in exactly this order. Adding or reordering a field means changing
        // both places.
        dest.writeString(this.subscribe);
        dest.writeString(this.mysubscribe);
        dest.writeString(this.cansubscribe);
        dest.writeParcelable(this.bgConfig, flags);
    }

    public XYunEntity(Parcel in) {
        this.subscribe = in.readString();
        this.mysubscribe = in.readString();
        this.cansubscribe = in.readString();
        // HomeConfig's class loader lets the nested Parcelable be found when unparcelled. A null
        // bgConfig written by writeParcelable comes back as null.
        this.bgConfig = in.readParcelable(HomeConfig.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<XYunEntity> CREATOR = new Parcelable.Creator<XYunEntity>() {
        @Override
        public XYunEntity createFromParcel(Parcel source) {
            return new XYunEntity(source);
        }

        @Override
        public XYunEntity[] newArray(int size) {
            return new XYunEntity[size];
        }
    };
}
