/*
 * Singleton holding the CommonDaoUtils for History and Like and running the read queries on those
 * tables. Each query fetches its DAO through DaoManager on every call rather than keeping it, so
 * it follows the session DaoManager reopens after a close.
 */
package cn.pelbedex.xczxapp.db;

import java.util.List;

/**
 * 各表的DaoUtils及查询
 */
public class DaoUtilsStore {

    /**
     * volatile, so the double-checked getInstance below never hands another thread a half-built
     * store.
     */
    public static volatile DaoUtilsStore instance;

    public CommonDaoUtils<History> historyDaoUtils;
    public CommonDaoUtils<Like> likeDaoUtils;

    public static DaoUtilsStore getInstance() {
        if (instance == null) {
            synchronized (DaoUtilsStore.class) {
                if (instance == null) {
                    instance = new DaoUtilsStore();
                }
            }
        }
        return instance;
    }

    public DaoUtilsStore() {
        historyDaoUtils = new CommonDaoUtils<>(History.class);
        likeDaoUtils = new CommonDaoUtils<>(Like.class);
    }

    public CommonDaoUtils<History> getHistoryDaoUtils() {
        return historyDaoUtils;
    }

    public CommonDaoUtils<Like> getLikeDaoUtils() {
        return likeDaoUtils;
    }

    /**
     * 是否浏览过这篇文章
     */
    public boolean hasBrowse(int newsId) {
        // NEWS_ID is unique, so the count is either 0 or 1.
        return DaoManager.getInstance().getDaoSession().getHistoryDao().queryBuilder()
                .where(HistoryDao.Properties.NewsId.eq(newsId))
                .count() > 0;
    }

    /**
     * 分页查询浏览历史，最近浏览的在前
     *
     * @param page     页码，从0开始
     * @param pageSize 每页条数
     */
    public List<History> queryHistory(int page, int pageSize) {
        // The fixed-width browseTime text sorts in time order. Id breaks ties between rows read in
        // the same second, which keeps pages stable. Page 2 with pageSize 20 skips 40 rows and
        // returns rows 41 to 60; a page past the end returns an empty list.
        return DaoManager.getInstance().getDaoSession().getHistoryDao().queryBuilder()
                .orderDesc(HistoryDao.Properties.BrowseTime, HistoryDao.Properties.Id)
                .offset(page * pageSize)
                .limit(pageSize)
                .list();
    }

    /**
     * 本地是否点赞过这篇文章
     */
    public boolean hasLike(int siteId, int channelId, int documentNewsId) {
        // All three conditions must match. Like has no unique constraint, so duplicate rows still
        // just give a count above 0.
        return DaoManager.getInstance().getDaoSession().getLikeDao().queryBuilder()
                .where(LikeDao.Properties.SiteId.eq(siteId),
                        LikeDao.Properties.ChannelId.eq(channelId),
                        LikeDao.Properties.DocumentNewsId.eq(documentNewsId))
                .count() > 0;
    }
}
