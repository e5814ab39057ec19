/*
 * Wraps the greenDAO session held by the App object for four tables: tags with a use counter, and
 * browsing histories for images, news and wz items. The constructor fetches the session and each
 * DAO once, and every later method works through those fields. The methods that check for a
 * missing DAO then return null or do nothing. The history tables are looked up by newsid, read
 * newest first by Id in pages, and trimmed by delectHistory, which drops the rows with the
 * smallest SHOW_TIME. Each time a tag is seen its count goes up by one, and the sorted queries
 * return the most-used tags first.
 */
package cn.pelbedex.xczxapp.db;

import android.content.Context;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.bean.ImageHistory;
import cn.pelbedex.xczxapp.bean.NewsHistory;
import cn.pelbedex.xczxapp.bean.Tag;
import cn.pelbedex.xczxapp.bean.WzHistory;
import cn.pelbedex.xczxapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库操作
 */
public class DBHelper {

    private Context context;
    /**
     * Used by every DAO getter, and by delectHistory, which needs it to run raw SQL; it is null
     * when the App supplies none.
     */
    private DaoSession daoSession;
    /**
     * Each DAO field is assigned only in the constructor, so a null here stays null for the life
     * of this object.
     */
    private TagDao tagDao = null;
    private ImageHistoryDao imageHistoryDao = null;
    private NewsHistoryDao newsHistoryDao = null;
    private WzHistoryDao wzHistoryDao = null;

    /**
     * The application context must be an App instance, or the cast throws. If no
     * DaoSession is available, every DAO stays null. The guarded methods then return null or do
     * nothing.
     */
    public DBHelper(Context context) {
        this.context = context;
        App application = (App) context.getApplicationContext();
        if (application != null) {
            daoSession = application.getDaoSession();
            tagDao = getTagDao();
            imageHistoryDao = getImageHistoryDao();
            newsHistoryDao = getNewsHistoryDao();
            wzHistoryDao = getWzHistoryDao();
        }
    }

    /**
     * 获得TAG数据库
     *
     * @return
     */
    private TagDao getTagDao() {
        // All four getters share this shape: null when there is no session, otherwise the
        // session's DAO for that table.
        TagDao temp = null;
        if (daoSession != null) {
            temp = daoSession.getTagDao();
        }
        return temp;
    }

    /***
     * 获得图库浏览历史表
     *
     * @return
     */
    private ImageHistoryDao getImageHistoryDao() {
        ImageHistoryDao imageHistory = null;
        if (daoSession != null) {
            imageHistory = daoSession.getImageHistoryDao();
        }
        return imageHistory;
    }

    /**
     * 获得新闻浏览历史表
     * @return
     */
    private NewsHistoryDao getNewsHistoryDao() {
        NewsHistoryDao newsHistory = null;
        if (daoSession != null) {
            newsHistory = daoSession.getNewsHistoryDao();
        }
        return newsHistory;
    }

    /**
     * 获得问政浏览历史表
     * @return
     */
    private WzHistoryDao getWzHistoryDao() {
        WzHistoryDao wzHistory = null;
        if (daoSession != null) {
            wzHistory = daoSession.getWzHistoryDao();
        }
        return wzHistory;
    }

    /******************TAG数据库操作**********************/
    /**
     * tag排序的方法
     * @return
     */
    public List<Tag> sortTagList() {
        List<Tag> tagList = null;
        if (tagDao != null) {
            // Gives the same result as queryTagsByDesc(5): the five tags with the highest count,
            // highest first, or fewer if the table holds fewer rows.
            Query<Tag> query = tagDao.queryBuilder().orderDesc(TagDao.Properties.Count).
                    limit(5).build();
            tagList = query.list();
        }
        return tagList;
    }

    /**
     * @param limit 多少条
     * @return
     */
    public List<Tag> queryTagsByDesc(int limit) {
        List<Tag> tagList = null;
        if (tagDao != null) {
            // limit only caps the row count, so with 3 tags stored, queryTagsByDesc(10) returns
            // all 3.
            Query<Tag> query = tagDao.queryBuilder().orderDesc(TagDao.Properties.Count).
                    limit(limit).build();
            tagList = query.list();
        }
        return tagList;
    }

    /**
     * tag查询
     * @return
     */
    public List<Tag> queryTagList() {
        List<Tag> tagList = null;
        if (tagDao != null) {
            tagList = tagDao.queryBuilder().list();
        }
        return tagList;
    }

    /**
     * tag查询
     * @return
     */
    public Tag quertTag(String s) {
        Tag tag = null;
        if (tagDao != null) {
            // unique() returns null when no row has this tag text and throws if several do; both
            // insert methods keep one row per text by looking it up first.
            tag = tagDao.queryBuilder().where(TagDao.Properties.Tag.eq(s)).unique();
        }
        return tag;
    }

    /**
     * 插入或者更新
     * @param s
     */
    public void insertOrReplaceTag(String s) {
        Tag tag = quertTag(s);
        // A new tag starts at count 1, and a stored tag with count 4 is written back as 5.
        int count = 1;
        if (tag != null) {
            count = tag.getCount() + 1;
        } else {
            tag = new Tag();
        }
        // The fetched Tag keeps its id, so insertOrReplace overwrites that same row instead of
        // adding a second one.
        tag.setTag(s);
        tag.setCount(count);
        if (tagDao != null) {
            //不存在插入,存在替换
            tagDao.insertOrReplace(tag);
        }
    }

    /**
     * 更新
     * @param tag
     */
    public void insertOrUpdateTag(Tag tag) {
        String s = tag.getTag();
        Tag temp = quertTag(s);
        // A tag not yet stored is inserted as passed, keeping whatever count it carries; a stored
        // tag gets its count raised by one.
        if (temp == null) {
            if (tagDao != null) {
                tagDao.insert(tag);
            }
        } else {
            //更新count
            int count = temp.getCount() + 1;
            if (tagDao != null) {
                // The row is built from the stored tag's id, text and key, so for an existing tag
                // the key on the passed tag is not written.
                tagDao.update(new Tag(temp.getId(), temp.getTag(), temp.getKey(), count));
            }
        }
    }

    /******************Image数据库操作**********************/
    public ImageHistory queryImage(String newsid) {
        // The first matching row is returned, or null when no row matches. When the DAO
        // is missing, a non-null placeholder is returned. The insert methods then treat the record
        // as already present and never reach the DAO.
        ImageHistory image = new ImageHistory();
        if (imageHistoryDao != null) {
            // limit(1) keeps unique() from throwing when several rows share a newsid, which
            // happens because saveHistory stores one row per tag.
            image = imageHistoryDao.queryBuilder()
                    .where(ImageHistoryDao.Properties.Newsid.eq(newsid)).limit(1).unique();
        }
        return image;
    }

    /**
     * 如果不存在这插入这条图片
     *
     * @param list
     */
    public void insertImageHistory(List<ImageHistory> list) {
        for (int i = 0; i < list.size(); i++) {
            String newsid = list.get(i).getNewsid();
            // A newsid that is already stored is skipped. A newsid repeated within the list goes
            // in only once, because the earlier copy is already stored when the later one is
            // checked.
            ImageHistory image = queryImage(newsid);
            if (image == null) {
                imageHistoryDao.insert(list.get(i));
            }
        }
    }

    public void insertImageHistory(ImageHistory historyImage) {
        String newsId = historyImage.getNewsid();
        ImageHistory image = queryImage(newsId);
        if (image == null) {
            imageHistoryDao.insert(historyImage);
        }

    }

    /**
     * 直接插入，不检查是否已存在
     * @param imageHistory
     */
    public void insetImage(ImageHistory imageHistory){
        if(imageHistoryDao != null){
            imageHistoryDao.insert(imageHistory);
        }
    }
    /**
     * 查询图片历史表中的所有数据
     *
     * @return
     */
    public List<ImageHistory> queryImageHistory() {
        List<ImageHistory> historyList = null;
        if (imageHistoryDao != null) {
            historyList = imageHistoryDao.queryBuilder().list();
        }
        return historyList;
    }

    /**
     * @param currentPage
     * @param everyPage
     */
    public List<ImageHistory> queryImageHistory(int currentPage, int everyPage) {
        List<ImageHistory> historyList = null;
        if (imageHistoryDao != null) {
            Query<ImageHistory> query = imageHistoryDao.queryBuilder()
                    .orderDesc(ImageHistoryDao.Properties.Id)
                    .offset(currentPage * everyPage).limit(everyPage).build();
            historyList = query.list();
        }
        return historyList;
    }

    public void deleteImageHistory(ImageHistory imageHistory) {
        // A null argument is ignored, and the delete matches the row by its key.
        if (imageHistory != null) {
            if (imageHistoryDao != null) {
                imageHistoryDao.delete(imageHistory);
            }
        }
    }

    public void batchInsertHistory(List<ImageHistory> imageHistory) {

    }

    /**
     * 按标签拆分，每个标签保存一条图片浏览历史
     * @param newsList
     */
    public void saveHistory(String newsList) {
        try {
            JSONObject json = new JSONObject(newsList);
            String id = json.getString("id");
            // The title and tags are passed through Utils.decodeBase64, and the decoded tags text
            // is split on commas.
            String title = Utils.decodeBase64(json.getString("title"));
            String arrStr = Utils.decodeBase64(json.getString("tags"));
            String picUrl = json.getString("prePicUrl");
            String showTime = json.getString("showTime");
            // For example, tags "a,b,c" give three rows sharing the newsid, title, picture and
            // time, each holding one tag. An empty tags text still gives one row, with an empty
            // tag.
            String tags[] = arrStr.split(",");
            List<ImageHistory> list = new ArrayList<>();
            for (int i = 0; i < tags.length; i++) {
                ImageHistory imageHistory = new ImageHistory();
                // A null id lets the database assign a fresh key to each row.
                imageHistory.setId(null);
                imageHistory.setNewsid(id);
                imageHistory.setTitle(title);
                imageHistory.setTag(tags[i]);
                imageHistory.setPicUrl(picUrl);
                imageHistory.setShowTime(showTime);
                list.add(imageHistory);
            }
            // insertInTx writes the whole list in one transaction and does not check for newsids
            // that are already stored.
            imageHistoryDao.insertInTx(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询新闻浏览历史相关的功能
     * @param newsid
     * @return
     */
    public NewsHistory queryNewsHistory(String newsid) {
        // When no DAO is present, this new empty object is returned, and the insert methods then
        // skip the DAO.
        NewsHistory newsHistory = new NewsHistory();
        if (newsHistoryDao != null) {
            // unique() returns null when no row matches and throws if more than one row shares the
            // newsid; the insert methods below keep one row per newsid.
            newsHistory = newsHistoryDao.queryBuilder()
                    .where(NewsHistoryDao.Properties.Newsid.eq(newsid)).unique();
        }
        return newsHistory;
    }

    public void insertNewsHistory(List<NewsHistory> list) {
        for (int i = 0; i < list.size(); i++) {
            String newsid = list.get(i).getNewsid();
            NewsHistory newsHistory = queryNewsHistory(newsid);
            if (newsHistory == null) {
                newsHistoryDao.insert(list.get(i));
            }
        }
    }

    public void insertNewsHistory(NewsHistory historyNews) {
        String newsid = historyNews.getNewsid();
        NewsHistory newsHistory = queryNewsHistory(newsid);
        if (newsHistory == null) {
            newsHistoryDao.insert(historyNews);
        }
    }

    /**
     * 直接插入，不检查是否已存在
     * @param newsHistory
     */
    public void insertNews(NewsHistory newsHistory){
        if(newsHistoryDao != null){
            newsHistoryDao.insert(newsHistory);
        }
    }

    /**
     * 查询新闻的历史表（全部查询）
     *
     * @return
     */
    public List<NewsHistory> queryNewsHistory() {
        List<NewsHistory> historyList = null;
        if (newsHistoryDao != null) {
            historyList = newsHistoryDao.queryBuilder().list();
        }
        return historyList;
    }

    /**
     * 查询新闻的历史表（分页查询）
     * @param currentPage
     * @param everyPage
     * @return
     */
    public List<NewsHistory> queryNewsHistory(int currentPage, int everyPage) {
        List<NewsHistory> historyList = null;
        if (newsHistoryDao != null) {
            Query<NewsHistory> query = newsHistoryDao.queryBuilder()
                    .orderDesc(NewsHistoryDao.Properties.Id)
                    .offset(currentPage * everyPage).limit(everyPage).build();
            historyList = query.list();
        }
        return historyList;
    }

    /**
     * 时间范围查询
     * @param starTime
     * @param endTime
     * @return
     */
    public List<NewsHistory> queryDaysHistory(String starTime, String endTime) {
        List<NewsHistory> historyList = null;
        if (newsHistoryDao != null) {
            // between is inclusive at both ends and compares ShowTime as stored, so the bounds
            // have to use the same format as the saved showTime text.
            QueryBuilder<NewsHistory> builder = newsHistoryDao.queryBuilder().where(NewsHistoryDao.Properties.ShowTime.between(starTime, endTime));
            historyList = builder.list();
        }
        return historyList;
    }

    /**
     * 从新闻历史表中查询指定条数
     *
     * @param limit
     * @return
     */
    public List<NewsHistory> queryNewsIdByLimit(int limit) {
        List<NewsHistory> newsIdList = null;
        if (newsHistoryDao != null) {
            // No order is set, so the rows returned follow the database's default scan order, not
            // recency.
            Query<NewsHistory> query = newsHistoryDao.queryBuilder().limit(limit).build();
            newsIdList = query.list();
        }
        return newsIdList;
    }

    /**
     * 删除
     *
     * @param newsHistory
     */
    public void deleteNewsHistory(NewsHistory newsHistory) {
        if (newsHistory != null) {
            if (newsHistoryDao != null) {
                newsHistoryDao.delete(newsHistory);
            }
        }
    }

    /**
     * 查询问政浏览历史相关的功能
     * @param newsid
     * @return
     */
    public WzHistory queryWzHistory(String newsid) {
        // Same lookup and placeholder rule as queryNewsHistory, run against the wz table.
        WzHistory wzHistory = new WzHistory();
        if (wzHistoryDao != null) {
            wzHistory = wzHistoryDao.queryBuilder()
                    .where(WzHistoryDao.Properties.Newsid.eq(newsid)).unique();
        }
        return wzHistory;
    }

    public void insertWzHistory(List<WzHistory> list) {
        for (int i = 0; i < list.size(); i++) {
            String newsid = list.get(i).getNewsid();
            WzHistory wzHistory = queryWzHistory(newsid);
            if (wzHistory == null) {
                wzHistoryDao.insert(list.get(i));
            }
        }
    }

    public void insertWzHistory(WzHistory historyNews) {
        String newsid = historyNews.getNewsid();
        WzHistory wzHistory = queryWzHistory(newsid);
        if (wzHistory == null) {
            wzHistoryDao.insert(historyNews);
        }
    }

    /**
     * 直接插入，不检查是否已存在
     * @param wzHistory
     */
    public void insertWz(WzHistory wzHistory){
        if(wzHistoryDao != null){
            wzHistoryDao.insert(wzHistory);
        }
    }

    /**
     * 查询问政的历史表（全部查询）
     *
     * @return
     */
    public List<WzHistory> queryWzHistory() {
        List<WzHistory> historyList = null;
        if (wzHistoryDao != null) {
            historyList = wzHistoryDao.queryBuilder().list();
        }
        return historyList;
    }

    /**
     * 查询问政的历史表（分页查询）
     * @param currentPage
     * @param everyPage
     * @return
     */
    public List<WzHistory> queryWzHistory(int currentPage, int everyPage) {
        List<WzHistory> historyList = null;
        if (wzHistoryDao != null) {
            // Same paging as the other history tables: the page index counts from 0 and the newest
            // Id comes first.
            Query<WzHistory> query = wzHistoryDao.queryBuilder()
                    .orderDesc(WzHistoryDao.Properties.Id)
                    .offset(currentPage * everyPage).limit(everyPage).build();
            historyList = query.list();
        }
        return historyList;
    }

    /**
     * 删除
     *
     * @param wzHistory
     */
    public void deleteWzHistory(WzHistory wzHistory) {
        if (wzHistory != null) {
            if (wzHistoryDao != null) {
                wzHistoryDao.delete(wzHistory);
            }
        }
    }

    /**
     * 保留多少条数据
     * @param limit 保留的条数
     */
    public void delectHistory(int limit) {
        String sql = null;
        // Needs the session itself, not only a DAO, because the deletes run as raw SQL through
        // getDatabase().
        if (daoSession != null) {
            try {
                //删除新闻自动缓存表，保留limit条数据
                if (newsHistoryDao != null) {
                    List<NewsHistory> list = newsHistoryDao.loadAll();
                    // Rows are loaded only to be counted. With limit 50 and 70 rows, size - limit
                    // is 20, so the 20 rows with the smallest SHOW_TIME are deleted and 50 remain.
                    if (list != null && list.size() > limit) {
                        int size = list.size();
                        // The inner select takes rowids by ascending SHOW_TIME, so the oldest
                        // entries go first; among rows with equal SHOW_TIME, which ones are cut is
                        // not defined.
                        sql = "delete from NEWS_HISTORY where rowid in (select rowid from NEWS_HISTORY order by SHOW_TIME  asc  limit "
                                + (size - limit) + ");";
                        daoSession.getDatabase().execSQL(sql);
                    }
                }
                //删除问政自动缓存表，保留limit条数据
                if (wzHistoryDao != null) {
                    // The same trim, with the same limit, is applied to the wz table.
                    List<WzHistory> list = wzHistoryDao.loadAll();
                    if (list != null && list.size() > limit) {
                        int size = list.size();
                        sql = "delete from WZ_HISTORY where rowid in (select rowid from WZ_HISTORY order by SHOW_TIME  asc  limit "
                                + (size - limit) + ");";
                        daoSession.getDatabase().execSQL(sql);
                    }
                }
                //删除图片自动缓存表，保留limit条数据
                if (imageHistoryDao != null) {
                    List<ImageHistory> list = imageHistoryDao.loadAll();
                    if (list != null && list.size() > limit) {
                        int size = list.size();
                        sql = "delete from IMAGE_HISTORY where rowid in (select rowid from IMAGE_HISTORY order by SHOW_TIME  asc  limit "
                                + (size - limit) + ");";
                        daoSession.getDatabase().execSQL(sql);
                    }
                }
            } catch (Exception e) {
                // One catch covers all three tables, so an exception on the news table also skips
                // the wz and image tables.
                e.printStackTrace();
            }
        }
    }

}
