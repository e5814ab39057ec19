/*
 * Wraps a single integer flag read from the enable key and carries it through a parcel as one int,
 * written and read back in the same position.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GrayEntity implements Parcelable {

    /**
     * A missing key leaves it at 0.
     */
    @SerializedName("enable")
    private int enable;

    public GrayEntity() {
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.enable);
    }

    public GrayEntity(Parcel in) {
        this.enable = in.readInt();
    }

    /**
     * Android finds this creator by name to rebuild the object from a parcel.
     */
    public static final Parcelable.Creator<GrayEntity> CREATOR = new Parcelable.Creator<GrayEntity>() {
        @Override
        public GrayEntity createFromParcel(Parcel source) {
            return new GrayEntity(source);
        }

        @Override
        public GrayEntity[] newArray(int size) {
            return new GrayEntity[size];
        }
    };
}
