/*
 * Maps HistoryAccount objects to rows of the HISTORY_ACCOUNT table via greenDAO's AbstractDao,
 * keyed by the TEXT ip column. Writes go through bindValues and reads through readKey and the two
 * readEntity methods, with Property ordinal n matching bind index n + 1 and cursor column offset +
 * n. The key comes from the bean, not from SQLite, so updateKeyAfterInsert only hands it back.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.HistoryAccount;

/**
 * DAO for table "HISTORY_ACCOUNT".
 */
public class HistoryAccountDao extends AbstractDao<HistoryAccount, String> {

    public static final String TABLENAME = "HISTORY_ACCOUNT";

    /**
     * Properties of entity HistoryAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ip is the primary key column, so two accounts with the same ip cannot be stored as
         * separate rows.
         */
        public final static Property Ip = new Property(0, String.class, "ip", true, "IP");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property UserImg = new Property(2, String.class, "userImg", false, "USER_IMG");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
    };


    public HistoryAccountDao(DaoConfig config) {
        super(config);
    }

    public HistoryAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IP is TEXT PRIMARY KEY NOT NULL, so a bean without ip cannot be inserted; apart from it
        // only USER_ID is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_ACCOUNT\" (" + //
                "\"IP\" TEXT PRIMARY KEY NOT NULL ," + // 0: ip
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"USER_IMG\" TEXT ," + // 2: userImg
                "\"PHONE\" TEXT);"); // 3: phone
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryAccount entity) {
        // Resets parameters so skipped null strings bind as NULL instead of keeping an earlier
        // entity's value.
        stmt.clearBindings();

        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(1, ip);
        }
        // userId is bound even when 0, since a primitive long has no null state.
        stmt.bindLong(2, entity.getUserId());

        String userImg = entity.getUserImg();
        if (userImg != null) {
            stmt.bindString(3, userImg);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public HistoryAccount readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal, e.g. phone at offset + 3; the nullable TEXT
        // columns are checked with isNull and returned as null when empty.
        HistoryAccount entity = new HistoryAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ip
            cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userImg
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // phone
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HistoryAccount entity, int offset) {
        // Refills an existing bean, replacing even its key with whatever the row holds.
        entity.setIp(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setUserImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected String updateKeyAfterInsert(HistoryAccount entity, long rowId) {
        // rowId is unused: the TEXT key came from the bean, which is returned unchanged.
        return entity.getIp();
    }

    @Override
    public String getKey(HistoryAccount entity) {
        // Returns null for a null entity or one whose ip is unset.
        if(entity != null) {
            return entity.getIp();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
