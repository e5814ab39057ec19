/*
 * Describes one home tab: Gson binds a title from the desc key, an api string and a type, and the
 * tab also holds a drawable resource id that has no annotation and is set through setDrawableId.
 * All four values travel through the parcel in one order.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HomeTabEntity implements Parcelable {

    /**
     * Bound to desc, so the server key differs from the field name.
     */
    @SerializedName("desc")
    private String title;
    /**
     * Stays 0 until setDrawableId runs; the parcel places it between title and api.
     */
    private int drawableId;
    @SerializedName("api")
    private String api;
    @SerializedName("type")
    private String type;

    public HomeTabEntity() {
    }

    public String getApi() {
        return api;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title, drawableId, api and type; the Parcel constructor must read them in exactly
     * this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.drawableId);
        dest.writeString(this.api);
        dest.writeString(this.type);
    }

    /**
     * Reads title, drawableId, api and type in the order writeToParcel wrote them.
     */
    public HomeTabEntity(Parcel in) {
        this.title = in.readString();
        this.drawableId = in.readInt();
        this.api = in.readString();
        this.type = in.readString();
    }

    /**
     * Android finds this creator by name to rebuild tabs from a parcel.
     */
    public static final Parcelable.Creator<HomeTabEntity> CREATOR = new Parcelable.Creator<HomeTabEntity>() {
        @Override
        public HomeTabEntity createFromParcel(Parcel source) {
            return new HomeTabEntity(source);
        }

        @Override
        public HomeTabEntity[] newArray(int size) {
            return new HomeTabEntity[size];
        }
    };
}
