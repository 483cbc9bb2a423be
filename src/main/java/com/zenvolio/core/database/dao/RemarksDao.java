/*
 * Maps Remarks objects to a seven-column SQLite table keyed by an optional row id. The static
 * methods create and drop the table. The greenDAO base class calls bindValues to write objects and
 * the readEntity methods to read rows back. updateKeyAfterInsert records the id SQLite assigns.
 * Bind slots are the Property ordinal plus one, and cursor columns are offset plus ordinal.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.Remarks;

/**
 * DAO for table "REMARKS".
 */
public class RemarksDao extends AbstractDao<Remarks, Long> {

    public static final String TABLENAME = "REMARKS";

    /**
     * Properties of entity Remarks.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rid = new Property(1, long.class, "rid", false, "RID");
        public final static Property Uid = new Property(2, long.class, "uid", false, "UID");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        /**
         * The column is named KEY. The CREATE statement double-quotes every identifier, so SQLite
         * reads it as a name and not as a keyword.
         */
        public final static Property Key = new Property(4, String.class, "key", false, "KEY");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
    };


    public RemarksDao(DaoConfig config) {
        super(config);
    }

    public RemarksDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // `rid`, `uid`, type and time back primitive fields, so they are NOT NULL; key and remark
        // allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"REMARKS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RID\" INTEGER NOT NULL ," + // 1: rid
                "\"UID\" INTEGER NOT NULL ," + // 2: uid
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"KEY\" TEXT ," + // 4: key
                "\"REMARK\" TEXT ," + // 5: remark
                "\"TIME\" INTEGER NOT NULL);"); // 6: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite reports an error if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMARKS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Remarks entity) {
        // Clearing first makes a null key or remark, which is skipped below, store NULL instead of
        // a value left from an earlier bind.
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, so SQLite picks the next row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRid());
        stmt.bindLong(3, entity.getUid());
        // The int type widens to long for bindLong, so no value is lost.
        stmt.bindLong(4, entity.getType());

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(5, key);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        // time (ordinal 6) is bound last, in slot 7.
        stmt.bindLong(7, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null rather than a number when the _id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Remarks readEntity(Cursor cursor, int offset) {
        // Reads seven columns from offset onward; only id, key and remark are tested with isNull.
        Remarks entity = new Remarks( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // rid
            cursor.getLong(offset + 2), // uid
            cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // key
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
            cursor.getLong(offset + 6) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Remarks entity, int offset) {
        // Overwrites every field of the given object, including id, from the row at offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.getLong(offset + 1));
        entity.setUid(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
     }

    @Override
    protected Long updateKeyAfterInsert(Remarks entity, long rowId) {
        // Copies the assigned row id onto the remark; for example, the first insert into an empty
        // table with a null id gives 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Remarks entity) {
        if(entity != null) {
            // Returns null for a null entity and for a remark that has not been inserted.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to refresh existing Remarks objects in place.
        return true;
    }

}
