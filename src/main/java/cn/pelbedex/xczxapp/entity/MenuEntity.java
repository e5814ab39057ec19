/*
 * Carries one channel menu entry, filled by Gson through the SerializedName keys or built by hand
 * through the setters, and passed between screens as a Parcelable. writeToParcel writes the five
 * strings and then the two ints, and the Parcel constructor reads them back in that same order.
 * CREATOR uses that constructor to rebuild a copy with equal field values. A field missing from
 * the JSON stays null for the strings and 0 for fromType and afterId.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 频道菜单，来自配置的homeMenuList、audioVisualList等
 * <p>
 * type decides the page: "APP" a news list, "WEBAPP" an auto-play video list, anything else a web
 * page at url.
 */
public class MenuEntity implements Parcelable {

    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    /**
     * List of the channel's banner items.
     */
    @SerializedName("scrollApi")
    private String scrollApi;
    @SerializedName("keyWord")
    private String keyWord;
    /**
     * 1 loads the short-video feed from realtop instead of list.
     */
    @SerializedName("fromType")
    private int fromType;
    /**
     * First paging cursor (after_id) of the list.
     */
    @SerializedName("afterId")
    private int afterId;

    /**
     * Lets code build an entry with every field unset and fill it through the setters.
     */
    public MenuEntity() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScrollApi() {
        return scrollApi;
    }

    public void setScrollApi(String scrollApi) {
        this.scrollApi = scrollApi;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getAfterId() {
        return afterId;
    }

    public void setAfterId(int afterId) {
        this.afterId = afterId;
    }

    /**
     * No file descriptors are written, so the flags value is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also carries null, so an entry whose keyWord or scrollApi is missing arrives
        // on the other side with null again.
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.scrollApi);
        dest.writeString(this.keyWord);
        dest.writeInt(this.fromType);
        dest.writeInt(this.afterId);
    }

    /**
     * Reads in exactly the write order: five strings, then fromType, then afterId. Swapping two
     * reads would put values into the wrong fields without any error.
     */
    public MenuEntity(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.scrollApi = in.readString();
        this.keyWord = in.readString();
        this.fromType = in.readInt();
        this.afterId = in.readInt();
    }

    /**
     * Android looks up this public static field by its name to unparcel the entry, so it must keep
     * the name CREATOR.
     */
    public static final Creator<MenuEntity> CREATOR = new Creator<MenuEntity>() {
        @Override
        public MenuEntity createFromParcel(Parcel source) {
            return new MenuEntity(source);
        }

        @Override
        public MenuEntity[] newArray(int size) {
            return new MenuEntity[size];
        }
    };
}
