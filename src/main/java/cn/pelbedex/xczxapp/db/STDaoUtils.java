/*
 * Performs greenDAO reads and writes on STHistory records through the session of the DaoManager
 * singleton, fetched again in every method. A true result means success. insertSTHistory lets
 * exceptions propagate, while the batch, update, delete and deleteAll methods catch them and
 * return false. delectHistory trims the table with a raw DELETE ordered by SHOW_TIME text.
 */
package cn.pelbedex.xczxapp.db;

import android.content.Context;

import app.util.LogUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class STDaoUtils {

    private static  final  String TAG=STDaoUtils.class.getSimpleName();
    private DaoManager mManager;

    public STDaoUtils(Context context) {
        mManager = DaoManager.getInstance();
    }

    /**
     * 完成sthistory的插入
     */
    public boolean insertSTHistory(STHistory sthistory) {
        boolean flag = false;
        // Exceptions thrown by insert are not caught here, so they reach the caller.
        long result = mManager.getDaoSession().getSTHistoryDao().insert(sthistory);
        if (result == -1) {
            flag = false;
        } else {
            flag = true;
        }
        LogUtils.log("insert sthistory :"+flag+"-->"+sthistory.toString());
        return flag;
    }

    /**
     * 插入一组数据
     */
    public boolean insertMultSTHistory(final List<STHistory> sthistoryList) {
        boolean flag = false;
        try {
            // All inserts run in one transaction: one failure rolls back the whole list and gives
            // false, and an empty list gives true.
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (STHistory sthistory : sthistoryList) {
                        // A record whose key already exists replaces the stored row instead of
                        // causing an error.
                        mManager.getDaoSession().insertOrReplace(sthistory);
                    }
                }
            });
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 修改一条数据
     */
    public boolean updateSTHistory(STHistory sthistory) {
        boolean flag = false;
        try {
            // The row is matched by the entity's key, so that key must be set.
            mManager.getDaoSession().update(sthistory);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除指定数据
     */
    public boolean deleteSTHistory(STHistory sthistory) {
        boolean flag = false;
        try {
            //按照id删除
            mManager.getDaoSession().delete(sthistory);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除所有数据
     */
    public boolean deleteAll() {
        boolean flag = false;
        try {
            mManager.getDaoSession().deleteAll(STHistory.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询所有记录
     */
    public List<STHistory> queryAllSTHistory() {
        return mManager.getDaoSession().loadAll(STHistory.class);
    }

    /**
     * 根据主键id查询记录
     */
    public STHistory querySTHistoryById(long key) {
        return mManager.getDaoSession().load(STHistory.class, key);
    }

    /**
     * 根据newsid查询记录
     */
    public STHistory querySTHistoryByNewsId(String key) {
        // Returns null when nothing matches, and unique() throws when several rows share the
        // newsid.
        return mManager.getDaoSession().getSTHistoryDao().queryBuilder()
                .where(STHistoryDao.Properties.Newsid.eq(key))
                .unique();
    }


    /**
     * 分页查询
     * @param page 第几页
     * @param limit 每页多少条数据
     */
    public  List<STHistory> querySTHistory(int page, int limit) {

        // page starts at 0. For example, page 1 with limit 15 skips 15 rows and returns rows 16 to
        // 30, newest Id first.
        return mManager.getDaoSession().getSTHistoryDao().queryBuilder().orderDesc(STHistoryDao.Properties.Id).offset(page * limit).limit(limit).build().list();

    }

    /**
     * 根据时间段查询
     */
    public  List<STHistory> queryDaysHistory(String startTime,String endTime) {

        // Both bounds are compared as strings and are inclusive, so they need a format that sorts
        // in time order.
        return mManager.getDaoSession().getSTHistoryDao().queryBuilder()
                .where(STHistoryDao.Properties.ShowTime.between(startTime,endTime))
                .list();

    }



    /**
     * 查询前limit条记录
     */
    public  List<STHistory> querySTIdByLimit(int limit) {

        // Without an orderBy, which rows come first is left to SQLite.
        return mManager.getDaoSession().getSTHistoryDao().queryBuilder().limit(limit).build().list();

    }

    /**
     * 删除多余历史记录
     * @param length 保留数据长度
     */
    public void delectHistory(int length){
        // Deletes the oldest SHOW_TIME values beyond length. With 30 rows and length 20, the ten
        // rows with the smallest values are removed.
        List<STHistory>sthistoryList=queryAllSTHistory();
        // A null or empty table means nothing to trim.
        if (sthistoryList!=null&&sthistoryList.size()>0){
            int limit=sthistoryList.size()-length;
            // SQLite 中负数 limit 表示不限，会删掉全部记录
            if (limit <= 0) {
                return;
            }
            // The table and column names are written as literals, so they must be changed here if
            // the schema renames them. NULL SHOW_TIME values sort first and are removed first.
            // With limit 10 the subquery picks the ten smallest SHOW_TIME rows.
            String delSqlIn="delete from STHISTORY where rowid in (select rowid from STHISTORY order by SHOW_TIME  asc  limit "
                    +limit +");";

            mManager.getDaoSession().getDatabase().execSQL(delSqlIn);
        }
    }





    /**
     * 使用原生sql查询
     */
    public  List<STHistory> querySTHistoryByNativeSql(String sql, String[] conditions) {
        // sql is appended after greenDAO's SELECT of every STHistory column, so pass a WHERE
        // clause with ? placeholders for conditions.
        return mManager.getDaoSession().queryRaw(STHistory.class, sql, conditions);
    }


    /**
     * 根据主键id采用queryBuilder查询的方法
     */
    public List<STHistory> querySTHistoryByQueryBuilder(long key) {
        QueryBuilder<STHistory> queryBuilder = mManager.getDaoSession().queryBuilder(STHistory.class);
        return queryBuilder.where(STHistoryDao.Properties.Id.eq(key)).list();
    }


    /**
     * 查询数据 别的复杂的查询可在此写方法
     */
    public QueryBuilder<STHistory> getQueryBuilder() {
        // Returns a fresh builder on every call.
        return mManager.getDaoSession().queryBuilder(STHistory.class);
    }



}
