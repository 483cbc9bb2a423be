/*
 * Maps HomePage entities to the HOME_PAGE SQLite table for greenDAO's AbstractDao, which calls
 * these overrides whenever it inserts, loads or reloads rows. bindValues writes an entity's fields
 * into a prepared statement at positions one higher than each Property ordinal. Both readEntity
 * overloads read the fields back from a cursor at the same ordinals shifted by an offset. The
 * Properties list, the CREATE TABLE column order and these methods must therefore stay in step.
 * The key is the caller-supplied rid, stored as the table's INTEGER PRIMARY KEY.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.HomePage;

/**
 * DAO for table "HOME_PAGE".
 */
public class HomePageDao extends AbstractDao<HomePage, Long> {

    public static final String TABLENAME = "HOME_PAGE";

    /**
     * Properties of entity HomePage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * rid is a primitive long marked as primary key, so every entity carries a key value and
         * there is no null key to mark a row that was never saved.
         */
        public final static Property Rid = new Property(0, long.class, "rid", true, "RID");
        public final static Property Iid = new Property(1, long.class, "iid", false, "IID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    };


    public HomePageDao(DaoConfig config) {
        super(config);
    }

    public HomePageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOME_PAGE\" (" + //
                "\"RID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: rid
                "\"IID\" INTEGER NOT NULL ," + // 1: iid
                "\"CONTENT\" TEXT);"); // 2: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME_PAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HomePage entity) {
        // The statement is reused across inserts, so clearing it first makes a null content leave
        // parameter 3 unbound. SQLite then writes NULL instead of the previous entity's text.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRid());
        stmt.bindLong(2, entity.getIid());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the same code can read
        // rows whose columns follow another table's in a joined query.
        return cursor.getLong(offset + 0);
    }

    @Override
    public HomePage readEntity(Cursor cursor, int offset) {
        HomePage entity = new HomePage( //
            cursor.getLong(offset + 0), // rid
            cursor.getLong(offset + 1), // iid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HomePage entity, int offset) {
        entity.setRid(cursor.getLong(offset + 0));
        entity.setIid(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    /**
     * RID is an INTEGER PRIMARY KEY and so stands in for SQLite's rowid. Because rid is always
     * bound, rowId equals it: inserting rid 42 returns row id 42, and setRid(42) leaves the entity
     * unchanged.
     */
    @Override
    protected Long updateKeyAfterInsert(HomePage entity, long rowId) {
        entity.setRid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HomePage entity) {
        if(entity != null) {
            return entity.getRid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
