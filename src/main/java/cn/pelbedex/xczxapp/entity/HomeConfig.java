/*
 * Holds an enable flag, an image address from imgurl and a color string, all bound from JSON by
 * Gson. They are carried through a parcel in one shared order: the int first, then image, then
 * color.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HomeConfig implements Parcelable {

    @SerializedName("enable")
    private int enable;
    /**
     * Bound to the imgurl key, not to a key named image.
     */
    @SerializedName("imgurl")
    private String image;
    @SerializedName("color")
    private String color;

    public HomeConfig() {
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three writes must keep the order in which the Parcel constructor reads them, or image
     * and color would swap on the way back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.enable);
        dest.writeString(this.image);
        dest.writeString(this.color);
    }

    public HomeConfig(Parcel in) {
        this.enable = in.readInt();
        this.image = in.readString();
        this.color = in.readString();
    }

    /**
     * Found by name when a HomeConfig is rebuilt from a parcel.
     */
    public static final Parcelable.Creator<HomeConfig> CREATOR = new Parcelable.Creator<HomeConfig>() {
        @Override
        public HomeConfig createFromParcel(Parcel source) {
            return new HomeConfig(source);
        }

        @Override
        public HomeConfig[] newArray(int size) {
            return new HomeConfig[size];
        }
    };
}
