/*
 * Holds one channel list entry that Gson reads from JSON, and passes it between Android components
 * as a Parcelable. Each annotated field binds to a server key, and many keys differ from the field
 * names, so renaming a key silently leaves its field unset. writeToParcel emits the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order, including a nested TagEntity. isLike, width and height have no annotation and are filled
 * through setters, but they still travel in the parcel.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson builds instances through the no-argument constructor and then fills the fields; the Parcel
 * constructor is used only for unmarshalling.
 */
public class ChannelItemEntity implements Parcelable {

    @SerializedName("DocumentNewsTitle")
    private String documentNewsTitle;
    @SerializedName("DocumentNewsId")
    private int documentNewsId;
    @SerializedName("SiteId")
    private int siteId;
    @SerializedName("ChannelId")
    private int channelId;
    @SerializedName("DocumentNewsCiteTitle")
    private String documentNewsCiteTitle;
    @SerializedName("DocumentNewsShortTitle")
    private String documentNewsShortTitle;
    @SerializedName("Poster")
    private String poster;
    /**
     * The thumbnail path comes from the TitlePic1UploadFilePath key, not from a key named thumb.
     */
    @SerializedName("TitlePic1UploadFilePath")
    private String thumb;
    @SerializedName("Author")
    private String author;
    @SerializedName("DocumentNewsIntro")
    private String documentNewsIntro;
    @SerializedName("CommentCount")
    private int commentCount;
    @SerializedName("AgreeCount")
    private int agreeCount;
    /**
     * Bound to ClosePosition; a missing key leaves it at 0, as with every int field here.
     */
    @SerializedName("ClosePosition")
    private int imagePosition;
    @SerializedName("TitleImageSize")
    private String imageSize;
    @SerializedName("DocType")
    private int docType;
    @SerializedName("ShowDate")
    private String showDate;
    @SerializedName("SourceName")
    private String sourceName;
    /**
     * When a payload carries both keys, Gson keeps the value of whichever one it reads later in
     * the object.
     */
    @SerializedName(alternate = "DocumentNewsUrlFull", value = "LinkUrl")
    private String linkUrl;//读取 LinkUrl 或 DocumentNewsUrlFull
    /**
     * The nested ICON object is parsed into TagEntity and stays null when the key is absent; the
     * parcel code handles that null.
     */
    @SerializedName("ICON")
    private TagEntity tagEntity;
    /**
     * The item type is read from ShowMutiPicInClientList, spelled exactly as the server sends it;
     * changing the spelling in the annotation would stop the value from binding.
     */
    @SerializedName("ShowMutiPicInClientList")
    private int itemType;
    @SerializedName("Keywords")
    private String keywords;

    /**
     * This field has no annotation. Callers set it with setLike, and the parcel carries it as a
     * single byte.
     */
    private boolean isLike;

    /**
     * width and height are also unannotated and stay 0 until setWidth or setHeight is called.
     */
    private int width;
    private int height;

    public ChannelItemEntity() {
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public String getAuthor() {
        return author;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getDocType() {
        return docType;
    }

    public String getDocumentNewsCiteTitle() {
        return documentNewsCiteTitle;
    }

    public int getDocumentNewsId() {
        return documentNewsId;
    }

    public String getDocumentNewsIntro() {
        return documentNewsIntro;
    }

    public String getDocumentNewsShortTitle() {
        return documentNewsShortTitle;
    }

    public String getDocumentNewsTitle() {
        return documentNewsTitle;
    }

    public int getHeight() {
        return height;
    }

    public int getImagePosition() {
        return imagePosition;
    }

    public String getImageSize() {
        return imageSize;
    }

    public int getItemType() {
        return itemType;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPoster() {
        return poster;
    }

    public String getShowDate() {
        return showDate;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public TagEntity getTagEntity() {
        return tagEntity;
    }

    public String getThumb() {
        return thumb;
    }

    public int getWidth() {
        return width;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setAgreeCount(int agreeCount) {
        this.agreeCount = agreeCount;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public void setDocumentNewsCiteTitle(String documentNewsCiteTitle) {
        this.documentNewsCiteTitle = documentNewsCiteTitle;
    }

    public void setDocumentNewsId(int documentNewsId) {
        this.documentNewsId = documentNewsId;
    }

    public void setDocumentNewsIntro(String documentNewsIntro) {
        this.documentNewsIntro = documentNewsIntro;
    }

    public void setDocumentNewsShortTitle(String documentNewsShortTitle) {
        this.documentNewsShortTitle = documentNewsShortTitle;
    }

    public void setDocumentNewsTitle(String documentNewsTitle) {
        this.documentNewsTitle = documentNewsTitle;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImagePosition(int imagePosition) {
        this.imagePosition = imagePosition;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setTagEntity(TagEntity tagEntity) {
        this.tagEntity = tagEntity;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor must mirror exactly; adding,
     * removing or reordering one write without the same change there shifts every later read onto
     * the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.documentNewsTitle);
        dest.writeInt(this.documentNewsId);
        dest.writeInt(this.siteId);
        dest.writeInt(this.channelId);
        dest.writeString(this.documentNewsCiteTitle);
        dest.writeString(this.documentNewsShortTitle);
        dest.writeString(this.poster);
        dest.writeString(this.thumb);
        dest.writeString(this.author);
        dest.writeString(this.documentNewsIntro);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.agreeCount);
        dest.writeInt(this.imagePosition);
        dest.writeString(this.imageSize);
        dest.writeInt(this.docType);
        dest.writeString(this.showDate);
        dest.writeString(this.sourceName);
        dest.writeString(this.linkUrl);
        // writeParcelable records the class name before the data and writes a null marker when
        // tagEntity is null, so a missing tag survives the round trip.
        dest.writeParcelable(this.tagEntity, flags);
        dest.writeInt(this.itemType);
        dest.writeString(this.keywords);
        // The flag goes out as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isLike ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Reads the values in the order writeToParcel wrote them; for example, the fourth read is
     * channelId because channelId was the fourth write.
     */
    public ChannelItemEntity(Parcel in) {
        this.documentNewsTitle = in.readString();
        this.documentNewsId = in.readInt();
        this.siteId = in.readInt();
        this.channelId = in.readInt();
        this.documentNewsCiteTitle = in.readString();
        this.documentNewsShortTitle = in.readString();
        this.poster = in.readString();
        this.thumb = in.readString();
        this.author = in.readString();
        this.documentNewsIntro = in.readString();
        this.commentCount = in.readInt();
        this.agreeCount = in.readInt();
        this.imagePosition = in.readInt();
        this.imageSize = in.readString();
        this.docType = in.readInt();
        this.showDate = in.readString();
        this.sourceName = in.readString();
        this.linkUrl = in.readString();
        // Passing TagEntity's class loader lets the class name stored by writeParcelable resolve
        // to that type.
        this.tagEntity = in.readParcelable(TagEntity.class.getClassLoader());
        this.itemType = in.readInt();
        this.keywords = in.readString();
        this.isLike = in.readByte() != 0;
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel, so renaming
     * it or making it non-public breaks unmarshalling.
     */
    public static final Parcelable.Creator<ChannelItemEntity> CREATOR = new Parcelable.Creator<ChannelItemEntity>() {
        @Override
        public ChannelItemEntity createFromParcel(Parcel source) {
            return new ChannelItemEntity(source);
        }

        @Override
        public ChannelItemEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework then fills.
            return new ChannelItemEntity[size];
        }
    };
}
