/*
 * Holds a pair of strings, an id and a token, mapped from the JSON keys xpan_id and xpan_token and
 * parcelled in that order.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class XPan implements Parcelable {

    @SerializedName("xpan_id")
    private String xPanId;
    @SerializedName("xpan_token")
    private String xPanToken;

    /**
     * Gson uses this no-argument constructor, and fields absent from the JSON stay null.
     */
    public XPan() {

    }

    public String getxPanId() {
        return xPanId;
    }

    public String getxPanToken() {
        return xPanToken;
    }

    public void setxPanId(String xPanId) {
        this.xPanId = xPanId;
    }

    public void setxPanToken(String xPanToken) {
        this.xPanToken = xPanToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.xPanId);
        dest.writeString(this.xPanToken);
    }

    public XPan(Parcel in) {
        this.xPanId = in.readString();
        this.xPanToken = in.readString();
    }

    public static final Creator<XPan> CREATOR = new Creator<XPan>() {
        @Override
        public XPan createFromParcel(Parcel source) {
            return new XPan(source);
        }

        @Override
        public XPan[] newArray(int size) {
            return new XPan[size];
        }
    };
}
