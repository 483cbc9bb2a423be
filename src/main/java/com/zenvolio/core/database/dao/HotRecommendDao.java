/*
 * Maps HotRecommend entities, fifteen fields from a numeric _id to a createTime, onto the
 * HOT_RECOMMEND table for greenDAO's AbstractDao. bindValues pushes fields into statement
 * parameters 1 to 15, each at its Property ordinal plus one. readEntity builds or refills an
 * entity from cursor columns offset to offset+14 in the same order. Strings are the only nullable
 * fields; the numbers and the isPraise flag are primitives and are always bound, with the flag
 * stored as 1 or 0. The _id key comes from the entity itself, so updateKeyAfterInsert only echoes
 * the row id back.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.HotRecommend;

/**
 * DAO for table "HOT_RECOMMEND".
 */
public class HotRecommendDao extends AbstractDao<HotRecommend, Long> {

    public static final String TABLENAME = "HOT_RECOMMEND";

    /**
     * Properties of entity HotRecommend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is a primitive long key, so unlike boxed keys it is never null and is always bound.
         * SQLite therefore uses the given value as the row id rather than generating one.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property CurrentIid = new Property(1, long.class, "currentIid", false, "CURRENT_IID");
        public final static Property Iid = new Property(2, long.class, "iid", false, "IID");
        public final static Property Iname = new Property(3, String.class, "iname", false, "INAME");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Desc = new Property(6, String.class, "desc", false, "DESC");
        public final static Property Img = new Property(7, String.class, "img", false, "IMG");
        public final static Property ImgPath = new Property(8, String.class, "imgPath", false, "IMG_PATH");
        public final static Property NickName = new Property(9, String.class, "nickName", false, "NICK_NAME");
        public final static Property SenderRid = new Property(10, long.class, "senderRid", false, "SENDER_RID");
        /**
         * SQLite has no boolean column type, so isPraise is kept in an INTEGER column holding 1
         * for true and 0 for false.
         */
        public final static Property IsPraise = new Property(11, boolean.class, "isPraise", false, "IS_PRAISE");
        public final static Property PraiseNum = new Property(12, int.class, "praiseNum", false, "PRAISE_NUM");
        public final static Property ReadNum = new Property(13, int.class, "readNum", false, "READ_NUM");
        public final static Property CreateTime = new Property(14, long.class, "createTime", false, "CREATE_TIME");
    };


    public HotRecommendDao(DaoConfig config) {
        super(config);
    }

    public HotRecommendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every identifier is double-quoted. This is required for the DESC column, since DESC is a
        // reserved SQL word. The columns run in the same order as the Property ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"HOT_RECOMMEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CURRENT_IID\" INTEGER NOT NULL ," + // 1: currentIid
                "\"IID\" INTEGER NOT NULL ," + // 2: iid
                "\"INAME\" TEXT ," + // 3: iname
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"TITLE\" TEXT ," + // 5: title
                "\"DESC\" TEXT ," + // 6: desc
                "\"IMG\" TEXT ," + // 7: img
                "\"IMG_PATH\" TEXT ," + // 8: imgPath
                "\"NICK_NAME\" TEXT ," + // 9: nickName
                "\"SENDER_RID\" INTEGER NOT NULL ," + // 10: senderRid
                "\"IS_PRAISE\" INTEGER NOT NULL ," + // 11: isPraise
                "\"PRAISE_NUM\" INTEGER NOT NULL ," + // 12: praiseNum
                "\"READ_NUM\" INTEGER NOT NULL ," + // 13: readNum
                "\"CREATE_TIME\" INTEGER NOT NULL);"); // 14: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOT_RECOMMEND\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HotRecommend entity) {
        // Clearing first makes each null string below leave its parameter NULL, instead of keeping
        // text bound for the previous entity on this reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCurrentIid());
        stmt.bindLong(3, entity.getIid());

        String iname = entity.getIname();
        if (iname != null) {
            stmt.bindString(4, iname);
        }
        // type is an int and is widened without loss for bindLong; readEntity reads it back with
        // getInt.
        stmt.bindLong(5, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(8, img);
        }

        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(9, imgPath);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(10, nickName);
        }
        stmt.bindLong(11, entity.getSenderRid());
        // isPraise true is stored as 1 and false as 0, and readEntity turns any nonzero value back
        // into true.
        stmt.bindLong(12, entity.getIsPraise() ? 1L: 0L);
        stmt.bindLong(13, entity.getPraiseNum());
        stmt.bindLong(14, entity.getReadNum());
        stmt.bindLong(15, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed here because _id is declared NOT NULL and holds a primitive
        // long.
        return cursor.getLong(offset + 0);
    }

    @Override
    public HotRecommend readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order: with offset 0, title comes from column 5 and
        // createTime from column 14. The boolean is read with getShort and compared against 0.
        HotRecommend entity = new HotRecommend( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // currentIid
            cursor.getLong(offset + 2), // iid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iname
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // desc
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // img
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // imgPath
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // nickName
            cursor.getLong(offset + 10), // senderRid
            cursor.getShort(offset + 11) != 0, // isPraise
            cursor.getInt(offset + 12), // praiseNum
            cursor.getInt(offset + 13), // readNum
            cursor.getLong(offset + 14) // createTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HotRecommend entity, int offset) {
        // Overwrites all fifteen fields of an existing instance in place, using the same column
        // positions and null handling as the constructor path above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCurrentIid(cursor.getLong(offset + 1));
        entity.setIid(cursor.getLong(offset + 2));
        entity.setIname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImg(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImgPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNickName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSenderRid(cursor.getLong(offset + 10));
        entity.setIsPraise(cursor.getShort(offset + 11) != 0);
        entity.setPraiseNum(cursor.getInt(offset + 12));
        entity.setReadNum(cursor.getInt(offset + 13));
        entity.setCreateTime(cursor.getLong(offset + 14));
     }

    @Override
    protected Long updateKeyAfterInsert(HotRecommend entity, long rowId) {
        // Because id is always bound, SQLite's INTEGER PRIMARY KEY makes rowId equal to it. For
        // example, inserting id 1001 yields rowId 1001, and setId leaves the entity unchanged.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HotRecommend entity) {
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
