/*
 * Maps STHistory beans to the STHISTORY SQLite table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes a bean's eight fields into statement parameters 1 to 8, and
 * readKey and both readEntity methods read them back from a cursor starting at a given column
 * offset. After an insert, updateKeyAfterInsert copies the new rowid into the bean, and getKey and
 * hasKey tell stored beans from new ones. The column order in Properties, CREATE TABLE, bindValues
 * and readEntity must stay identical.
 */
package cn.pelbedex.xczxapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STHISTORY".
*/
public class STHistoryDao extends AbstractDao<STHistory, Long> {

    public static final String TABLENAME = "STHISTORY";

    /**
     * Properties of entity STHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n and bind parameter n+1; for example ShareFlag,
         * ordinal 7, is read at offset+7 and bound at index 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Newsid = new Property(1, String.class, "newsid", false, "NEWSID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Tag = new Property(4, String.class, "tag", false, "TAG");
        public final static Property PicUrl = new Property(5, String.class, "picUrl", false, "PIC_URL");
        public final static Property ShowTime = new Property(6, String.class, "showTime", false, "SHOW_TIME");
        public final static Property ShareFlag = new Property(7, int.class, "shareFlag", false, "SHARE_FLAG");
    }


    public STHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public STHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept as it is, so a changed column list here
        // never reaches an installed database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid, and
        // the id of a deleted row may be handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"STHISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NEWSID\" TEXT," + // 1: newsid
                "\"URL\" TEXT," + // 2: url
                "\"TITLE\" TEXT," + // 3: title
                "\"TAG\" TEXT," + // 4: tag
                "\"PIC_URL\" TEXT," + // 5: picUrl
                "\"SHOW_TIME\" TEXT," + // 6: showTime
                "\"SHARE_FLAG\" INTEGER NOT NULL );"); // 7: shareFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STHISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, STHistory entity) {
        // Statements are reused, so old values are cleared first; a field skipped below because it
        // is null is then bound as NULL instead of keeping the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String newsid = entity.getNewsid();
        if (newsid != null) {
            stmt.bindString(2, newsid);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(5, tag);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(6, picUrl);
        }
 
        String showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindString(7, showTime);
        }
        // No null check: the primitive always has a value, as the NOT NULL column requires.
        stmt.bindLong(8, entity.getShareFlag());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, STHistory entity) {
        // Repeats the DatabaseStatement version field for field, but for the raw Android
        // statement; an edit to one must also be made in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String newsid = entity.getNewsid();
        if (newsid != null) {
            stmt.bindString(2, newsid);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(5, tag);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(6, picUrl);
        }
 
        String showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindString(7, showTime);
        }
        stmt.bindLong(8, entity.getShareFlag());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when this table's columns do not start at column 0 of
        // the cursor, as in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public STHistory readEntity(Cursor cursor, int offset) {
        // shareFlag is read without an isNull check, which relies on SHARE_FLAG being NOT NULL.
        STHistory entity = new STHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // newsid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // tag
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // picUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // showTime
            cursor.getInt(offset + 7) // shareFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, STHistory entity, int offset) {
        // Overwrites every field of an existing bean, nulls included, so nothing from its old
        // state survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNewsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPicUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShowTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setShareFlag(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(STHistory entity, long rowId) {
        // Example: inserting a bean with a null id into a table whose largest rowid is 41
        // typically yields rowid 42, which is stored in the bean so that later updates and deletes
        // find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(STHistory entity) {
        // Null-safe: returns null both for a null bean and for a bean that has not been inserted
        // yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(STHistory entity) {
        // Expects a non-null bean; unlike getKey, it dereferences the argument directly.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changes back into existing rows and refresh beans
        // from them.
        return true;
    }
    
}
