/*
 * Builds the greenDAO schema for the app's database: schema version 3 with nine DAOs. The
 * constructor registers each DAO class so that its DaoConfig ends up in daoConfigMap. newSession
 * passes that map to a DaoSession, which looks every DAO up in it. A DAO added here must also be
 * added to createAllTables, dropAllTables, the constructor and DaoSession. OpenHelper creates all
 * tables on a fresh database, and DevOpenHelper adds any missing ones on upgrade without touching
 * stored rows.
 */
package cn.pelbedex.xczxapp.db;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 2: the G1 tag and history tables added; 3: the MS, ST and XW
 * history tables added): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Android's open helper stores this number in the database file. Raising it makes the next
     * open of an older file run onUpgrade with the old and new numbers.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        HistoryDao.createTable(db, ifNotExists);
        LikeDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        // The three G1 history tables share one column layout, so one helper creates each of them
        // under its own table name.
        HistoryRowDao.createTable(db, ifNotExists, NewsHistoryDao.TABLENAME);
        HistoryRowDao.createTable(db, ifNotExists, ImageHistoryDao.TABLENAME);
        HistoryRowDao.createTable(db, ifNotExists, WzHistoryDao.TABLENAME);
        MSHistoryDao.createTable(db, ifNotExists);
        STHistoryDao.createTable(db, ifNotExists);
        XWHistoryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        HistoryDao.dropTable(db, ifExists);
        LikeDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        HistoryRowDao.dropTable(db, ifExists, NewsHistoryDao.TABLENAME);
        HistoryRowDao.dropTable(db, ifExists, ImageHistoryDao.TABLENAME);
        HistoryRowDao.dropTable(db, ifExists, WzHistoryDao.TABLENAME);
        MSHistoryDao.dropTable(db, ifExists);
        STHistoryDao.dropTable(db, ifExists);
        XWHistoryDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration reads the DAO's TABLENAME and Properties into a DaoConfig in
        // daoConfigMap. DaoSession fails for any DAO not registered here.
        registerDaoClass(HistoryDao.class);
        registerDaoClass(LikeDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(NewsHistoryDao.class);
        registerDaoClass(ImageHistoryDao.class);
        registerDaoClass(WzHistoryDao.class);
        registerDaoClass(MSHistoryDao.class);
        registerDaoClass(STHistoryDao.class);
        registerDaoClass(XWHistoryDao.class);
    }

    public DaoSession newSession() {
        // Session scope: within one session, loading the same key again returns the cached object
        // instead of a new one.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false: a fresh file has no tables yet, so a plain CREATE TABLE is enough, and a
            // clash would throw instead of passing silently.
            createAllTables(db, false);
        }
    }

    /** Keeps the stored rows on upgrade: each schema version so far only added tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by adding the new tables");
            // true: tables from the earlier version already exist and IF NOT EXISTS skips them, so
            // only the missing ones are created; going from 2 to 3 adds the MS, ST and XW tables.
            // Only whole tables are added this way, so a changed column in an existing table is
            // not picked up.
            createAllTables(db, true);
        }
    }

}
