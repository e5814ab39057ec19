package cn.pelbedex.xczxapp.bean;

/**
 * An image album as the album calls answer it: its form (getAlbumInfo) or one of its pictures
 * (getAlbumPicList: picId, picThumbUrl as a path on the album server, isCover 1 for the cover).
 */
public class AlbumBean {

    private String titile;
    private String content;
    private String location;
    private String equipment;
    private String tag;
    private String customTags;
    private String picId;
    private String picThumbUrl;
    private int isCover;

    public String getTitile() {
        return titile;
    }

    public String getContent() {
        return content;
    }

    public String getLocation() {
        return location;
    }

    public String getEquipment() {
        return equipment;
    }

    public String getTag() {
        return tag;
    }

    public String getCustomTags() {
        return customTags;
    }

    public String getPicId() {
        return picId;
    }

    public String getPicThumbUrl() {
        return picThumbUrl;
    }

    public int getIsCover() {
        return isCover;
    }
}
