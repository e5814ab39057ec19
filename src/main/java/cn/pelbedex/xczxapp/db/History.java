/*
 * greenDAO entity for one browsed article. HistoryDao maps its fields to the HISTORY columns in
 * the order they are declared here.
 */
package cn.pelbedex.xczxapp.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 浏览历史，一篇文章(newsId)一条
 */
@Entity
public class History {

    /**
     * Null until the entity is inserted. The insert writes the new row id back, and an entity that
     * has an id is written over that row.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Article id from the page's setDocInfo (-1 when the page sent none). Unique, so writing the
     * same article again replaces its row.
     */
    @Unique
    private int newsId;
    /**
     * The remaining strings are nullable: a null is stored as NULL and read back as null.
     */
    private String url;
    private String title;
    private String intro;
    private String sourceFlag;
    /**
     * When it was read, "yyyy-MM-dd HH:mm:ss"; the list is newest first.
     */
    private String browseTime;
    /**
     * The article's own date as the page sent it.
     */
    private String showTime;

    /**
     * The argument order matches the column order HistoryDao.readEntity reads from the cursor. A
     * new field must keep the two in step.
     */
    public History(Long id, int newsId, String url, String title, String intro, String sourceFlag,
                   String browseTime, String showTime) {
        this.id = id;
        this.newsId = newsId;
        this.url = url;
        this.title = title;
        this.intro = intro;
        this.sourceFlag = sourceFlag;
        this.browseTime = browseTime;
        this.showTime = showTime;
    }

    /**
     * Used to build a fresh record before saving it. newsId stays 0 until it is set.
     */
    public History() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNewsId() {
        return this.newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getSourceFlag() {
        return this.sourceFlag;
    }

    public void setSourceFlag(String sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    public String getBrowseTime() {
        return this.browseTime;
    }

    public void setBrowseTime(String browseTime) {
        this.browseTime = browseTime;
    }

    public String getShowTime() {
        return this.showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }
}
