/*
 * Maps ArticleCommentNotify entities to rows of the ARTICLE_COMMENT_NOTIFY SQLite table for
 * greenDAO's AbstractDao, which drives the inherited insert, load, query and update calls through
 * the overrides here. The static createTable and dropTable build or remove the schema, and
 * createTable must have run before the DAO touches the table. Writes go from the entity through
 * bindValues into a prepared statement, and after an insert the base class hands the new rowid to
 * updateKeyAfterInsert. Reads go from a cursor through readKey and readEntity. All of them rely on
 * one shared column order: Property ordinal i is column i in the CREATE TABLE text, bind index i +
 * 1 and cursor position offset + i.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.ArticleCommentNotify;

/**
 * DAO for table "ARTICLE_COMMENT_NOTIFY".
 */
public class ArticleCommentNotifyDao extends AbstractDao<ArticleCommentNotify, Long> {

    public static final String TABLENAME = "ARTICLE_COMMENT_NOTIFY";

    /**
     * Properties of entity ArticleCommentNotify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a nullable Long so a new entity can be inserted without an id; because "_id"
         * is declared INTEGER PRIMARY KEY, SQLite then fills it with the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ToRid = new Property(1, long.class, "toRid", false, "TO_RID");
        /**
         * SQLite has no boolean type, so this is kept in an INTEGER column holding 1 or 0;
         * bindValues and readEntity do the conversion.
         */
        public final static Property IsRead = new Property(2, boolean.class, "isRead", false, "IS_READ");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property CommentId = new Property(4, long.class, "commentId", false, "COMMENT_ID");
        public final static Property CommentTime = new Property(5, long.class, "commentTime", false, "COMMENT_TIME");
        public final static Property SenderId = new Property(6, long.class, "senderId", false, "SENDER_ID");
        /**
         * From here on the properties are nullable Strings in TEXT columns without NOT NULL, so a
         * null field is stored as SQL NULL.
         */
        public final static Property SenderName = new Property(7, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SenderImg = new Property(8, String.class, "senderImg", false, "SENDER_IMG");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property KeyPoint = new Property(11, String.class, "keyPoint", false, "KEY_POINT");
        public final static Property NotifyDesc = new Property(12, String.class, "notifyDesc", false, "NOTIFY_DESC");
    };


    public ArticleCommentNotifyDao(DaoConfig config) {
        super(config);
    }

    public ArticleCommentNotifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order must match the Properties ordinals, since bindValues and readEntity
        // address columns by position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE_COMMENT_NOTIFY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TO_RID\" INTEGER NOT NULL ," + // 1: toRid
                "\"IS_READ\" INTEGER NOT NULL ," + // 2: isRead
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"COMMENT_ID\" INTEGER NOT NULL ," + // 4: commentId
                "\"COMMENT_TIME\" INTEGER NOT NULL ," + // 5: commentTime
                "\"SENDER_ID\" INTEGER NOT NULL ," + // 6: senderId
                "\"SENDER_NAME\" TEXT ," + // 7: senderName
                "\"SENDER_IMG\" TEXT ," + // 8: senderImg
                "\"TITLE\" TEXT ," + // 9: title
                "\"CONTENT\" TEXT ," + // 10: content
                "\"KEY_POINT\" TEXT ," + // 11: keyPoint
                "\"NOTIFY_DESC\" TEXT);"); // 12: notifyDesc
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE_COMMENT_NOTIFY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ArticleCommentNotify entity) {
        // The prepared statement is reused across entities, so old parameters are cleared first;
        // any nullable field skipped below is then bound as SQL NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which lets SQLite assign the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getToRid());
        stmt.bindLong(3, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getCommentId());
        stmt.bindLong(6, entity.getCommentTime());
        stmt.bindLong(7, entity.getSenderId());

        // Bind index is ordinal plus one: senderName has ordinal 7 and goes to parameter 8.
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(8, senderName);
        }

        String senderImg = entity.getSenderImg();
        if (senderImg != null) {
            stmt.bindString(9, senderImg);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }

        String keyPoint = entity.getKeyPoint();
        if (keyPoint != null) {
            stmt.bindString(12, keyPoint);
        }

        String notifyDesc = entity.getNotifyDesc();
        if (notifyDesc != null) {
            stmt.bindString(13, notifyDesc);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code works
        // when they do not begin at column 0; a NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ArticleCommentNotify readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity through the all-fields constructor, whose argument order must
        // follow the column order; with offset 3, for example, senderName is read from cursor
        // column 10.
        ArticleCommentNotify entity = new ArticleCommentNotify( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // toRid
            cursor.getShort(offset + 2) != 0, // isRead
            cursor.getInt(offset + 3), // type
            cursor.getLong(offset + 4), // commentId
            cursor.getLong(offset + 5), // commentTime
            cursor.getLong(offset + 6), // senderId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // senderName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // senderImg
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // content
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // keyPoint
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // notifyDesc
        );
        return entity;
    }

    /**
     * Refills an existing instance in place with the same mapping as the constructor variant,
     * overwriting every field including the id.
     */
    @Override
    public void readEntity(Cursor cursor, ArticleCommentNotify entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToRid(cursor.getLong(offset + 1));
        // Any nonzero stored value reads as true, so a stored 2 also gives true; only 0 gives
        // false.
        entity.setIsRead(cursor.getShort(offset + 2) != 0);
        entity.setType(cursor.getInt(offset + 3));
        entity.setCommentId(cursor.getLong(offset + 4));
        entity.setCommentTime(cursor.getLong(offset + 5));
        entity.setSenderId(cursor.getLong(offset + 6));
        // NULL TEXT columns come back as null fields, the reverse of bindValues skipping null
        // strings.
        entity.setSenderName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSenderImg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setKeyPoint(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNotifyDesc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }

    @Override
    protected Long updateKeyAfterInsert(ArticleCommentNotify entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity so later updates and deletes can find
        // its row; since "_id" is INTEGER PRIMARY KEY, the rowid and _id are the same value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ArticleCommentNotify entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returns true because every column has a setter on the entity, which updateKeyAfterInsert
        // and the in-place readEntity both use.
        return true;
    }

}
