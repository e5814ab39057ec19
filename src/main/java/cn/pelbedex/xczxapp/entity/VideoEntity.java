/*
 * Holds one video item. Gson fills five fields from news-style JSON keys, and callers set the
 * avatar, the counts and the like state. It moves between Android components as a Parcelable whose
 * writer and reader list nine values in one order, with the boolean stored as a byte.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 视频实体
 */
public class VideoEntity implements Parcelable {

    /**
     * The Java names do not follow the JSON keys: videoUrl is filled from DocumentNewsCiteTitle
     * and thumbUrl from DocumentNewsShortTitle. Read the annotations, not the field names, to see
     * what each one holds.
     */
    @SerializedName("DocumentNewsCiteTitle")
    private String videoUrl;
    @SerializedName("DocumentNewsShortTitle")
    private String thumbUrl;
    /**
     * avatarUrl, commentNum, likeNum and isLike carry no SerializedName. The counts start at 0 and
     * isLike starts at false.
     */
    private String avatarUrl;
    private int commentNum = 0;
    private int likeNum = 0;
    @SerializedName("Author")
    private String nickName;
    @SerializedName("DocumentNewsTitle")
    private String desc;
    /**
     * A long, parcelled with writeLong and readLong.
     */
    @SerializedName("DocumentNewsId")
    private long newsId;
    private boolean isLike;

    public VideoEntity() {

    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getDesc() {
        return desc;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public long getNewsId() {
        return newsId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Reads the isLike field; its setter is setLike, not setIsLike.
     */
    public boolean isLike() {
        return isLike;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoUrl);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.avatarUrl);
        dest.writeInt(this.commentNum);
        dest.writeInt(this.likeNum);
        dest.writeString(this.nickName);
        dest.writeString(this.desc);
        dest.writeLong(this.newsId);
        // true is stored as byte 1 and false as 0, and the constructor reads any non-zero byte
        // back as true.
        dest.writeByte(this.isLike ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads nine values in writeToParcel's order: three strings, two ints, two strings, a long and
     * a byte. Changing the order on one side only would shift every later field.
     */
    public VideoEntity(Parcel in) {
        this.videoUrl = in.readString();
        this.thumbUrl = in.readString();
        this.avatarUrl = in.readString();
        this.commentNum = in.readInt();
        this.likeNum = in.readInt();
        this.nickName = in.readString();
        this.desc = in.readString();
        this.newsId = in.readLong();
        this.isLike = in.readByte() != 0;
    }

    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel source) {
            return new VideoEntity(source);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };
}
