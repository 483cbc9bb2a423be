/*
 * Maps ApplyFriend objects to and from the APPLY_FRIEND SQLite table for greenDAO's AbstractDao,
 * keyed by a text id rather than the SQLite row id. Properties fixes the column order, and
 * createTable, bindValues and both readEntity methods rely on that same order. A field's property
 * ordinal is its cursor column relative to offset, and its statement parameter index is that
 * ordinal plus one. Writing goes through bindValues, reading goes through readEntity or readKey,
 * and the key is taken straight from the entity on insert and lookup. Adding or reordering a
 * column means changing all four places together.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.ApplyFriend;

/**
 * DAO for table "APPLY_FRIEND".
 */
public class ApplyFriendDao extends AbstractDao<ApplyFriend, String> {

    /**
     * This table name must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "APPLY_FRIEND";

    /**
     * Properties of entity ApplyFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. Only Id is marked as the primary key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "_id");
        public final static Property Uid = new Property(1, long.class, "uid", false, "UID");
        public final static Property Rid = new Property(2, long.class, "rid", false, "RID");
        public final static Property Roleid = new Property(3, long.class, "roleid", false, "ROLEID");
        public final static Property Cid = new Property(4, long.class, "cid", false, "CID");
        public final static Property Sex = new Property(5, int.class, "sex", false, "SEX");
        public final static Property Level = new Property(6, int.class, "level", false, "LEVEL");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Syscode = new Property(8, int.class, "syscode", false, "SYSCODE");
        /**
         * isUnRead is declared as an int, so it is stored and read as a number, not as a boolean.
         */
        public final static Property IsUnRead = new Property(9, int.class, "isUnRead", false, "IS_UN_READ");
        public final static Property Updatetime = new Property(10, long.class, "updatetime", false, "UPDATETIME");
        public final static Property VerifyCode = new Property(11, String.class, "verifyCode", false, "VERIFY_CODE");
        public final static Property HeadImg = new Property(12, String.class, "headImg", false, "HEAD_IMG");
        public final static Property NickName = new Property(13, String.class, "nickName", false, "NICK_NAME");
        public final static Property Message = new Property(14, String.class, "message", false, "MESSAGE");
        public final static Property Label = new Property(15, String.class, "label", false, "LABEL");
        public final static Property ClubName = new Property(16, String.class, "clubName", false, "CLUB_NAME");
    };


    /**
     * This constructor has no session, while the two-argument form below also passes a DaoSession
     * to the base class.
     */
    public ApplyFriendDao(DaoConfig config) {
        super(config);
    }

    public ApplyFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The first eleven columns are NOT NULL, matching the primitive getters bound for them.
        // The six text columns after them are nullable. _id is a TEXT primary key and must be NOT
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"APPLY_FRIEND\" (" + //
                "\"_id\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"UID\" INTEGER NOT NULL ," + // 1: uid
                "\"RID\" INTEGER NOT NULL ," + // 2: rid
                "\"ROLEID\" INTEGER NOT NULL ," + // 3: roleid
                "\"CID\" INTEGER NOT NULL ," + // 4: cid
                "\"SEX\" INTEGER NOT NULL ," + // 5: sex
                "\"LEVEL\" INTEGER NOT NULL ," + // 6: level
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"SYSCODE\" INTEGER NOT NULL ," + // 8: syscode
                "\"IS_UN_READ\" INTEGER NOT NULL ," + // 9: isUnRead
                "\"UPDATETIME\" INTEGER NOT NULL ," + // 10: updatetime
                "\"VERIFY_CODE\" TEXT ," + // 11: verifyCode
                "\"HEAD_IMG\" TEXT ," + // 12: headImg
                "\"NICK_NAME\" TEXT ," + // 13: nickName
                "\"MESSAGE\" TEXT ," + // 14: message
                "\"LABEL\" TEXT ," + // 15: label
                "\"CLUB_NAME\" TEXT);"); // 16: clubName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLY_FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ApplyFriend entity) {
        // Clearing first matters because the null checks below skip binding. A reused statement
        // would otherwise keep the previous entity's value for any field that is null now.
        stmt.clearBindings();

        // The id must not be null. If it is, parameter 1 stays NULL and the NOT NULL primary key
        // makes the insert fail.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Statement parameters start at 1, so each one is the property ordinal plus one. For
        // example, uid has ordinal 1 and is bound at index 2.
        stmt.bindLong(2, entity.getUid());
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getRoleid());
        stmt.bindLong(5, entity.getCid());
        // int fields such as sex, level, status, syscode and isUnRead are widened to long for
        // bindLong and read back with getInt.
        stmt.bindLong(6, entity.getSex());
        stmt.bindLong(7, entity.getLevel());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getSyscode());
        stmt.bindLong(10, entity.getIsUnRead());
        stmt.bindLong(11, entity.getUpdatetime());

        // A null string is left unbound after clearBindings, so it is written as SQL NULL rather
        // than as empty text.
        String verifyCode = entity.getVerifyCode();
        if (verifyCode != null) {
            stmt.bindString(12, verifyCode);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(13, headImg);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(14, nickName);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(15, message);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(16, label);
        }

        String clubName = entity.getClubName();
        if (clubName != null) {
            stmt.bindString(17, clubName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from the first column at the given offset. A NULL _id yields a null key
        // instead of an empty string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ApplyFriend readEntity(Cursor cursor, int offset) {
        // Cursor columns are read at offset plus the property ordinal, so with offset 3, uid comes
        // from column 4. Each nullable text column is checked with isNull so that NULL becomes
        // null and not a converted value.
        ApplyFriend entity = new ApplyFriend( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // uid
            cursor.getLong(offset + 2), // rid
            cursor.getLong(offset + 3), // roleid
            cursor.getLong(offset + 4), // cid
            cursor.getInt(offset + 5), // sex
            cursor.getInt(offset + 6), // level
            cursor.getInt(offset + 7), // status
            cursor.getInt(offset + 8), // syscode
            cursor.getInt(offset + 9), // isUnRead
            cursor.getLong(offset + 10), // updatetime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // verifyCode
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // headImg
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // nickName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // message
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // label
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // clubName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ApplyFriend entity, int offset) {
        // Every field of an existing entity is overwritten from the same columns, with the same
        // null rules as the constructor-based readEntity above, so the two methods must stay in
        // the same order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setRid(cursor.getLong(offset + 2));
        entity.setRoleid(cursor.getLong(offset + 3));
        entity.setCid(cursor.getLong(offset + 4));
        entity.setSex(cursor.getInt(offset + 5));
        entity.setLevel(cursor.getInt(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setSyscode(cursor.getInt(offset + 8));
        entity.setIsUnRead(cursor.getInt(offset + 9));
        entity.setUpdatetime(cursor.getLong(offset + 10));
        entity.setVerifyCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHeadImg(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNickName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMessage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLabel(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setClubName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }

    @Override
    protected String updateKeyAfterInsert(ApplyFriend entity, long rowId) {
        // The SQLite row id passed in is ignored, because the key is the text _id the entity
        // already carries, so the entity's own id is returned unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(ApplyFriend entity) {
        // A null entity returns a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that rows of this entity may be updated in place, not
        // only inserted or deleted.
        return true;
    }

}
