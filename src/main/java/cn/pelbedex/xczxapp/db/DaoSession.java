/*
 * Holds one instance of each of the nine DAOs for a single database connection. Each DAO is built
 * from its own clone of the master's DaoConfig. Registering a DAO under its entity class lets
 * generic session calls that take only an entity, such as insert or delete, find the right DAO
 * from the entity's class. clear empties every DAO's identity cache; DaoManager calls it before
 * dropping the session.
 */
package cn.pelbedex.xczxapp.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historyDaoConfig;
    private final DaoConfig likeDaoConfig;

    private final HistoryDao historyDao;
    private final LikeDao likeDao;
    private final DaoConfig tagDaoConfig;
    private final TagDao tagDao;
    private final DaoConfig newsHistoryDaoConfig;
    private final NewsHistoryDao newsHistoryDao;
    private final DaoConfig imageHistoryDaoConfig;
    private final ImageHistoryDao imageHistoryDao;
    private final DaoConfig wzHistoryDaoConfig;
    private final WzHistoryDao wzHistoryDao;
    private final DaoConfig msHistoryDaoConfig;
    private final MSHistoryDao msHistoryDao;
    private final DaoConfig stHistoryDaoConfig;
    private final STHistoryDao stHistoryDao;
    private final DaoConfig xwHistoryDaoConfig;
    private final XWHistoryDao xwHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone gives this session its own identity scope and statements, so two sessions
        // never share cached entities. For a DAO class the master did not register, get returns
        // null and clone throws.
        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        // The scope type comes from DaoMaster.newSession, which uses Session by default; all nine
        // configs get the same type.
        historyDaoConfig.initIdentityScope(type);

        likeDaoConfig = daoConfigMap.get(LikeDao.class).clone();
        likeDaoConfig.initIdentityScope(type);

        historyDao = new HistoryDao(historyDaoConfig, this);
        likeDao = new LikeDao(likeDaoConfig, this);

        // The entity class is the lookup key for calls like insert(entity). An entity class never
        // registered here has no DAO, so such a call fails, and CommonDaoUtils reports that
        // failure as false.
        registerDao(History.class, historyDao);
        registerDao(Like.class, likeDao);
        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);
        tagDao = new TagDao(tagDaoConfig, this);
        // Tag, NewsHistory, ImageHistory and WzHistory live in the bean package, so they are named
        // in full here.
        registerDao(cn.pelbedex.xczxapp.bean.Tag.class, tagDao);
        newsHistoryDaoConfig = daoConfigMap.get(NewsHistoryDao.class).clone();
        newsHistoryDaoConfig.initIdentityScope(type);
        newsHistoryDao = new NewsHistoryDao(newsHistoryDaoConfig, this);
        registerDao(cn.pelbedex.xczxapp.bean.NewsHistory.class, newsHistoryDao);
        imageHistoryDaoConfig = daoConfigMap.get(ImageHistoryDao.class).clone();
        imageHistoryDaoConfig.initIdentityScope(type);
        imageHistoryDao = new ImageHistoryDao(imageHistoryDaoConfig, this);
        registerDao(cn.pelbedex.xczxapp.bean.ImageHistory.class, imageHistoryDao);
        wzHistoryDaoConfig = daoConfigMap.get(WzHistoryDao.class).clone();
        wzHistoryDaoConfig.initIdentityScope(type);
        wzHistoryDao = new WzHistoryDao(wzHistoryDaoConfig, this);
        registerDao(cn.pelbedex.xczxapp.bean.WzHistory.class, wzHistoryDao);
        msHistoryDaoConfig = daoConfigMap.get(MSHistoryDao.class).clone();
        msHistoryDaoConfig.initIdentityScope(type);
        msHistoryDao = new MSHistoryDao(msHistoryDaoConfig, this);
        // MSHistory, STHistory and XWHistory sit in this package, so their short names suffice.
        registerDao(MSHistory.class, msHistoryDao);
        stHistoryDaoConfig = daoConfigMap.get(STHistoryDao.class).clone();
        stHistoryDaoConfig.initIdentityScope(type);
        stHistoryDao = new STHistoryDao(stHistoryDaoConfig, this);
        registerDao(STHistory.class, stHistoryDao);
        xwHistoryDaoConfig = daoConfigMap.get(XWHistoryDao.class).clone();
        xwHistoryDaoConfig.initIdentityScope(type);
        xwHistoryDao = new XWHistoryDao(xwHistoryDaoConfig, this);
        registerDao(XWHistory.class, xwHistoryDao);
    }
    
    /**
     * Only the cached objects are dropped. Stored rows are untouched, the DAOs stay usable, and
     * the next query loads fresh objects. Any config added above must also be cleared here.
     */
    public void clear() {
        historyDaoConfig.clearIdentityScope();
        likeDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
        newsHistoryDaoConfig.clearIdentityScope();
        imageHistoryDaoConfig.clearIdentityScope();
        wzHistoryDaoConfig.clearIdentityScope();
        msHistoryDaoConfig.clearIdentityScope();
        stHistoryDaoConfig.clearIdentityScope();
        xwHistoryDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO object for as long as the session lives. After
     * DaoManager.closeConnection, a new session has new DAOs, so callers that fetch the DAO
     * through DaoManager on each use, as DaoUtilsStore does, always get the current one.
     */
    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public LikeDao getLikeDao() {
        return likeDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public NewsHistoryDao getNewsHistoryDao() {
        return newsHistoryDao;
    }

    public ImageHistoryDao getImageHistoryDao() {
        return imageHistoryDao;
    }

    public WzHistoryDao getWzHistoryDao() {
        return wzHistoryDao;
    }

    public MSHistoryDao getMSHistoryDao() {
        return msHistoryDao;
    }

    public STHistoryDao getSTHistoryDao() {
        return stHistoryDao;
    }

    public XWHistoryDao getXWHistoryDao() {
        return xwHistoryDao;
    }
}
