/*
 * Holds the data for one share action: title, link, text, image, three numeric ids, a share mode
 * and a keyword, plus an untyped object. Callers fill it through setters and read it back through
 * getters, and no method checks or combines the values. It travels between Android components as a
 * Parcelable, so writeToParcel and the Parcel constructor must list the same fields in the same
 * order.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareEntiy implements Parcelable {

    private String shareTitle;
    private String shareUrl;
    private String shareContent;
    private String shareImage;
    private int siteId;
    private int channelId;
    private int documentNewsId;
    /**
     * Starts at DEFAULT (0); the other modes are HASMINAPP 1, ONLYMINAPP 2 and KEYWORD 3.
     * setItemType stores any int without checking it against these four.
     */
    private int itemType = DEFAULT;
    private String keyWord;
    /**
     * Kept only in memory: neither writeToParcel nor the Parcel constructor touches it, so a copy
     * rebuilt from a parcel has object == null.
     */
    private Object object;
    /**
     * 默认状态
     */
    public static final int DEFAULT = 0;
    /**
     * 有小程序
     */
    public static final int HASMINAPP = 1;
    /**
     * 只有小程序
     */
    public static final int ONLYMINAPP = 2;
    /**
     * 口令
     */
    public static final int KEYWORD = 3;

    public int getChannelId() {
        return channelId;
    }

    public int getDocumentNewsId() {
        return documentNewsId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public Object getObject() {
        return object;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getSiteId() {
        return siteId;
    }

    public ShareEntiy() {

    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDocumentNewsId(int documentNewsId) {
        this.documentNewsId = documentNewsId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is four strings, three ints, itemType, then keyWord, and the Parcel
        // constructor reads in exactly this order. A field added or moved here must be added or
        // moved there too, or every later value lands in the wrong field.
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shareContent);
        dest.writeString(this.shareImage);
        dest.writeInt(this.siteId);
        dest.writeInt(this.channelId);
        dest.writeInt(this.documentNewsId);
        dest.writeInt(this.itemType);
        dest.writeString(this.keyWord);
    }

    public ShareEntiy(Parcel in) {
        this.shareTitle = in.readString();
        this.shareUrl = in.readString();
        this.shareContent = in.readString();
        this.shareImage = in.readString();
        this.siteId = in.readInt();
        this.channelId = in.readInt();
        this.documentNewsId = in.readInt();
        this.itemType = in.readInt();
        this.keyWord = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * parcel.
     */
    public static final Creator<ShareEntiy> CREATOR = new Creator<ShareEntiy>() {
        @Override
        public ShareEntiy createFromParcel(Parcel source) {
            return new ShareEntiy(source);
        }

        @Override
        public ShareEntiy[] newArray(int size) {
            return new ShareEntiy[size];
        }
    };
}
