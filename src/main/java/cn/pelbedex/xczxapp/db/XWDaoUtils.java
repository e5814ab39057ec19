package cn.pelbedex.xczxapp.db;

import android.content.Context;

import java.util.List;

/**
 * The news (要闻) reading history of the G2 screens, table XWHISTORY, like MSDaoUtils and
 * STDaoUtils for theirs.
 */
public class XWDaoUtils {

    private final DaoManager mManager;

    public XWDaoUtils(Context context) {
        mManager = DaoManager.getInstance();
    }

    /**
     * Keeps the latest length rows (by SHOW_TIME) and deletes the older ones.
     */
    public void delectHistory(int length) {
        List<XWHistory> list = mManager.getDaoSession().getXWHistoryDao().loadAll();
        int limit = list.size() - length;
        if (limit <= 0) {
            return;
        }
        String column = XWHistoryDao.Properties.ShowTime.columnName;
        mManager.getDaoSession().getDatabase().execSQL("delete from " + XWHistoryDao.TABLENAME + " where rowid"
                + " in (select rowid from " + XWHistoryDao.TABLENAME + " order by " + column + " asc limit ?)",
                new Object[]{limit});
    }
}
