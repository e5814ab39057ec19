/*
 * Binds one comment record from JSON through Gson and carries it across components as a
 * Parcelable, together with the article it belongs to. Several fields take keys unlike their
 * names. writeToParcel and the Parcel constructor handle the same ten values in one shared order,
 * and the nested ChannelItemEntity is handled by its own parcel code.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CommentEntity implements Parcelable {

    /**
     * Filled from the Subject key.
     */
    @SerializedName("Subject")
    private String avatar;
    @SerializedName("UserName")
    private String name;
    @SerializedName("Content")
    private String content;
    /**
     * Holds the value of the AgreeCount key.
     */
    @SerializedName("AgreeCount")
    private int reply;
    /**
     * Filled from CreateDate and kept as the raw string the server sends.
     */
    @SerializedName("CreateDate")
    private String time;
    @SerializedName("TableId")
    private String tableId;
    /**
     * siteId and channelId are strings here, while ChannelItemEntity binds the same keys to ints,
     * so comparing the two needs a conversion.
     */
    @SerializedName("SiteId")
    private String siteId;
    @SerializedName("ChannelId")
    private String channelId;
    @SerializedName("DocType")
    private int docType;
    /**
     * The nested article object; it stays null when the response omits it.
     */
    @SerializedName("article")
    private ChannelItemEntity channelEntity;

    public CommentEntity() {
    }

    public String getAvatar() {
        return avatar;
    }

    public ChannelItemEntity getChannelEntity() {
        return channelEntity;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getContent() {
        return content;
    }

    public int getDocType() {
        return docType;
    }

    public String getName() {
        return name;
    }

    public int getReply() {
        return reply;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getTableId() {
        return tableId;
    }

    public String getTime() {
        return time;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChannelEntity(ChannelItemEntity channelEntity) {
        this.channelEntity = channelEntity;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor read for read; the nested article goes
     * last through writeParcelable, which also accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.avatar);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeInt(this.reply);
        dest.writeString(this.time);
        dest.writeString(this.tableId);
        dest.writeString(this.siteId);
        dest.writeString(this.channelId);
        dest.writeInt(this.docType);
        dest.writeParcelable(this.channelEntity, flags);
    }

    public CommentEntity(Parcel in) {
        this.avatar = in.readString();
        this.name = in.readString();
        this.content = in.readString();
        this.reply = in.readInt();
        this.time = in.readString();
        this.tableId = in.readString();
        this.siteId = in.readString();
        this.channelId = in.readString();
        this.docType = in.readInt();
        // Uses ChannelItemEntity's class loader so the stored class name resolves; the nested
        // entity then reads its own fields in its own order.
        this.channelEntity = in.readParcelable(ChannelItemEntity.class.getClassLoader());
    }

    /**
     * Android finds this creator by name when it rebuilds comments from a parcel.
     */
    public static final Parcelable.Creator<CommentEntity> CREATOR = new Parcelable.Creator<CommentEntity>() {
        @Override
        public CommentEntity createFromParcel(Parcel source) {
            return new CommentEntity(source);
        }

        @Override
        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };
}
