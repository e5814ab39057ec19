/*
 * Maps Like to the LIKE table for greenDAO. Each field's Properties ordinal is both its cursor
 * offset from the row start and its statement slot minus one. createTable, both bindValues and
 * both readEntity keep that order. Only the id is nullable, so every other column is bound and
 * read without null checks.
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
 * DAO for table "LIKE".
*/
public class LikeDao extends AbstractDao<Like, Long> {

    /**
     * LIKE is also an SQL keyword, so the name is quoted wherever it appears in SQL, as
     * createTable and dropTable do.
     */
    public static final String TABLENAME = "LIKE";

    /**
     * Properties of entity Like.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Together with ChannelId and DocumentNewsId, these are the columns DaoUtilsStore.hasLike
         * matches on.
         */
        public final static Property SiteId = new Property(1, int.class, "siteId", false, "SITE_ID");
        public final static Property ChannelId = new Property(2, int.class, "channelId", false, "CHANNEL_ID");
        public final static Property DocumentNewsId = new Property(3, int.class, "documentNewsId", false, "DOCUMENT_NEWS_ID");
    }


    public LikeDao(DaoConfig config) {
        super(config);
    }
    
    public LikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no index or unique constraint on the three ids, so hasLike scans the whole
        // table.
        db.execSQL("CREATE TABLE " + constraint + "\"LIKE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SITE_ID\" INTEGER NOT NULL ," + // 1: siteId
                "\"CHANNEL_ID\" INTEGER NOT NULL ," + // 2: channelId
                "\"DOCUMENT_NEWS_ID\" INTEGER NOT NULL );"); // 3: documentNewsId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIKE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Like entity) {
        // Clearing first keeps the previous entity's id out of a reused statement. Without an id,
        // _id stays NULL and AUTOINCREMENT picks it.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots 2 to 4 follow the column order and are always bound, since the fields are
        // primitives.
        stmt.bindLong(2, entity.getSiteId());
        stmt.bindLong(3, entity.getChannelId());
        stmt.bindLong(4, entity.getDocumentNewsId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Like entity) {
        // Same bindings for the raw Android statement; keep both methods identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSiteId());
        stmt.bindLong(3, entity.getChannelId());
        stmt.bindLong(4, entity.getDocumentNewsId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where the LIKE columns start in the cursor, which is 0 for a plain query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Like readEntity(Cursor cursor, int offset) {
        // getInt needs no null check because the three id columns are NOT NULL.
        Like entity = new Like( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // siteId
            cursor.getInt(offset + 2), // channelId
            cursor.getInt(offset + 3) // documentNewsId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Like entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSiteId(cursor.getInt(offset + 1));
        entity.setChannelId(cursor.getInt(offset + 2));
        entity.setDocumentNewsId(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Like entity, long rowId) {
        // Hands the new row id back to the entity, so a Like can be deleted right after insert,
        // since delete finds the row by id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Like entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Like entity) {
        // Expects a non-null entity; getKey above also accepts null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
