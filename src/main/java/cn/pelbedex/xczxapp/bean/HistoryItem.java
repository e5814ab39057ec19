package cn.pelbedex.xczxapp.bean;

/**
 * One row of a G1 browsing-history table (news, image, wenzheng): the page's id, title, address,
 * preview picture, share flag, time shown and tag. NewsHistory, ImageHistory and WzHistory are its
 * tables (db/HistoryRowDao).
 */
public abstract class HistoryItem {

    private Long id;
    private String newsid;
    private String title;
    private String url;
    private String picUrl;
    private int shareFlag;
    private String showTime;
    private String tag;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(int shareFlag) {
        this.shareFlag = shareFlag;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
