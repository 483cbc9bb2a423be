/*
 * Maps LocalClub objects to rows of the sixteen-column LOCAL_CLUB SQLite table through greenDAO's
 * AbstractDao, which calls these hooks when it inserts, loads, updates and deletes. Fields held as
 * objects (the strings and memberNum) map to nullable columns and are bound only when non-null,
 * while the primitive fields map to NOT NULL columns and are always bound. Column n is read at
 * offset + n and bound as parameter n + 1, so Properties, createTable, bindValues and both
 * readEntity methods must list the columns in the same order. The primitive long key is supplied
 * by the caller, not by SQLite.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.LocalClub;

/**
 * DAO for table "LOCAL_CLUB".
 */
public class LocalClubDao extends AbstractDao<LocalClub, Long> {

    public static final String TABLENAME = "LOCAL_CLUB";

    /**
     * Properties of entity LocalClub.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag makes _id the primary key; each later ordinal must match
         * the column's position in createTable.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Roleid = new Property(1, long.class, "roleid", false, "ROLEID");
        public final static Property ClubName = new Property(2, String.class, "clubName", false, "CLUB_NAME");
        public final static Property ClubDesc = new Property(3, String.class, "clubDesc", false, "CLUB_DESC");
        public final static Property ClubCode = new Property(4, String.class, "clubCode", false, "CLUB_CODE");
        public final static Property ImgPath = new Property(5, String.class, "imgPath", false, "IMG_PATH");
        public final static Property Loc = new Property(6, String.class, "loc", false, "LOC");
        /**
         * Integer rather than int, and no NOT NULL in the schema, so memberNum alone among the
         * numeric fields may be null.
         */
        public final static Property MemberNum = new Property(7, Integer.class, "memberNum", false, "MEMBER_NUM");
        public final static Property FeedNum = new Property(8, int.class, "feedNum", false, "FEED_NUM");
        public final static Property Announcement = new Property(9, String.class, "announcement", false, "ANNOUNCEMENT");
        public final static Property AddTime = new Property(10, long.class, "addTime", false, "ADD_TIME");
        public final static Property CreateDate = new Property(11, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ClubRole = new Property(12, int.class, "clubRole", false, "CLUB_ROLE");
        public final static Property UseRoleClubRole = new Property(13, int.class, "useRoleClubRole", false, "USE_ROLE_CLUB_ROLE");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
        public final static Property Type = new Property(15, int.class, "type", false, "TYPE");
    };


    public LocalClubDao(DaoConfig config) {
        super(config);
    }

    public LocalClubDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS so the statement can run against a database that already
        // has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_CLUB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"ROLEID\" INTEGER NOT NULL ," + // 1: roleid
                "\"CLUB_NAME\" TEXT ," + // 2: clubName
                "\"CLUB_DESC\" TEXT ," + // 3: clubDesc
                "\"CLUB_CODE\" TEXT ," + // 4: clubCode
                "\"IMG_PATH\" TEXT ," + // 5: imgPath
                "\"LOC\" TEXT ," + // 6: loc
                "\"MEMBER_NUM\" INTEGER ," + // 7: memberNum
                "\"FEED_NUM\" INTEGER NOT NULL ," + // 8: feedNum
                "\"ANNOUNCEMENT\" TEXT ," + // 9: announcement
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 10: addTime
                "\"CREATE_DATE\" INTEGER NOT NULL ," + // 11: createDate
                "\"CLUB_ROLE\" INTEGER NOT NULL ," + // 12: clubRole
                "\"USE_ROLE_CLUB_ROLE\" INTEGER NOT NULL ," + // 13: useRoleClubRole
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"TYPE\" INTEGER NOT NULL);"); // 15: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_CLUB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalClub entity) {
        // Six parameters may be skipped below when null; clearing first ensures each skipped one
        // is NULL, not a value bound for an earlier entity.
        stmt.clearBindings();
        // The id is always bound, so SQLite never assigns it and a repeated id violates the
        // primary key on a plain insert.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getRoleid());

        // Each nullable string is bound only when present; clubName is column 2 and so parameter
        // 3.
        String clubName = entity.getClubName();
        if (clubName != null) {
            stmt.bindString(3, clubName);
        }

        String clubDesc = entity.getClubDesc();
        if (clubDesc != null) {
            stmt.bindString(4, clubDesc);
        }

        String clubCode = entity.getClubCode();
        if (clubCode != null) {
            stmt.bindString(5, clubCode);
        }

        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(6, imgPath);
        }

        String loc = entity.getLoc();
        if (loc != null) {
            stmt.bindString(7, loc);
        }

        // The null check comes before unboxing, since unboxing a null Integer would throw;
        // bindLong widens the int.
        Integer memberNum = entity.getMemberNum();
        if (memberNum != null) {
            stmt.bindLong(8, memberNum);
        }
        // feedNum is a primitive and always bound, so the NOT NULL on FEED_NUM is always met.
        stmt.bindLong(9, entity.getFeedNum());

        String announcement = entity.getAnnouncement();
        if (announcement != null) {
            stmt.bindString(10, announcement);
        }
        // The remaining primitives are always bound; the shift by one holds to the end, with type
        // at column 15 bound as parameter 16.
        stmt.bindLong(11, entity.getAddTime());
        stmt.bindLong(12, entity.getCreateDate());
        stmt.bindLong(13, entity.getClubRole());
        stmt.bindLong(14, entity.getUseRoleClubRole());
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No NULL check, since _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }

    @Override
    public LocalClub readEntity(Cursor cursor, int offset) {
        // Every nullable column is tested with isNull because getInt or getString alone cannot
        // tell NULL from a value; for example a NULL MEMBER_NUM with offset 0 becomes null instead
        // of 0 at column 7.
        LocalClub entity = new LocalClub( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // roleid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // clubName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // clubDesc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // clubCode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imgPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // loc
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // memberNum
            cursor.getInt(offset + 8), // feedNum
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // announcement
            cursor.getLong(offset + 10), // addTime
            cursor.getLong(offset + 11), // createDate
            cursor.getInt(offset + 12), // clubRole
            cursor.getInt(offset + 13), // useRoleClubRole
            cursor.getInt(offset + 14), // status
            cursor.getInt(offset + 15) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalClub entity, int offset) {
        // Refreshes an existing instance field by field in the same column order as the
        // constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setRoleid(cursor.getLong(offset + 1));
        entity.setClubName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClubDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClubCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImgPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLoc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Uses the same isNull test as the constructor path so both readEntity methods give null
        // for a NULL MEMBER_NUM.
        entity.setMemberNum(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFeedNum(cursor.getInt(offset + 8));
        entity.setAnnouncement(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAddTime(cursor.getLong(offset + 10));
        entity.setCreateDate(cursor.getLong(offset + 11));
        entity.setClubRole(cursor.getInt(offset + 12));
        entity.setUseRoleClubRole(cursor.getInt(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setType(cursor.getInt(offset + 15));
     }

    @Override
    protected Long updateKeyAfterInsert(LocalClub entity, long rowId) {
        // Writes SQLite's row id, equal to _id for an INTEGER PRIMARY KEY, back into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalClub entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao update the entity in place through its setters.
        return true;
    }

}
