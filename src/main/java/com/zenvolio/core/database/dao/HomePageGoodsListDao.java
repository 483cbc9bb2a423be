/*
 * Persists HomePageGoodsList entities in HOME_PAGE_GOODS_LIST through greenDAO's AbstractDao,
 * keyed by an auto-assigned _id, with rid, iid, type and content as plain data columns. bindValues
 * writes fields at parameter index ordinal+1, and readKey and both readEntity methods read them
 * back at offset+ordinal. updateKeyAfterInsert stores the database's new row id into the entity.
 * Positions are hard-coded in each method, so adding or reordering a column means editing
 * Properties, createTable, bindValues and both readEntity methods together.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.HomePageGoodsList;

/**
 * DAO for table "HOME_PAGE_GOODS_LIST".
 */
public class HomePageGoodsListDao extends AbstractDao<HomePageGoodsList, Long> {

    public static final String TABLENAME = "HOME_PAGE_GOODS_LIST";

    /**
     * Properties of entity HomePageGoodsList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id uses a boxed Long so that an entity not yet inserted can hold null, which bindValues
         * then leaves unbound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rid = new Property(1, long.class, "rid", false, "RID");
        public final static Property Iid = new Property(2, long.class, "iid", false, "IID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
    };


    public HomePageGoodsListDao(DaoConfig config) {
        super(config);
    }

    public HomePageGoodsListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL, so a NULL _id on insert makes SQLite pick a fresh rowid for this
        // INTEGER PRIMARY KEY column.
        db.execSQL("CREATE TABLE " + constraint + "\"HOME_PAGE_GOODS_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RID\" INTEGER NOT NULL ," + // 1: rid
                "\"IID\" INTEGER NOT NULL ," + // 2: iid
                "\"TYPE\" TEXT ," + // 3: type
                "\"CONTENT\" TEXT);"); // 4: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME_PAGE_GOODS_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HomePageGoodsList entity) {
        stmt.clearBindings();

        // For a new entity, id is null and parameter 1 stays NULL after clearBindings, so SQLite
        // generates the key. A non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRid());
        stmt.bindLong(3, entity.getIid());

        // type and content are optional strings. Each one left null stays unbound, is stored as
        // NULL, and is read back as null by the isNull checks in readEntity.
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL, matching the nullable Long id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HomePageGoodsList readEntity(Cursor cursor, int offset) {
        HomePageGoodsList entity = new HomePageGoodsList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // rid
            cursor.getLong(offset + 2), // iid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HomePageGoodsList entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.getLong(offset + 1));
        entity.setIid(cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    /**
     * Copies the generated row id into the entity. For example, inserting with id null into a
     * table whose largest _id is 7 typically yields rowId 8. getId() then returns 8, and later
     * updates and deletes target that row.
     */
    @Override
    protected Long updateKeyAfterInsert(HomePageGoodsList entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HomePageGoodsList entity) {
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
