/*
 * Maps LocalUserRole objects to rows of a two-column SQLite table whose primary key is the role id
 * itself. The static createTable and dropTable methods manage the schema. The greenDAO base class
 * calls the instance methods: bindValues fills insert and update statements, the readEntity
 * methods rebuild objects from cursor rows, and updateKeyAfterInsert and getKey keep the key on
 * the object in step with the row.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.LocalUserRole;

/**
 * DAO for table "LOCAL_USER_ROLE".
 */
public class LocalUserRoleDao extends AbstractDao<LocalUserRole, Long> {

    public static final String TABLENAME = "LOCAL_USER_ROLE";

    /**
     * Properties of entity LocalUserRole.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset for this column, and ordinal plus one is its bind slot;
         * the true flag marks it as the key.
         */
        public final static Property RoleId = new Property(0, long.class, "roleId", true, "ROLE_ID");
        public final static Property UserRoleJson = new Property(1, String.class, "userRoleJson", false, "USER_ROLE_JSON");
    };


    public LocalUserRoleDao(DaoConfig config) {
        super(config);
    }

    public LocalUserRoleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, SQLite rejects the statement if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_USER_ROLE\" (" + //
                "\"ROLE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: roleId
                "\"USER_ROLE_JSON\" TEXT);"); // 1: userRoleJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_USER_ROLE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalUserRole entity) {
        // Clearing first means a null userRoleJson, which is skipped below, is stored as NULL
        // rather than keeping a value from an earlier bind.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRoleId());

        String userRoleJson = entity.getUserRoleJson();
        if (userRoleJson != null) {
            stmt.bindString(2, userRoleJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // ROLE_ID is declared NOT NULL, so no null check is made here.
        return cursor.getLong(offset + 0);
    }

    @Override
    public LocalUserRole readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row; with offset 3, roleId
        // comes from column 3 and userRoleJson from column 4.
        LocalUserRole entity = new LocalUserRole( //
            cursor.getLong(offset + 0), // roleId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // userRoleJson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalUserRole entity, int offset) {
        entity.setRoleId(cursor.getLong(offset + 0));
        entity.setUserRoleJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected Long updateKeyAfterInsert(LocalUserRole entity, long rowId) {
        // ROLE_ID is an INTEGER PRIMARY KEY, so SQLite uses it as the row id; rowId therefore
        // equals the bound roleId, for example 42 in and 42 back.
        entity.setRoleId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalUserRole entity) {
        if(entity != null) {
            return entity.getRoleId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
