package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 便签
 * <p>
 * One class for both levels: a note in the notes list (id, title, times, and json, the note's
 * items as JSON text) and one item inside a note (content, mimeType, src). The media list picked
 * for an item stays on the device: it is neither sent to the server nor parcelled.
 */
public class NoteItem implements Parcelable {

    @SerializedName("id")
    private int noteId;
    @SerializedName("title")
    private String title;
    @SerializedName("json")
    private String json;
    @SerializedName("createtime")
    private String creatTime;
    @SerializedName("updatetime")
    private String updateTime;
    @SerializedName("content")
    private String content;
    /**
     * Full type such as "image/jpeg" on the device; only the main type ("image") is sent.
     */
    @SerializedName("mimeType")
    private String mimeType;
    @SerializedName("src")
    private String src;
    private transient List<LocalMedia> mediaList;

    public NoteItem() {
    }

    public int getNoteId() {
        return noteId;
    }

    public String getTitle() {
        return title;
    }

    public String getJson() {
        return json;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setMediaList(List<LocalMedia> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.noteId);
        dest.writeString(this.title);
        dest.writeString(this.json);
        dest.writeString(this.creatTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.content);
        dest.writeString(this.mimeType);
        dest.writeString(this.src);
    }

    public NoteItem(Parcel in) {
        this.noteId = in.readInt();
        this.title = in.readString();
        this.json = in.readString();
        this.creatTime = in.readString();
        this.updateTime = in.readString();
        this.content = in.readString();
        this.mimeType = in.readString();
        this.src = in.readString();
    }

    public static final Creator<NoteItem> CREATOR = new Creator<NoteItem>() {
        @Override
        public NoteItem createFromParcel(Parcel source) {
            return new NoteItem(source);
        }

        @Override
        public NoteItem[] newArray(int size) {
            return new NoteItem[size];
        }
    };
}
