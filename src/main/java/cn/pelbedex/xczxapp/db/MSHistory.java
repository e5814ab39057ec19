/*
 * Plain mutable holder for one reading-history row: a no-argument constructor and an all-fields
 * constructor set eight fields, and each field is read and replaced through its own getter and
 * setter, with no checks or conversion on any value.
 */
package cn.pelbedex.xczxapp.db;

/**
 * A row of the MSHISTORY table (MSHistoryDao): a page read, by its news id, address,
 * title, tag, picture, time and whether it may be shared.
 */
public class MSHistory {

    /**
     * Boxed Long so that a row which has no key yet can hold null.
     */
    private Long id;
    private String newsid;
    private String url;
    private String title;
    private String tag;
    private String picUrl;
    private String showTime;
    /**
     * Primitive int, so it is 0 after the no-argument constructor and can never be null.
     */
    private int shareFlag;

    public MSHistory() {
    }

    /**
     * Parameters run id, newsid, url, title, tag, picUrl, showTime, shareFlag; five neighbouring
     * ones are String, so a swapped positional argument still compiles.
     */
    public MSHistory(Long id, String newsid, String url, String title, String tag, String picUrl,
                     String showTime, int shareFlag) {
        this.id = id;
        this.newsid = newsid;
        this.url = url;
        this.title = title;
        this.tag = tag;
        this.picUrl = picUrl;
        this.showTime = showTime;
        this.shareFlag = shareFlag;
    }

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public int getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(int shareFlag) {
        this.shareFlag = shareFlag;
    }

    @Override
    public String toString() {
        // Leaves out url, tag, picUrl and shareFlag, so two rows that differ only in those fields
        // print alike.
        return "MSHistory{id=" + id + ", newsid=" + newsid + ", title=" + title + ", showTime=" + showTime + "}";
    }
}
