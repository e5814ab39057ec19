/*
 * greenDAO entity for one local like. LikeDao stores its fields in the LIKE table in declaration
 * order.
 */
package cn.pelbedex.xczxapp.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 本地点赞记录，按站点、频道、文章id查找
 */
@Entity
public class Like {

    @Id(autoincrement = true)
    private Long id;
    /**
     * The three ints are primitives, so their columns are NOT NULL and an unset one is stored as
     * 0. No unique constraint covers the three, so the same like can be stored twice.
     */
    private int siteId;
    private int channelId;
    private int documentNewsId;

    /**
     * The argument order matches the cursor order LikeDao.readEntity reads.
     */
    public Like(Long id, int siteId, int channelId, int documentNewsId) {
        this.id = id;
        this.siteId = siteId;
        this.channelId = channelId;
        this.documentNewsId = documentNewsId;
    }

    public Like() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSiteId() {
        return this.siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getDocumentNewsId() {
        return this.documentNewsId;
    }

    public void setDocumentNewsId(int documentNewsId) {
        this.documentNewsId = documentNewsId;
    }
}
