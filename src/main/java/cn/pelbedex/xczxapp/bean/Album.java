/*
 * Serializable record of one picture in a user album. It holds the picture's and album's ids,
 * three URL variants of the image and a cover flag. The string fields start empty rather than
 * null, so reading one before it is set gives "" and not null.
 */
package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

public class Album implements Serializable {
    private String userAlbumPicID = "";
    private String userAlbumID = "";
    private String userAlbumPicUrl = "";
    private String userAlbumPicThumbnailUrl = "";
    private String userAlbumPicCompressUrl = "";
    /**
     * An int flag that defaults to 0. The shown code gives no other value a meaning.
     */
    private int IsCover = 0;

    public String getUserAlbumPicID() {
        return userAlbumPicID;
    }

    public void setUserAlbumPicID(String userAlbumPicID) {
        this.userAlbumPicID = userAlbumPicID;
    }

    public String getUserAlbumID() {
        return userAlbumID;
    }

    public void setUserAlbumID(String userAlbumID) {
        this.userAlbumID = userAlbumID;
    }

    public String getUserAlbumPicUrl() {
        return userAlbumPicUrl;
    }

    public void setUserAlbumPicUrl(String userAlbumPicUrl) {
        this.userAlbumPicUrl = userAlbumPicUrl;
    }

    public String getUserAlbumPicThumbnailUrl() {
        return userAlbumPicThumbnailUrl;
    }

    public void setUserAlbumPicThumbnailUrl(String userAlbumPicThumbnailUrl) {
        this.userAlbumPicThumbnailUrl = userAlbumPicThumbnailUrl;
    }

    public String getUserAlbumPicCompressUrl() {
        return userAlbumPicCompressUrl;
    }

    public void setUserAlbumPicCompressUrl(String userAlbumPicCompressUrl) {
        this.userAlbumPicCompressUrl = userAlbumPicCompressUrl;
    }

    public int getIsCover() {
        return IsCover;
    }

    /**
     * The parameter differs from the capitalized field only in case, so the assignment needs no
     * this. prefix.
     */
    public void setIsCover(int isCover) {
        IsCover = isCover;
    }
}
