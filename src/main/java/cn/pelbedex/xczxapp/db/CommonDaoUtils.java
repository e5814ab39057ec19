package cn.pelbedex.xczxapp.db;

import org.greenrobot.greendao.AbstractDaoSession;

/**
 * 单表增删改
 * <p>
 * The session is fetched from DaoManager on every call instead of being kept, so the DAO keeps
 * working after another screen closed the connection.
 */
public class CommonDaoUtils<T> {

    public Class<T> entityClass;

    public CommonDaoUtils(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    private AbstractDaoSession session() {
        return DaoManager.getInstance().getDaoSession();
    }

    /**
     * 插入一条，成功后entity带上新id
     */
    public boolean insert(T entity) {
        try {
            return session().insert(entity) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 写入一条，替换同一条记录
     * <p>
     * An entity with an id replaces the row with that id. One without an id (a freshly built
     * History) replaces the row that has the same unique value, e.g. the same newsId, so the
     * record is brought up to date instead of duplicated.
     */
    public boolean update(T entity) {
        try {
            return session().insertOrReplace(entity) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除一条，entity需有id
     */
    public boolean delete(T entity) {
        try {
            session().delete(entity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
