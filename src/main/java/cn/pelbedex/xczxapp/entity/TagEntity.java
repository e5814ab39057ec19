/*
 * Holds one text tag with its position, color string and text, mapped from JSON keys of the same
 * names and parcelled in the order int, string, string.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TagEntity implements Parcelable {

    /**
     * An int that stays 0 when the JSON has no position, so 0 cannot be told apart from a missing
     * value.
     */
    @SerializedName("position")
    private int position;
    @SerializedName("color")
    private String color;
    @SerializedName("text")
    private String text;

    public TagEntity() {

    }

    public String getColor() {
        return color;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeString(this.color);
        dest.writeString(this.text);
    }

    /**
     * Reads position, color and text in the order writeToParcel wrote them. Both later values are
     * strings, so swapping their reads would silently exchange color and text.
     */
    public TagEntity(Parcel in) {
        this.position = in.readInt();
        this.color = in.readString();
        this.text = in.readString();
    }

    public static final Creator<TagEntity> CREATOR = new Creator<TagEntity>() {
        @Override
        public TagEntity createFromParcel(Parcel source) {
            return new TagEntity(source);
        }

        @Override
        public TagEntity[] newArray(int size) {
            return new TagEntity[size];
        }
    };
}
