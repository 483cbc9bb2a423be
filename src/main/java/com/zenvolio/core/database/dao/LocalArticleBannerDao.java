/*
 * Maps LocalArticleBanner objects to rows of the LOCAL_ARTICLE_BANNER SQLite table through
 * greenDAO's AbstractDao, which calls these hooks when it inserts, loads, updates and deletes.
 * createTable and dropTable manage the schema. bindValues turns an entity into statement
 * parameters, and the two readEntity methods turn a cursor row back into an entity. The column
 * order in Properties, the CREATE TABLE text, bindValues and readEntity must agree: column n is
 * read at offset + n and bound as parameter n + 1. The key is a primitive long, so the caller
 * supplies the id rather than SQLite.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.LocalArticleBanner;

/**
 * DAO for table "LOCAL_ARTICLE_BANNER".
 */
public class LocalArticleBannerDao extends AbstractDao<LocalArticleBanner, Long> {

    public static final String TABLENAME = "LOCAL_ARTICLE_BANNER";

    /**
     * Properties of entity LocalArticleBanner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark _id as the primary key; a new column needs the next
         * ordinal and the same position in every method below.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Roleid = new Property(1, long.class, "roleid", false, "ROLEID");
        public final static Property Moduleid = new Property(2, long.class, "moduleid", false, "MODULEID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
    };


    public LocalArticleBannerDao(DaoConfig config) {
        super(config);
    }

    public LocalArticleBannerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so it does not
        // fail on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_ARTICLE_BANNER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"ROLEID\" INTEGER NOT NULL ," + // 1: roleid
                "\"MODULEID\" INTEGER NOT NULL ," + // 2: moduleid
                "\"CONTENT\" TEXT);"); // 3: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_ARTICLE_BANNER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalArticleBanner entity) {
        // The statement can be reused, so old parameters are cleared first; a null content then
        // leaves parameter 4 unbound and is stored as NULL, not as the previous entity's text.
        stmt.clearBindings();
        // The id is always bound from the entity, so SQLite never picks the key; a plain insert of
        // an id already in the table violates the primary key.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getRoleid());
        stmt.bindLong(3, entity.getModuleid());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No NULL check is made, since the schema declares _id NOT NULL.
        return cursor.getLong(offset + 0);
    }

    @Override
    public LocalArticleBanner readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's fields begin: with offset 0 content is
        // column 3, and with offset 5 in a joined query it is column 8.
        LocalArticleBanner entity = new LocalArticleBanner( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // roleid
            cursor.getLong(offset + 2), // moduleid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalArticleBanner entity, int offset) {
        // Overwrites every field of an existing instance, id included, so an object already held
        // elsewhere is refreshed from the row.
        entity.setId(cursor.getLong(offset + 0));
        entity.setRoleid(cursor.getLong(offset + 1));
        entity.setModuleid(cursor.getLong(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected Long updateKeyAfterInsert(LocalArticleBanner entity, long rowId) {
        // Writes SQLite's row id back into the entity; for an INTEGER PRIMARY KEY column the row
        // id is the _id value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalArticleBanner entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True tells AbstractDao the entity has setters, so the in-place readEntity and
        // updateKeyAfterInsert may change it.
        return true;
    }

}
