/*
 * Persists LiveRoom entities in LIVE_ROOM, keyed by a text room number, so the key never comes
 * from SQLite's row id. bindValues writes thirteen fields to parameters 1 to 13. readKey and both
 * readEntity overloads read them from cursor columns offset to offset+12. getKey and
 * updateKeyAfterInsert both hand back roomNo as the key AbstractDao uses. Coordinates are stored
 * as REAL, the two flags as 1/0 integers, and the NOT NULL key column means a room number has to
 * be set before the entity is inserted.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.LiveRoom;

/**
 * DAO for table "LIVE_ROOM".
 */
public class LiveRoomDao extends AbstractDao<LiveRoom, String> {

    public static final String TABLENAME = "LIVE_ROOM";

    /**
     * Properties of entity LiveRoom.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a String, so the key column is an ordinary TEXT column made unique by PRIMARY
         * KEY, and the table keeps a separate hidden rowid.
         */
        public final static Property RoomNo = new Property(0, String.class, "roomNo", true, "ROOM_NO");
        public final static Property CoverPath = new Property(1, String.class, "coverPath", false, "COVER_PATH");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Uid = new Property(3, long.class, "uid", false, "UID");
        public final static Property Rid = new Property(4, long.class, "rid", false, "RID");
        public final static Property Iid = new Property(5, long.class, "iid", false, "IID");
        public final static Property CreateTime = new Property(6, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Location = new Property(7, String.class, "location", false, "LOCATION");
        public final static Property Longitude = new Property(8, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(9, double.class, "latitude", false, "LATITUDE");
        public final static Property VideoSize = new Property(10, String.class, "videoSize", false, "VIDEO_SIZE");
        public final static Property OfflineMode = new Property(11, boolean.class, "offlineMode", false, "OFFLINE_MODE");
        public final static Property RoomCreated = new Property(12, boolean.class, "roomCreated", false, "ROOM_CREATED");
    };


    public LiveRoomDao(DaoConfig config) {
        super(config);
    }

    public LiveRoomDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite lets a non-integer PRIMARY KEY hold NULL unless it is also declared NOT NULL.
        // With NOT NULL present, a null roomNo makes the insert fail with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"LIVE_ROOM\" (" + //
                "\"ROOM_NO\" TEXT PRIMARY KEY NOT NULL ," + // 0: roomNo
                "\"COVER_PATH\" TEXT ," + // 1: coverPath
                "\"TITLE\" TEXT ," + // 2: title
                "\"UID\" INTEGER NOT NULL ," + // 3: uid
                "\"RID\" INTEGER NOT NULL ," + // 4: rid
                "\"IID\" INTEGER NOT NULL ," + // 5: iid
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: createTime
                "\"LOCATION\" TEXT ," + // 7: location
                "\"LONGITUDE\" REAL NOT NULL ," + // 8: longitude
                "\"LATITUDE\" REAL NOT NULL ," + // 9: latitude
                "\"VIDEO_SIZE\" TEXT ," + // 10: videoSize
                "\"OFFLINE_MODE\" INTEGER NOT NULL ," + // 11: offlineMode
                "\"ROOM_CREATED\" INTEGER NOT NULL);"); // 12: roomCreated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIVE_ROOM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LiveRoom entity) {
        stmt.clearBindings();

        // A null roomNo is left unbound here and reaches the NOT NULL key column as NULL, so the
        // insert is rejected rather than stored without a key.
        String roomNo = entity.getRoomNo();
        if (roomNo != null) {
            stmt.bindString(1, roomNo);
        }

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(2, coverPath);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        // uid, rid, iid and createTime are primitive longs bound unconditionally into their NOT
        // NULL INTEGER columns at parameters 4 to 7.
        stmt.bindLong(4, entity.getUid());
        stmt.bindLong(5, entity.getRid());
        stmt.bindLong(6, entity.getIid());
        stmt.bindLong(7, entity.getCreateTime());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
        // bindDouble keeps full double precision, matching the REAL columns that readEntity reads
        // back with getDouble.
        stmt.bindDouble(9, entity.getLongitude());
        stmt.bindDouble(10, entity.getLatitude());

        String videoSize = entity.getVideoSize();
        if (videoSize != null) {
            stmt.bindString(11, videoSize);
        }
        // Both flags become 1 or 0: offlineMode false and roomCreated true bind 0 and 1.
        stmt.bindLong(12, entity.getOfflineMode() ? 1L: 0L);
        stmt.bindLong(13, entity.getRoomCreated() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null only when the cursor's key column is NULL; rows stored in LIVE_ROOM always
        // have a room number.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public LiveRoom readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal. With offset 0, uid is column 3, longitude
        // column 8, and the flags columns 11 and 12.
        LiveRoom entity = new LiveRoom( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // roomNo
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // coverPath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getLong(offset + 3), // uid
            cursor.getLong(offset + 4), // rid
            cursor.getLong(offset + 5), // iid
            cursor.getLong(offset + 6), // createTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // location
            cursor.getDouble(offset + 8), // longitude
            cursor.getDouble(offset + 9), // latitude
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // videoSize
            cursor.getShort(offset + 11) != 0, // offlineMode
            cursor.getShort(offset + 12) != 0 // roomCreated
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LiveRoom entity, int offset) {
        // Refills an existing instance with the same positions and null handling as the
        // constructor path, including the key itself, so the object ends up matching the row even
        // if its roomNo differed.
        entity.setRoomNo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCoverPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.getLong(offset + 3));
        entity.setRid(cursor.getLong(offset + 4));
        entity.setIid(cursor.getLong(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLongitude(cursor.getDouble(offset + 8));
        entity.setLatitude(cursor.getDouble(offset + 9));
        entity.setVideoSize(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getShort(...) != 0 turns the stored 1/0 back into a boolean: 1 gives true and 0 gives
        // false.
        entity.setOfflineMode(cursor.getShort(offset + 11) != 0);
        entity.setRoomCreated(cursor.getShort(offset + 12) != 0);
     }

    /**
     * The rowId SQLite reports is the hidden rowid, not the key, so it is ignored and the entity's
     * own roomNo is returned for AbstractDao to track the entity by.
     */
    @Override
    protected String updateKeyAfterInsert(LiveRoom entity, long rowId) {
        return entity.getRoomNo();
    }

    @Override
    public String getKey(LiveRoom entity) {
        if(entity != null) {
            return entity.getRoomNo();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
