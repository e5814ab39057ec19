/*
 * Holds one item with an int enable value, a title, a url, and a small and a big image url, all
 * mapped from JSON. It is parcelled as one int followed by four strings, written and read in the
 * same order.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopAdvEntity implements Parcelable {

    /**
     * Kept as a raw int. Nothing in this class turns it into a boolean, so callers decide which
     * values count as enabled.
     */
    @SerializedName("enable")
    private int enable;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    /**
     * The JSON keys imgurlsmall and imgurlbig map to imgSmall and imgBig. The fields can be
     * renamed, but the annotation values must stay as the JSON keys.
     */
    @SerializedName("imgurlsmall")
    private String imgSmall;
    @SerializedName("imgurlbig")
    private String imgBig;

    public TopAdvEntity() {

    }

    public int getEnable() {
        return enable;
    }

    public String getImgBig() {
        return imgBig;
    }

    public String getImgSmall() {
        return imgSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setImgBig(String imgBig) {
        this.imgBig = imgBig;
    }

    public void setImgSmall(String imgSmall) {
        this.imgSmall = imgSmall;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.enable);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.imgSmall);
        dest.writeString(this.imgBig);
    }

    public TopAdvEntity(Parcel in) {
        this.enable = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        // imgSmall is read before imgBig, matching writeToParcel. Both are strings, so swapping
        // either side would mix up the two images without any error.
        this.imgSmall = in.readString();
        this.imgBig = in.readString();
    }

    public static final Creator<TopAdvEntity> CREATOR = new Creator<TopAdvEntity>() {
        @Override
        public TopAdvEntity createFromParcel(Parcel source) {
            return new TopAdvEntity(source);
        }

        @Override
        public TopAdvEntity[] newArray(int size) {
            return new TopAdvEntity[size];
        }
    };
}
