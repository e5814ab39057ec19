/*
 * Describes one share option as a plain holder: an icon id, a title, an int share type and the
 * Umeng SHARE_MEDIA target. Unlike its neighbours it is not Parcelable.
 */
package cn.pelbedex.xczxapp.entity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareItemEntiy {

    /**
     * Defaults to -1, so an icon that was never set reads back as -1 rather than 0.
     */
    private int icon = -1;
    private String title;
    private int shareType;
    private SHARE_MEDIA shareMedia;

    public int getIcon() {
        return icon;
    }

    public SHARE_MEDIA getShareMedia() {
        return shareMedia;
    }

    public int getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setShareMedia(SHARE_MEDIA shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
