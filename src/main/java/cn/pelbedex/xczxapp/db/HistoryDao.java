/*
 * Maps History to the HISTORY table for greenDAO. Properties gives each field's column position
 * and name, and createTable writes the matching DDL. bindValues fills insert and update
 * statements, and readEntity turns cursor rows back into History objects. The positions must agree
 * everywhere: Properties ordinal n is cursor column offset + n and statement slot n + 1.
 * updateKeyAfterInsert and getKey tie the row id to the entity, so saves and deletes find the
 * right row.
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
 * DAO for table "HISTORY".
*/
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Queries such as orderDesc(BrowseTime, Id) use the column
         * names given here.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Typed int, so the column is NOT NULL and a History whose newsId was never set stores 0.
         */
        public final static Property NewsId = new Property(1, int.class, "newsId", false, "NEWS_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Intro = new Property(4, String.class, "intro", false, "INTRO");
        public final static Property SourceFlag = new Property(5, String.class, "sourceFlag", false, "SOURCE_FLAG");
        public final static Property BrowseTime = new Property(6, String.class, "browseTime", false, "BROWSE_TIME");
        public final static Property ShowTime = new Property(7, String.class, "showTime", false, "SHOW_TIME");
    }


    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NEWS_ID UNIQUE makes a second row with the same newsId conflict, and that conflict is
        // what lets insertOrReplace overwrite the row instead of adding one.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NEWS_ID\" INTEGER NOT NULL UNIQUE ," + // 1: newsId
                "\"URL\" TEXT," + // 2: url
                "\"TITLE\" TEXT," + // 3: title
                "\"INTRO\" TEXT," + // 4: intro
                "\"SOURCE_FLAG\" TEXT," + // 5: sourceFlag
                "\"BROWSE_TIME\" TEXT," + // 6: browseTime
                "\"SHOW_TIME\" TEXT);"); // 7: showTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // The statement is reused between entities, so the previous entity's values are cleared
        // first. Any slot left unbound below is then NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A new entity has no id, so _id is left NULL and AUTOINCREMENT assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, since newsId is a primitive and its column is NOT NULL.
        stmt.bindLong(2, entity.getNewsId());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(5, intro);
        }
 
        String sourceFlag = entity.getSourceFlag();
        if (sourceFlag != null) {
            stmt.bindString(6, sourceFlag);
        }
 
        String browseTime = entity.getBrowseTime();
        if (browseTime != null) {
            stmt.bindString(7, browseTime);
        }
 
        String showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindString(8, showTime);
        }
    }

    /**
     * Same bindings for the raw Android statement. A change to one bindValues must be copied to
     * the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNewsId());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(5, intro);
        }
 
        String sourceFlag = entity.getSourceFlag();
        if (sourceFlag != null) {
            stmt.bindString(6, sourceFlag);
        }
 
        String browseTime = entity.getBrowseTime();
        if (browseTime != null) {
            stmt.bindString(7, browseTime);
        }
 
        String showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindString(8, showTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is 0 for a plain query.
        // The other columns are read at offset + ordinal.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Builds a new object on each call, in column order. getInt on NEWS_ID needs no null check
        // because that column is NOT NULL.
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // newsId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // intro
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sourceFlag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // browseTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // showTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Overwrites every field of an existing object in place; used when reloading an entity
        // that is already in memory.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNewsId(cursor.getInt(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIntro(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSourceFlag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBrowseTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setShowTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        // Writes the new row id into the entity, so after insert the caller's object has its id:
        // rowId 7 makes getId() return 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(History entity) {
        // Returns null for a null entity. hasKey below expects a non-null one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(History entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO update and refresh existing rows of this table.
        return true;
    }
    
}
