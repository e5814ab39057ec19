package cn.pelbedex.xczxapp.db;

import cn.pelbedex.xczxapp.App;

/**
 * 数据库连接管理
 * <p>
 * The session is opened on first use and again after closeConnection, so a screen that closes the
 * connection when it goes away does not break the next one.
 */
public class DaoManager {

    public static final String DB_NAME = "xczx.db";

    public static DaoManager instance;

    public DaoMaster.DevOpenHelper helper;
    public DaoMaster daoMaster;
    public DaoSession daoSession;

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取会话，没有打开时打开数据库
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            helper = new DaoMaster.DevOpenHelper(App.getInstance(), DB_NAME);
            daoMaster = new DaoMaster(helper.getWritableDb());
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * 关闭数据库连接
     */
    public synchronized void closeConnection() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        daoMaster = null;
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
