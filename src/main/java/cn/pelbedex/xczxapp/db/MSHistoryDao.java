/*
 * Maps MSHistory objects to rows of the MSHISTORY table for greenDAO. The Properties ordinals fix
 * each column's position: ordinal n is cursor column offset+n when reading and parameter n+1 when
 * binding. createTable, bindValues and readEntity must therefore keep the same eight-column order.
 * After an insert, updateKeyAfterInsert writes the new row id back into the entity, and getKey and
 * hasKey then report it.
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
 * DAO for table "MSHISTORY".
*/
public class MSHistoryDao extends AbstractDao<MSHistory, Long> {

    /**
     * MSDaoUtils also uses this table name when it builds its trimming SQL.
     */
    public static final String TABLENAME = "MSHISTORY";

    /**
     * Properties of entity MSHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only primary-key property, and it is stored in the column named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Newsid = new Property(1, String.class, "newsid", false, "NEWSID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Tag = new Property(4, String.class, "tag", false, "TAG");
        public final static Property PicUrl = new Property(5, String.class, "picUrl", false, "PIC_URL");
        public final static Property ShowTime = new Property(6, String.class, "showTime", false, "SHOW_TIME");
        /**
         * ShareFlag is a primitive int, so its column is NOT NULL and it is read without a null
         * check.
         */
        public final static Property ShareFlag = new Property(7, int.class, "shareFlag", false, "SHARE_FLAG");
    }


    public MSHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public MSHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so an insert with no id bound
        // gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"MSHISTORY\" (" + //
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
        // With ifExists false, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MSHISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MSHistory entity) {
        // Clearing first stops a value bound for an earlier entity from staying in a slot that
        // this entity leaves null. An unbound parameter is stored as NULL.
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
        // shareFlag is always bound, so an unset flag is stored as 0.
        stmt.bindLong(8, entity.getShareFlag());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MSHistory entity) {
        // Applies the same bindings as the DatabaseStatement overload, for callers that pass an
        // Android SQLiteStatement.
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
        // offset is where this entity's columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MSHistory readEntity(Cursor cursor, int offset) {
        // Builds the entity through the all-fields constructor in column order. Each null nullable
        // column becomes Java null.
        MSHistory entity = new MSHistory( //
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
    public void readEntity(Cursor cursor, MSHistory entity, int offset) {
        // Fills an existing entity in place instead of creating a new one.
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
    protected final Long updateKeyAfterInsert(MSHistory entity, long rowId) {
        // Because _id is the rowid alias, rowId equals the stored _id. Writing it back lets later
        // update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MSHistory entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MSHistory entity) {
        // Calls getId directly, so entity must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for this entity type.
        return true;
    }
    
}
