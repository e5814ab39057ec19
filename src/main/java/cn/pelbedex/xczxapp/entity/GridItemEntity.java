/*
 * Describes one grid entry that Gson binds from JSON, with value-based equality so that lists of
 * entries can be compared or searched. equals and hashCode use the same ten server fields, so
 * entries that are equal always hash alike. isDy is left out of both methods and of toString, but
 * it travels in the parcel, written last and read last.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class GridItemEntity implements Parcelable {

    /**
     * title takes its text from the desc key and url from link, so the annotations must keep those
     * server keys rather than the field names.
     */
    @SerializedName("desc")
    private String title;
    @SerializedName("icon")
    private String icon;
    @SerializedName("api")
    private String api;
    @SerializedName("link")
    private String url;
    @SerializedName("type")
    private String type;
    /**
     * This initializer yields 0 when the key is missing, because Gson builds the object through
     * the no-argument constructor before filling its fields.
     */
    @SerializedName("agree")
    private int agree = 0;
    @SerializedName("default")
    private int isDefault;
    @SerializedName("id")
    private String id;
    @SerializedName("drag")
    private int drag;
    @SerializedName("icon_flag")
    private String iconFlag;

    /**
     * Has no annotation; it defaults to 0 and changes only through setIsDy or the parcel.
     */
    private int isDy = 0;

    public GridItemEntity() {
    }

    public int getAgree() {
        return agree;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public int getDrag() {
        return drag;
    }

    public void setDrag(int drag) {
        this.drag = drag;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconFlag() {
        return iconFlag;
    }

    public void setIconFlag(String iconFlag) {
        this.iconFlag = iconFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getIsDy() {
        return isDy;
    }

    public void setIsDy(int isDy) {
        this.isDy = isDy;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Lists the ten fields that equals compares; isDy is not shown.
     */
    @NonNull
    @Override
    public String toString() {
        return "GridItemEntity[" +
                "title=" + title + "," +
                "icon=" + icon + "," +
                "api=" + api + "," +
                "url=" + url + "," +
                "type=" + type + "," +
                "agree=" + agree + "," +
                "isDefault=" + isDefault + "," +
                "id=" + id + "," +
                "drag=" + drag + "," +
                "iconFlag=" + iconFlag + "]";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // A null argument fails the instanceof check and falls through to the fallback.
        if (obj instanceof GridItemEntity) {
            GridItemEntity other = (GridItemEntity) obj;
            // fields from the server may be missing, so compare null-safely
            return Objects.equals(this.title, other.title) &&
                    Objects.equals(this.icon, other.icon) &&
                    Objects.equals(this.api, other.api) &&
                    Objects.equals(this.url, other.url) &&
                    Objects.equals(this.type, other.type) &&
                    this.agree == other.agree &&
                    this.isDefault == other.isDefault &&
                    Objects.equals(this.id, other.id) &&
                    this.drag == other.drag &&
                    Objects.equals(this.iconFlag, other.iconFlag);
        }
        // Reached only for an argument that is not a GridItemEntity; Object's identity check then
        // returns false, because such an object cannot be this instance.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares; for example, two entries that differ only
        // in isDy are equal and share a hash.
        return Objects.hash(title, icon, api, url, type, agree, isDefault, id, drag, iconFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven values in the order the Parcel constructor reads them, with isDy last after
     * the ten compared fields.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.icon);
        dest.writeString(this.api);
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeInt(this.agree);
        dest.writeInt(isDefault);
        dest.writeString(this.id);
        dest.writeInt(this.drag);
        dest.writeString(iconFlag);
        dest.writeInt(isDy);
    }

    public GridItemEntity(Parcel in) {
        this.title = in.readString();
        this.icon = in.readString();
        this.api = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.agree = in.readInt();
        this.isDefault = in.readInt();
        this.id = in.readString();
        this.drag = in.readInt();
        this.iconFlag = in.readString();
        // Read last, to match its position in writeToParcel.
        this.isDy = in.readInt();
    }

    /**
     * Android looks up this creator by name to rebuild entries from a parcel.
     */
    public static final Creator<GridItemEntity> CREATOR = new Creator<GridItemEntity>() {
        @Override
        public GridItemEntity createFromParcel(Parcel source) {
            return new GridItemEntity(source);
        }

        @Override
        public GridItemEntity[] newArray(int size) {
            return new GridItemEntity[size];
        }
    };
}
