/*
 * Maps BusinessMessage entities to the BUSINESS_MESSAGE table for greenDAO's AbstractDao. The key
 * is messageId in column MESSAGE_ID, an INTEGER PRIMARY KEY that SQLite fills with the rowid when
 * it is left null. The separate, non-key "id" property lives in column ID and is an ordinary NOT
 * NULL value. createTable must have run before the inherited insert, load or update calls.
 * bindValues turns an entity into statement parameters, readKey and readEntity turn cursor rows
 * back into entities, and updateKeyAfterInsert stores the new rowid. All of them share one column
 * order, with ordinal i at bind index i + 1 and cursor position offset + i.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.BusinessMessage;

/**
 * DAO for table "BUSINESS_MESSAGE".
 */
public class BusinessMessageDao extends AbstractDao<BusinessMessage, Long> {

    public static final String TABLENAME = "BUSINESS_MESSAGE";

    /**
     * Properties of entity BusinessMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag makes messageId, not id, the primary key, so key lookups and deletes use
         * MESSAGE_ID.
         */
        public final static Property MessageId = new Property(0, Long.class, "messageId", true, "MESSAGE_ID");
        public final static Property RoleId = new Property(1, long.class, "roleId", false, "ROLE_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        /**
         * A plain NOT NULL INTEGER column named ID; it is not the key and SQLite never fills it
         * in.
         */
        public final static Property Id = new Property(3, long.class, "id", false, "ID");
        public final static Property BusinessDetailId = new Property(4, String.class, "businessDetailId", false, "BUSINESS_DETAIL_ID");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Desc = new Property(6, String.class, "desc", false, "DESC");
        public final static Property GoodImg = new Property(7, String.class, "goodImg", false, "GOOD_IMG");
        public final static Property Extra = new Property(8, String.class, "extra", false, "EXTRA");
        public final static Property TransportCompany = new Property(9, String.class, "transportCompany", false, "TRANSPORT_COMPANY");
        public final static Property TransportNumber = new Property(10, String.class, "transportNumber", false, "TRANSPORT_NUMBER");
        /**
         * isRead and time are boxed so they can be null; their columns lack NOT NULL, unlike the
         * primitive type, roleId and id.
         */
        public final static Property IsRead = new Property(11, Integer.class, "isRead", false, "IS_READ");
        public final static Property Time = new Property(12, Long.class, "time", false, "TIME");
    };


    public BusinessMessageDao(DaoConfig config) {
        super(config);
    }

    public BusinessMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every name is double-quoted, which also lets the reserved SQL word DESC serve as a
        // column name.
        db.execSQL("CREATE TABLE " + constraint + "\"BUSINESS_MESSAGE\" (" + //
                "\"MESSAGE_ID\" INTEGER PRIMARY KEY ," + // 0: messageId
                "\"ROLE_ID\" INTEGER NOT NULL ," + // 1: roleId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"ID\" INTEGER NOT NULL ," + // 3: id
                "\"BUSINESS_DETAIL_ID\" TEXT ," + // 4: businessDetailId
                "\"TITLE\" TEXT ," + // 5: title
                "\"DESC\" TEXT ," + // 6: desc
                "\"GOOD_IMG\" TEXT ," + // 7: goodImg
                "\"EXTRA\" TEXT ," + // 8: extra
                "\"TRANSPORT_COMPANY\" TEXT ," + // 9: transportCompany
                "\"TRANSPORT_NUMBER\" TEXT ," + // 10: transportNumber
                "\"IS_READ\" INTEGER ," + // 11: isRead
                "\"TIME\" INTEGER);"); // 12: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUSINESS_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BusinessMessage entity) {
        // Clearing first makes every skipped nullable parameter NULL instead of a leftover from
        // the last bound entity.
        stmt.clearBindings();

        Long messageId = entity.getMessageId();
        // A null messageId leaves parameter 1 NULL so SQLite assigns the rowid on insert.
        if (messageId != null) {
            stmt.bindLong(1, messageId);
        }
        stmt.bindLong(2, entity.getRoleId());
        stmt.bindLong(3, entity.getType());
        // id is a primitive long, so it is always bound and column ID never receives NULL from
        // this DAO.
        stmt.bindLong(4, entity.getId());

        String businessDetailId = entity.getBusinessDetailId();
        if (businessDetailId != null) {
            stmt.bindString(5, businessDetailId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }

        String goodImg = entity.getGoodImg();
        if (goodImg != null) {
            stmt.bindString(8, goodImg);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(9, extra);
        }

        String transportCompany = entity.getTransportCompany();
        if (transportCompany != null) {
            stmt.bindString(10, transportCompany);
        }

        String transportNumber = entity.getTransportNumber();
        if (transportNumber != null) {
            stmt.bindString(11, transportNumber);
        }

        // isRead is an Integer bound through bindLong; when it is null, parameter 12 stays NULL.
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(12, isRead);
        }

        // time is likewise left NULL when the boxed value is null.
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(13, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads MESSAGE_ID at offset + 0; a NULL key maps to null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BusinessMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; for isRead and time a NULL column becomes a null
        // field rather than 0, so an unset value stays distinguishable from 0.
        BusinessMessage entity = new BusinessMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // messageId
            cursor.getLong(offset + 1), // roleId
            cursor.getInt(offset + 2), // type
            cursor.getLong(offset + 3), // id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // businessDetailId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // desc
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // goodImg
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // extra
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // transportCompany
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // transportNumber
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // isRead
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BusinessMessage entity, int offset) {
        // Overwrites every field of the given instance, messageId included, from the row starting
        // at offset.
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoleId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setId(cursor.getLong(offset + 3));
        entity.setBusinessDetailId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGoodImg(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtra(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTransportCompany(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTransportNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // A NULL IS_READ gives null, not 0; a stored value such as 1 is passed through as that
        // number.
        entity.setIsRead(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }

    @Override
    protected Long updateKeyAfterInsert(BusinessMessage entity, long rowId) {
        // Writes the SQLite-assigned rowid into messageId so later updates and deletes target this
        // row.
        entity.setMessageId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BusinessMessage entity) {
        if(entity != null) {
            // The key comes from getMessageId, not getId, which matches the primary key flag in
            // Properties.
            return entity.getMessageId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returns true because every column has a setter, used by updateKeyAfterInsert and the
        // in-place readEntity.
        return true;
    }

}
