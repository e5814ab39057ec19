/*
 * Wraps one user's channel subscriptions as read from JSON: the user id, the Fav1 string and the
 * Fav1_List list of SubscribeEntity. It crosses Android components as a Parcelable and writes each
 * list element through SubscribeEntity's own parcel code.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * 订阅频道的包装类
 */
public class SubscribeWrapper implements Parcelable {

    @SerializedName("UserID")
    private int userID;
    /**
     * Stored as the raw string; nothing here parses it or checks it against subscribeList.
     */
    @SerializedName("Fav1")
    private String favIds;
    @SerializedName("Fav1_List")
    private ArrayList<SubscribeEntity> subscribeList;

    public SubscribeWrapper() {

    }

    public String getFavIds() {
        return favIds;
    }

    public ArrayList<SubscribeEntity> getSubscribeList() {
        return subscribeList;
    }

    public int getUserID() {
        return userID;
    }

    public void setFavIds(String favIds) {
        this.favIds = favIds;
    }

    public void setSubscribeList(ArrayList<SubscribeEntity> subscribeList) {
        this.subscribeList = subscribeList;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userID);
        dest.writeString(this.favIds);
        // writeTypedList writes the element count and then each entry. A null list is written as a
        // count of -1, which createTypedArrayList below turns back into null rather than an empty
        // list.
        dest.writeTypedList(this.subscribeList);
    }

    public SubscribeWrapper(Parcel in) {
        this.userID = in.readInt();
        this.favIds = in.readString();
        this.subscribeList = in.createTypedArrayList(SubscribeEntity.CREATOR);
    }

    public static final Creator<SubscribeWrapper> CREATOR = new Creator<SubscribeWrapper>() {
        @Override
        public SubscribeWrapper createFromParcel(Parcel source) {
            return new SubscribeWrapper(source);
        }

        @Override
        public SubscribeWrapper[] newArray(int size) {
            return new SubscribeWrapper[size];
        }
    };
}
