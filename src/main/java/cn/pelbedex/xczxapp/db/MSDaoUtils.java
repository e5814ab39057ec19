/*
 * Wraps greenDAO access to MSHistory records in the MSHISTORY table. Each method takes its session
 * from the DaoManager singleton at call time. The boolean insert-batch, update and delete methods
 * catch exceptions and report them as false, while insertMSHistory and the queries let them reach
 * the caller. delectHistory trims the table to a given size with raw SQL ordered by SHOW_TIME.
 */
package cn.pelbedex.xczxapp.db;

import android.content.Context;

import app.util.LogUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MSDaoUtils {

    private static  final  String TAG=MSDaoUtils.class.getSimpleName();
    private  DaoManager mManager;

    public MSDaoUtils(Context context) {
        mManager = DaoManager.getInstance();
    }

    /**
     * 完成mshistory的插入
     */
    public boolean insertMSHistory(MSHistory mshistory) {
        boolean flag = false;
        // Exceptions from insert are not caught, so a failure here reaches the caller instead of
        // producing false.
        long result = mManager.getDaoSession().getMSHistoryDao().insert(mshistory);
        if (result == -1) {
            flag = false;
        } else {
            flag = true;
        }
        LogUtils.log("insert mshistory :"+flag+"-->"+mshistory.toString());
        return flag;
    }

    /**
     * 插入一组数据
     */
    public boolean insertMultMSHistory(final List<MSHistory> mshistoryList) {
        boolean flag = false;
        try {
            // runInTx puts the whole loop in one transaction, so if any insertOrReplace throws,
            // the batch rolls back and false is returned. An empty list returns true.
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (MSHistory mshistory : mshistoryList) {
                        // insertOrReplace overwrites a row with the same key instead of failing,
                        // so saving one record again does not add a second row.
                        mManager.getDaoSession().insertOrReplace(mshistory);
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
    public boolean updateMSHistory(MSHistory mshistory) {
        boolean flag = false;
        try {
            mManager.getDaoSession().update(mshistory);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除指定数据
     */
    public boolean deleteMSHistory(MSHistory mshistory) {
        boolean flag = false;
        try {
            //按照id删除
            mManager.getDaoSession().delete(mshistory);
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
            mManager.getDaoSession().deleteAll(MSHistory.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询所有记录
     */
    public List<MSHistory> queryAllMSHistory() {
        return mManager.getDaoSession().loadAll(MSHistory.class);
    }

    /**
     * 根据主键id查询记录
     */
    public MSHistory queryMSHistoryById(long key) {
        return mManager.getDaoSession().load(MSHistory.class, key);
    }

    /**
     * 根据newsid查询记录
     */
    public MSHistory queryMSHistoryByNewsId(String key) {
        // unique() returns null when no row has this newsid, and throws when more than one row
        // does.
        return mManager.getDaoSession().getMSHistoryDao().queryBuilder()
                .where(MSHistoryDao.Properties.Newsid.eq(key))
                .unique();
    }


    /**
     * 分页查询
     * @param page 第几页
     * @param limit 每页多少条数据
     */
    public  List<MSHistory> queryMSHistory(int page, int limit) {

        // Pages count from 0, newest id first. For example, page 2 with limit 10 gives offset 20,
        // which returns rows 21 to 30 in descending id order.
        return mManager.getDaoSession().getMSHistoryDao().queryBuilder().orderDesc(MSHistoryDao.Properties.Id).offset(page * limit).limit(limit).build().list();

    }

    /**
     * 根据时间段查询
     */
    public  List<MSHistory> queryDaysHistory(String startTime,String endTime) {

        // SHOW_TIME is a TEXT column, so between compares strings and includes both ends. The
        // bounds only select a time range if their format sorts by time as text.
        return mManager.getDaoSession().getMSHistoryDao().queryBuilder()
                .where(MSHistoryDao.Properties.ShowTime.between(startTime,endTime))
                .list();
    }



    /**
     * 查询前limit条记录
     */
    public  List<MSHistory> queryMSIdByLimit(int limit) {

        // No order is set, so the limit rows come back in whatever order SQLite returns them.
        return mManager.getDaoSession().getMSHistoryDao().queryBuilder().limit(limit).build().list();

    }

    /**
     * 删除多余历史记录
     * @param length 保留数据长度
     */
    public void delectHistory(int length){
        // Keeps the rows with the latest SHOW_TIME strings. With 25 rows and length 20, limit is 5
        // and the five rows with the smallest SHOW_TIME values are deleted.
        List<MSHistory>mshistoryList=queryAllMSHistory();
        // The full load is used only for its size. A null or empty result skips trimming.
        if (mshistoryList!=null&&mshistoryList.size()>0){
            int limit=mshistoryList.size()-length;
            // SQLite 中负数 limit 表示不限，会删掉全部记录
            if (limit <= 0) {
                return;
            }
            // SQLite sorts NULL before any text in ascending order, so rows with no SHOW_TIME are
            // deleted first. With limit 5 the statement reads: delete from MSHISTORY where rowid
            // in (select rowid from MSHISTORY order by SHOW_TIME asc limit 5);
            String delSqlIn="delete from "+ MSHistoryDao.TABLENAME+
                    " where rowid in (select rowid"
                    +" from "+ MSHistoryDao.TABLENAME+ " order by "+ MSHistoryDao.Properties.ShowTime.columnName
                    +"  asc  limit "+limit +");";

            mManager.getDaoSession().getDatabase().execSQL(delSqlIn);

        }
    }





    /**
     * 使用原生sql查询
     */
    public  List<MSHistory> queryMSHistoryByNativeSql(String sql, String[] conditions) {
        // greenDAO appends sql after its SELECT of all MSHISTORY columns from alias T, so sql must
        // be a clause such as WHERE T.NEWSID = ?. The conditions fill the ? marks in order.
        return mManager.getDaoSession().queryRaw(MSHistory.class, sql, conditions);
    }


    /**
     * 根据主键id采用queryBuilder查询的方法
     */
    public List<MSHistory> queryMSHistoryByQueryBuilder(long key) {
        QueryBuilder<MSHistory> queryBuilder = mManager.getDaoSession().queryBuilder(MSHistory.class);
        // Id is the primary key, so the list holds at most one entry.
        return queryBuilder.where(MSHistoryDao.Properties.Id.eq(key)).list();
    }


    /**
     * 查询数据 别的复杂的查询可在此写方法
     */
    public QueryBuilder<MSHistory> getQueryBuilder() {
        // Each call returns a new builder, so conditions added by one caller do not carry over to
        // another.
        return mManager.getDaoSession().queryBuilder(MSHistory.class);
    }



}
