/*
 * Holds a version record read from JSON (ver, clientver, force, rsm, remark) and carries it
 * between Android components as a Parcelable. The parcel holds four strings and one int in a fixed
 * order.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpdateEntity implements Parcelable {

    /**
     * Filled from the JSON key ver, but the Java field and its accessors are named key, so getKey
     * returns the ver value.
     */
    @SerializedName("ver")
    private String key;
    @SerializedName("clientver")
    private String clientver;
    /**
     * The only int. It is parcelled with writeInt between clientver and rsm, and nothing here
     * gives meaning to its values.
     */
    @SerializedName("force")
    private int force;
    @SerializedName("rsm")
    private String rsm;
    @SerializedName("remark")
    private String remark;

    public UpdateEntity() {

    }

    public String getClientver() {
        return clientver;
    }

    public int getForce() {
        return force;
    }

    public String getKey() {
        return key;
    }

    public String getRemark() {
        return remark;
    }

    public String getRsm() {
        return rsm;
    }

    public void setClientver(String clientver) {
        this.clientver = clientver;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRsm(String rsm) {
        this.rsm = rsm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.clientver);
        dest.writeInt(this.force);
        dest.writeString(this.rsm);
        dest.writeString(this.remark);
    }

    /**
     * Reads key, clientver, force, rsm and remark in the order writeToParcel wrote them. Reading
     * force with readString, or out of place, would shift every later field.
     */
    public UpdateEntity(Parcel in) {
        this.key = in.readString();
        this.clientver = in.readString();
        this.force = in.readInt();
        this.rsm = in.readString();
        this.remark = in.readString();
    }

    public static final Creator<UpdateEntity> CREATOR = new Creator<UpdateEntity>() {
        @Override
        public UpdateEntity createFromParcel(Parcel source) {
            return new UpdateEntity(source);
        }

        @Override
        public UpdateEntity[] newArray(int size) {
            return new UpdateEntity[size];
        }
    };
}
