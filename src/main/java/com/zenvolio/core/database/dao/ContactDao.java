/*
 * Maps Contact objects to the CONTACT table through greenDAO, using a primitive long id that the
 * entity always supplies. Schema creation, parameter binding and both read paths follow the
 * ordinals in Properties: ordinal n is cursor column offset + n and statement parameter n + 1, so
 * adding or moving a column means changing createTable, bindValues and both readEntity methods
 * together. The seven TEXT columns are the only nullable ones and map to null strings. Every
 * INTEGER column is NOT NULL and maps to a Java primitive, read with getLong or getInt according
 * to its declared type.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.Contact;

/**
 * DAO for table "CONTACT".
 */
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a primitive long, unlike CommentCacheDao's Long, so a Contact can never carry
         * a null key and the column is declared NOT NULL.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property MyRoleId = new Property(1, long.class, "myRoleId", false, "MY_ROLE_ID");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property Nickename = new Property(3, String.class, "nickename", false, "NICKENAME");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property ImgPath = new Property(5, String.class, "imgPath", false, "IMG_PATH");
        public final static Property InterestId = new Property(6, long.class, "interestId", false, "INTEREST_ID");
        /**
         * IsChecked is stored as an int rather than a boolean; it is bound with bindLong and read
         * back with getInt.
         */
        public final static Property IsChecked = new Property(7, int.class, "isChecked", false, "IS_CHECKED");
        public final static Property Label = new Property(8, String.class, "label", false, "LABEL");
        public final static Property Level = new Property(9, int.class, "level", false, "LEVEL");
        public final static Property LoginName = new Property(10, String.class, "loginName", false, "LOGIN_NAME");
        public final static Property Sex = new Property(11, int.class, "sex", false, "SEX");
        public final static Property Source = new Property(12, int.class, "source", false, "SOURCE");
        /**
         * Addtime and Birthdate are plain INTEGER longs; this class does no date conversion, so
         * whatever unit the caller stores is returned unchanged.
         */
        public final static Property Addtime = new Property(13, long.class, "addtime", false, "ADDTIME");
        public final static Property Birthdate = new Property(14, long.class, "birthdate", false, "BIRTHDATE");
        public final static Property DepartmentId = new Property(15, long.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property DepartmentName = new Property(16, String.class, "departmentName", false, "DEPARTMENT_NAME");
        public final static Property DepartmentRole = new Property(17, int.class, "departmentRole", false, "DEPARTMENT_ROLE");
        public final static Property DepartmentRoleName = new Property(18, String.class, "departmentRoleName", false, "DEPARTMENT_ROLE_NAME");
    };


    public ContactDao(DaoConfig config) {
        super(config);
    }

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because bindValues always binds _id, each row keeps the id set on the entity. Inserting
        // a second contact with an id already present breaks the primary key and fails, unless
        // greenDAO's insert-or-replace path is used.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"MY_ROLE_ID\" INTEGER NOT NULL ," + // 1: myRoleId
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"NICKENAME\" TEXT ," + // 3: nickename
                "\"TITLE\" TEXT ," + // 4: title
                "\"IMG_PATH\" TEXT ," + // 5: imgPath
                "\"INTEREST_ID\" INTEGER NOT NULL ," + // 6: interestId
                "\"IS_CHECKED\" INTEGER NOT NULL ," + // 7: isChecked
                "\"LABEL\" TEXT ," + // 8: label
                "\"LEVEL\" INTEGER NOT NULL ," + // 9: level
                "\"LOGIN_NAME\" TEXT ," + // 10: loginName
                "\"SEX\" INTEGER NOT NULL ," + // 11: sex
                "\"SOURCE\" INTEGER NOT NULL ," + // 12: source
                "\"ADDTIME\" INTEGER NOT NULL ," + // 13: addtime
                "\"BIRTHDATE\" INTEGER NOT NULL ," + // 14: birthdate
                "\"DEPARTMENT_ID\" INTEGER NOT NULL ," + // 15: departmentId
                "\"DEPARTMENT_NAME\" TEXT ," + // 16: departmentName
                "\"DEPARTMENT_ROLE\" INTEGER NOT NULL ," + // 17: departmentRole
                "\"DEPARTMENT_ROLE_NAME\" TEXT);"); // 18: departmentRoleName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Clearing makes a null string below bind as NULL instead of keeping the value bound for
        // the previous contact when the compiled statement is reused.
        stmt.clearBindings();
        // The id is bound unconditionally, so the row key always comes from the entity and SQLite
        // never generates one for this table.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMyRoleId());
        stmt.bindLong(3, entity.getUserId());

        // Each nullable string is bound only when present and otherwise stays NULL after
        // clearBindings. For example, a contact with nickename null and title "A" leaves parameter
        // 4 NULL and binds "A" to parameter 5.
        String nickename = entity.getNickename();
        if (nickename != null) {
            stmt.bindString(4, nickename);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(6, imgPath);
        }
        stmt.bindLong(7, entity.getInterestId());
        // Primitive fields are bound in ordinal order; IS_CHECKED has ordinal 7, so it goes to
        // parameter 8.
        stmt.bindLong(8, entity.getIsChecked());

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(9, label);
        }
        stmt.bindLong(10, entity.getLevel());

        String loginName = entity.getLoginName();
        if (loginName != null) {
            stmt.bindString(11, loginName);
        }
        stmt.bindLong(12, entity.getSex());
        stmt.bindLong(13, entity.getSource());
        stmt.bindLong(14, entity.getAddtime());
        stmt.bindLong(15, entity.getBirthdate());
        stmt.bindLong(16, entity.getDepartmentId());

        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(17, departmentName);
        }
        // DEPARTMENT_ROLE has ordinal 17 and goes to parameter 18; the last column, ordinal 18,
        // goes to parameter 19.
        stmt.bindLong(18, entity.getDepartmentRole());

        String departmentRoleName = entity.getDepartmentRoleName();
        if (departmentRoleName != null) {
            stmt.bindString(19, departmentRoleName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key without a null check, which matches the NOT NULL _id column; a NULL there
        // would be returned as 0 by getLong.
        return cursor.getLong(offset + 0);
    }

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // All nineteen columns are read in ordinal order starting at offset, and SQL NULL in a
        // text column becomes a null String.
        Contact entity = new Contact( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // myRoleId
            cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickename
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imgPath
            cursor.getLong(offset + 6), // interestId
            cursor.getInt(offset + 7), // isChecked
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // label
            cursor.getInt(offset + 9), // level
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // loginName
            cursor.getInt(offset + 11), // sex
            cursor.getInt(offset + 12), // source
            cursor.getLong(offset + 13), // addtime
            cursor.getLong(offset + 14), // birthdate
            cursor.getLong(offset + 15), // departmentId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // departmentName
            cursor.getInt(offset + 17), // departmentRole
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // departmentRoleName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites every field of an existing Contact in place, the id included, so an object
        // already held by the caller reflects the current row.
        entity.setId(cursor.getLong(offset + 0));
        entity.setMyRoleId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setNickename(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImgPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInterestId(cursor.getLong(offset + 6));
        entity.setIsChecked(cursor.getInt(offset + 7));
        entity.setLabel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLevel(cursor.getInt(offset + 9));
        entity.setLoginName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSex(cursor.getInt(offset + 11));
        entity.setSource(cursor.getInt(offset + 12));
        entity.setAddtime(cursor.getLong(offset + 13));
        entity.setBirthdate(cursor.getLong(offset + 14));
        entity.setDepartmentId(cursor.getLong(offset + 15));
        entity.setDepartmentName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDepartmentRole(cursor.getInt(offset + 17));
        entity.setDepartmentRoleName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }

    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the row id SQLite returns equals the id that was
        // bound, so this only writes the same value back.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contact entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
