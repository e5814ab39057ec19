/*
 * Maps Tag beans to the TAG table, where each row holds a tag, a key and an integer count. Both
 * bind overloads share one routine by wrapping the Android statement. readEntity builds a blank
 * Tag and fills it through the in-place reader, which takes the id from readKey, so each column
 * mapping is written only once.
 */
package cn.pelbedex.xczxapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.pelbedex.xczxapp.bean.Tag;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TAG".
 */
public class TagDao extends AbstractDao<Tag, Long> {

    public static final String TABLENAME = "TAG";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tag = new Property(1, String.class, "tag", false, "TAG");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
    }

    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, unlike the STHISTORY
        // and XWHISTORY tables; COUNT is NOT NULL and is always bound.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"TAG\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TAG\" TEXT,\"KEY\" TEXT,\"COUNT\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Tag entity) {
        // Clears leftovers from the reused statement, so a null tag or key ends up as NULL instead
        // of an earlier value.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getTag() != null) {
            stmt.bindString(2, entity.getTag());
        }
        if (entity.getKey() != null) {
            stmt.bindString(3, entity.getKey());
        }
        // Bound without a null check; Properties declares count as int.
        stmt.bindLong(4, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Tag entity) {
        // Wrapping the raw Android statement in StandardDatabaseStatement routes it through the
        // overload above, so the bindings are defined in one place.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Tag readEntity(Cursor cursor, int offset) {
        Tag entity = new Tag();
        // Delegates to the in-place reader, so both readEntity forms stay in step.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Tag entity, int offset) {
        // Id, tag, key and count sit at offset+0 to offset+3; for example, offset 4 reads the id
        // from column 4 and the count from column 7.
        entity.setId(readKey(cursor, offset));
        entity.setTag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Tag entity, long rowId) {
        // Writes the rowid back so that the bean can be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Tag entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(Tag entity) {
        // Expects a non-null bean; getKey above tolerates null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
