/*
 * Shared base DAO for the three G1 history tables, which have identical columns. Each subclass
 * names its table through its own TABLENAME and Properties and supplies a blank entity through
 * newEntity. This class does all the column binding and reading through the HistoryItem getters
 * and setters. createTable and dropTable take the table name, so DaoMaster can manage all three
 * tables with one definition.
 */
package cn.pelbedex.xczxapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.pelbedex.xczxapp.bean.HistoryItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The columns shared by the G1 history tables (NEWS_HISTORY, IMAGE_HISTORY, WZ_HISTORY), in the
 * order of each table's Properties.
 */
public abstract class HistoryRowDao<E extends HistoryItem> extends AbstractDao<E, Long> {

    /**
     * Package-private, so only DAOs in this package can extend it.
     */
    HistoryRowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(Database db, boolean ifNotExists, String table) {
        // The column order here must match the bind slots and cursor offsets below and each
        // subclass's Properties ordinals. Unlike in HISTORY, NEWSID is TEXT and not unique, so the
        // same news id can be stored more than once.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + table + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NEWSID\" TEXT,\"TITLE\" TEXT,\"URL\" TEXT,"
                + "\"PIC_URL\" TEXT,\"SHARE_FLAG\" INTEGER NOT NULL ,\"SHOW_TIME\" TEXT,\"TAG\" TEXT);");
    }

    static void dropTable(Database db, boolean ifExists, String table) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
    }

    protected abstract E newEntity();

    @Override
    protected final void bindValues(DatabaseStatement stmt, E e) {
        stmt.clearBindings();
        if (e.getId() != null) {
            stmt.bindLong(1, e.getId());
        }
        // These fill slots 2 to 5 in column order: i = 0 binds newsid to slot 2, and i = 3 binds
        // picUrl to slot 5. A null is skipped and stays NULL.
        String[] texts = {e.getNewsid(), e.getTitle(), e.getUrl(), e.getPicUrl()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(2 + i, texts[i]);
            }
        }
        // shareFlag is an int, so it is always bound, which satisfies SHARE_FLAG's NOT NULL.
        stmt.bindLong(6, e.getShareFlag());
        if (e.getShowTime() != null) {
            stmt.bindString(7, e.getShowTime());
        }
        if (e.getTag() != null) {
            stmt.bindString(8, e.getTag());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, E e) {
        // Wraps the raw statement so both bind paths share the code above.
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public E readEntity(Cursor cursor, int offset) {
        // The subclass's blank entity is filled by the in-place readEntity, so all cursor reading
        // lives in one method.
        E e = newEntity();
        readEntity(cursor, e, offset);
        return e;
    }

    @Override
    public void readEntity(Cursor cursor, E e, int offset) {
        // readKey already reads _id at offset and handles NULL.
        e.setId(readKey(cursor, offset));
        e.setNewsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        e.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        e.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        e.setPicUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        e.setShareFlag(cursor.getInt(offset + 5));
        e.setShowTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        e.setTag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(E e, long rowId) {
        e.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(E e) {
        return e == null ? null : e.getId();
    }

    @Override
    public boolean hasKey(E e) {
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
