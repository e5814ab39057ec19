/*
 * Holds one subscribable channel (id, name, state, link) as Gson reads it from JSON, and lets it
 * cross Android components as a Parcelable. The parcel order is int, string, int, string, and the
 * writer and reader must keep it in step.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 订阅频道实体
 */
public class SubscribeEntity implements Parcelable {

    /**
     * The SerializedName values are the JSON keys for these fields and differ in case from the Java
     * names.
     */
    @SerializedName("ChannelId")
    private int channelId;
    @SerializedName("ChannelName")
    private String channelName;
    @SerializedName("State")
    private int state;
    @SerializedName("LinkUrl")
    private String linkUrl;

    /**
     * Gson uses a no-argument constructor when one exists. Fields missing from the JSON keep their
     * defaults, 0 for ints and null for strings.
     */
    public SubscribeEntity() {

    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getState() {
        return state;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null channelName or linkUrl is written as a null string and read back as null.
        dest.writeInt(this.channelId);
        dest.writeString(this.channelName);
        dest.writeInt(this.state);
        dest.writeString(this.linkUrl);
    }

    public SubscribeEntity(Parcel in) {
        this.channelId = in.readInt();
        this.channelName = in.readString();
        this.state = in.readInt();
        this.linkUrl = in.readString();
    }

    /**
     * SubscribeWrapper also uses this to rebuild each list element through createTypedArrayList.
     */
    public static final Creator<SubscribeEntity> CREATOR = new Creator<SubscribeEntity>() {
        @Override
        public SubscribeEntity createFromParcel(Parcel source) {
            return new SubscribeEntity(source);
        }

        @Override
        public SubscribeEntity[] newArray(int size) {
            return new SubscribeEntity[size];
        }
    };
}
