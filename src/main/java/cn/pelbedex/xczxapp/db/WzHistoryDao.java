/*
 * Maps the WZ_HISTORY table to the WzHistory bean through the shared HistoryRowDao base; apart
 * from its name and entity type, it declares the same eight columns in the same order as
 * NewsHistoryDao.
 */
package cn.pelbedex.xczxapp.db;

import cn.pelbedex.xczxapp.bean.WzHistory;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WZ_HISTORY".
 */
public class WzHistoryDao extends HistoryRowDao<WzHistory> {

    public static final String TABLENAME = "WZ_HISTORY";

    /**
     * Column positions follow these ordinals, with shareFlag at 5 and tag last at 7.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Newsid = new Property(1, String.class, "newsid", false, "NEWSID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property PicUrl = new Property(4, String.class, "picUrl", false, "PIC_URL");
        public final static Property ShareFlag = new Property(5, int.class, "shareFlag", false, "SHARE_FLAG");
        public final static Property ShowTime = new Property(6, String.class, "showTime", false, "SHOW_TIME");
        public final static Property Tag = new Property(7, String.class, "tag", false, "TAG");
    }

    public WzHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected WzHistory newEntity() {
        // Returns a fresh, empty WzHistory on every call, never a shared one.
        return new WzHistory();
    }
}
