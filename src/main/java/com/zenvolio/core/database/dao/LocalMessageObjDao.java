/*
 * Maps LocalMessageObj objects to the 42-column LOCAL_MESSAGE_OBJ SQLite table through the
 * greenDAO AbstractDao base class, which prepares statements and cursors and calls into these
 * methods. createTable and dropTable run hand-written SQL. bindValues copies an entity's fields
 * into statement parameters, and the two readEntity methods copy a cursor row back into a new or
 * existing entity. updateKeyAfterInsert puts the SQLite row id into autoID once an insert
 * succeeds. Each column has one fixed position: Properties ordinal n is cursor column offset + n
 * and statement parameter n + 1. The schema, bindValues and both readEntity methods must all keep
 * that order.
 */
package com.zenvolio.core.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.LocalMessageObj;

/**
 * DAO for table "LOCAL_MESSAGE_OBJ".
 */
public class LocalMessageObjDao extends AbstractDao<LocalMessageObj, Long> {

    /**
     * Must match the name written literally in the SQL of createTable and dropTable; renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "LOCAL_MESSAGE_OBJ";

    /**
     * Properties of entity LocalMessageObj.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * AutoID is the entity key. AUTO_ID is INTEGER PRIMARY KEY, so it is SQLite's row id and
         * is filled in on insert when left NULL. Boxed types such as Long, Integer and Boolean
         * mark nullable columns. Primitive types mark NOT NULL columns, which bindValues binds
         * without a null check and readEntity reads without isNull.
         */
        public final static Property AutoID = new Property(0, Long.class, "autoID", true, "AUTO_ID");
        /**
         * Unlike the MY_ROLE_ID column in the group chat and role profile tables, this one is a
         * boxed Long and may be NULL.
         */
        public final static Property MyRoleId = new Property(1, Long.class, "myRoleId", false, "MY_ROLE_ID");
        /**
         * Despite its name, Id is not the key, since its primaryKey flag is false. It is an
         * ordinary NOT NULL column, and the schema puts no uniqueness rule on it, so several rows
         * can share one id value.
         */
        public final static Property Id = new Property(2, long.class, "id", false, "ID");
        public final static Property Date = new Property(3, long.class, "date", false, "DATE");
        public final static Property Scope = new Property(4, int.class, "scope", false, "SCOPE");
        public final static Property Cid = new Property(5, String.class, "cid", false, "CID");
        public final static Property TempID = new Property(6, long.class, "tempID", false, "TEMP_ID");
        public final static Property Uid = new Property(7, long.class, "uid", false, "UID");
        public final static Property RoleID = new Property(8, long.class, "roleID", false, "ROLE_ID");
        public final static Property InterestID = new Property(9, long.class, "interestID", false, "INTEREST_ID");
        public final static Property InterestName = new Property(10, String.class, "interestName", false, "INTEREST_NAME");
        public final static Property Nick_name = new Property(11, String.class, "nick_name", false, "NICK_NAME");
        public final static Property Avatar = new Property(12, String.class, "avatar", false, "AVATAR");
        public final static Property Label = new Property(13, String.class, "label", false, "LABEL");
        public final static Property Type = new Property(14, int.class, "type", false, "TYPE");
        public final static Property Text = new Property(15, String.class, "text", false, "TEXT");
        public final static Property Time = new Property(16, long.class, "time", false, "TIME");
        public final static Property ImageUrl = new Property(17, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property VideoImageUrl = new Property(18, String.class, "videoImageUrl", false, "VIDEO_IMAGE_URL");
        /**
         * VideoLength, VoiceLength, UserLevel and UserGender are boxed Integer values kept in
         * nullable INTEGER columns, so a message can omit them.
         */
        public final static Property VideoLength = new Property(19, Integer.class, "videoLength", false, "VIDEO_LENGTH");
        public final static Property VideoUrl = new Property(20, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property VoiceUrl = new Property(21, String.class, "voiceUrl", false, "VOICE_URL");
        public final static Property VoiceLength = new Property(22, Integer.class, "voiceLength", false, "VOICE_LENGTH");
        public final static Property Rid = new Property(23, Long.class, "rid", false, "RID");
        public final static Property UserNickname = new Property(24, String.class, "userNickname", false, "USER_NICKNAME");
        public final static Property UserLevel = new Property(25, Integer.class, "userLevel", false, "USER_LEVEL");
        public final static Property UserGender = new Property(26, Integer.class, "userGender", false, "USER_GENDER");
        public final static Property UserAvatar = new Property(27, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property UserLabel = new Property(28, String.class, "userLabel", false, "USER_LABEL");
        public final static Property UnknownTypeBody = new Property(29, String.class, "unknownTypeBody", false, "UNKNOWN_TYPE_BODY");
        /**
         * Each of these three Boolean flags is stored as INTEGER 1 or 0, or as NULL when the
         * Boolean is null. IsUnRead, at ordinal 33, is a primitive boolean in a NOT NULL column,
         * so it holds 1 or 0 only.
         */
        public final static Property IsShowSendTime = new Property(30, Boolean.class, "isShowSendTime", false, "IS_SHOW_SEND_TIME");
        public final static Property IsShowFailureIcon = new Property(31, Boolean.class, "isShowFailureIcon", false, "IS_SHOW_FAILURE_ICON");
        public final static Property IsSendingSuccess = new Property(32, Boolean.class, "isSendingSuccess", false, "IS_SENDING_SUCCESS");
        public final static Property IsUnRead = new Property(33, boolean.class, "isUnRead", false, "IS_UN_READ");
        public final static Property Feed = new Property(34, String.class, "feed", false, "FEED");
        public final static Property ArticleString = new Property(35, String.class, "articleString", false, "ARTICLE_STRING");
        public final static Property OperateCardString = new Property(36, String.class, "operateCardString", false, "OPERATE_CARD_STRING");
        public final static Property CardString = new Property(37, String.class, "cardString", false, "CARD_STRING");
        public final static Property Emoticon = new Property(38, String.class, "emoticon", false, "EMOTICON");
        public final static Property Address = new Property(39, String.class, "address", false, "ADDRESS");
        /**
         * Latitude and longitude are primitive doubles in REAL NOT NULL columns, so every row
         * stores a number for both, even when the message has no location.
         */
        public final static Property Latitude = new Property(40, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(41, double.class, "longitude", false, "LONGITUDE");
    };


    public LocalMessageObjDao(DaoConfig config) {
        super(config);
    }

    public LocalMessageObjDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "LOCAL_MESSAGE_OBJ"
        // (...), which leaves an existing table untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // To add or move a column, change its position here, in Properties, in bindValues and in
        // both readEntity methods together. A shift in only one place silently reads and writes
        // the wrong fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_MESSAGE_OBJ\" (" + //
                "\"AUTO_ID\" INTEGER PRIMARY KEY ," + // 0: autoID
                "\"MY_ROLE_ID\" INTEGER ," + // 1: myRoleId
                "\"ID\" INTEGER NOT NULL ," + // 2: id
                "\"DATE\" INTEGER NOT NULL ," + // 3: date
                "\"SCOPE\" INTEGER NOT NULL ," + // 4: scope
                "\"CID\" TEXT ," + // 5: cid
                "\"TEMP_ID\" INTEGER NOT NULL ," + // 6: tempID
                "\"UID\" INTEGER NOT NULL ," + // 7: uid
                "\"ROLE_ID\" INTEGER NOT NULL ," + // 8: roleID
                "\"INTEREST_ID\" INTEGER NOT NULL ," + // 9: interestID
                "\"INTEREST_NAME\" TEXT ," + // 10: interestName
                "\"NICK_NAME\" TEXT ," + // 11: nick_name
                "\"AVATAR\" TEXT ," + // 12: avatar
                "\"LABEL\" TEXT ," + // 13: label
                "\"TYPE\" INTEGER NOT NULL ," + // 14: type
                "\"TEXT\" TEXT ," + // 15: text
                "\"TIME\" INTEGER NOT NULL ," + // 16: time
                "\"IMAGE_URL\" TEXT ," + // 17: imageUrl
                "\"VIDEO_IMAGE_URL\" TEXT ," + // 18: videoImageUrl
                "\"VIDEO_LENGTH\" INTEGER ," + // 19: videoLength
                "\"VIDEO_URL\" TEXT ," + // 20: videoUrl
                "\"VOICE_URL\" TEXT ," + // 21: voiceUrl
                "\"VOICE_LENGTH\" INTEGER ," + // 22: voiceLength
                "\"RID\" INTEGER ," + // 23: rid
                "\"USER_NICKNAME\" TEXT ," + // 24: userNickname
                "\"USER_LEVEL\" INTEGER ," + // 25: userLevel
                "\"USER_GENDER\" INTEGER ," + // 26: userGender
                "\"USER_AVATAR\" TEXT ," + // 27: userAvatar
                "\"USER_LABEL\" TEXT ," + // 28: userLabel
                "\"UNKNOWN_TYPE_BODY\" TEXT ," + // 29: unknownTypeBody
                "\"IS_SHOW_SEND_TIME\" INTEGER ," + // 30: isShowSendTime
                "\"IS_SHOW_FAILURE_ICON\" INTEGER ," + // 31: isShowFailureIcon
                "\"IS_SENDING_SUCCESS\" INTEGER ," + // 32: isSendingSuccess
                "\"IS_UN_READ\" INTEGER NOT NULL ," + // 33: isUnRead
                "\"FEED\" TEXT ," + // 34: feed
                "\"ARTICLE_STRING\" TEXT ," + // 35: articleString
                "\"OPERATE_CARD_STRING\" TEXT ," + // 36: operateCardString
                "\"CARD_STRING\" TEXT ," + // 37: cardString
                "\"EMOTICON\" TEXT ," + // 38: emoticon
                "\"ADDRESS\" TEXT ," + // 39: address
                "\"LATITUDE\" REAL NOT NULL ," + // 40: latitude
                "\"LONGITUDE\" REAL NOT NULL);"); // 41: longitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_MESSAGE_OBJ\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalMessageObj entity) {
        // The statement is reused across inserts. Clearing first turns every skipped null field
        // below into NULL instead of the value left over from the previous entity.
        stmt.clearBindings();

        Long autoID = entity.getAutoID();
        if (autoID != null) {
            // A null autoID leaves parameter 1 unbound, so SQLite assigns a new row id, which
            // updateKeyAfterInsert then copies back.
            stmt.bindLong(1, autoID);
        }

        Long myRoleId = entity.getMyRoleId();
        if (myRoleId != null) {
            stmt.bindLong(2, myRoleId);
        }
        // id, date and scope are primitives and are bound without a null check, filling the NOT
        // NULL columns at parameters 3 to 5. scope is an int and is widened to long for bindLong.
        stmt.bindLong(3, entity.getId());
        stmt.bindLong(4, entity.getDate());
        stmt.bindLong(5, entity.getScope());

        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(6, cid);
        }
        // tempID, uid, roleID and interestID fill parameters 7 to 10, which are ordinals 6 to 9
        // and are all NOT NULL.
        stmt.bindLong(7, entity.getTempID());
        stmt.bindLong(8, entity.getUid());
        stmt.bindLong(9, entity.getRoleID());
        stmt.bindLong(10, entity.getInterestID());

        String interestName = entity.getInterestName();
        if (interestName != null) {
            stmt.bindString(11, interestName);
        }

        String nick_name = entity.getNick_name();
        if (nick_name != null) {
            stmt.bindString(12, nick_name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(13, avatar);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(14, label);
        }
        // type is an int bound as a long at parameter 15, which is ordinal 14 in Properties.
        stmt.bindLong(15, entity.getType());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(16, text);
        }
        stmt.bindLong(17, entity.getTime());

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(18, imageUrl);
        }

        String videoImageUrl = entity.getVideoImageUrl();
        if (videoImageUrl != null) {
            stmt.bindString(19, videoImageUrl);
        }

        Integer videoLength = entity.getVideoLength();
        if (videoLength != null) {
            // The Integer is unboxed and widened to long for bindLong. A null value leaves
            // parameter 20 NULL, and readEntity returns null for it.
            stmt.bindLong(20, videoLength);
        }

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(21, videoUrl);
        }

        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            stmt.bindString(22, voiceUrl);
        }

        Integer voiceLength = entity.getVoiceLength();
        if (voiceLength != null) {
            stmt.bindLong(23, voiceLength);
        }

        Long rid = entity.getRid();
        if (rid != null) {
            stmt.bindLong(24, rid);
        }

        String userNickname = entity.getUserNickname();
        if (userNickname != null) {
            stmt.bindString(25, userNickname);
        }

        Integer userLevel = entity.getUserLevel();
        if (userLevel != null) {
            stmt.bindLong(26, userLevel);
        }

        Integer userGender = entity.getUserGender();
        if (userGender != null) {
            stmt.bindLong(27, userGender);
        }

        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(28, userAvatar);
        }

        String userLabel = entity.getUserLabel();
        if (userLabel != null) {
            stmt.bindString(29, userLabel);
        }

        String unknownTypeBody = entity.getUnknownTypeBody();
        if (unknownTypeBody != null) {
            stmt.bindString(30, unknownTypeBody);
        }

        Boolean isShowSendTime = entity.getIsShowSendTime();
        if (isShowSendTime != null) {
            // true is stored as 1 and false as 0. A null Boolean leaves the parameter unbound, so
            // the column is NULL, and readEntity maps that back to null rather than false.
            stmt.bindLong(31, isShowSendTime ? 1L: 0L);
        }

        Boolean isShowFailureIcon = entity.getIsShowFailureIcon();
        if (isShowFailureIcon != null) {
            stmt.bindLong(32, isShowFailureIcon ? 1L: 0L);
        }

        Boolean isSendingSuccess = entity.getIsSendingSuccess();
        if (isSendingSuccess != null) {
            stmt.bindLong(33, isSendingSuccess ? 1L: 0L);
        }
        // isUnRead is a primitive boolean and is bound on every call, matching its NOT NULL
        // column.
        stmt.bindLong(34, entity.getIsUnRead() ? 1L: 0L);

        String feed = entity.getFeed();
        if (feed != null) {
            stmt.bindString(35, feed);
        }

        String articleString = entity.getArticleString();
        if (articleString != null) {
            stmt.bindString(36, articleString);
        }

        String operateCardString = entity.getOperateCardString();
        if (operateCardString != null) {
            stmt.bindString(37, operateCardString);
        }

        String cardString = entity.getCardString();
        if (cardString != null) {
            stmt.bindString(38, cardString);
        }

        String emoticon = entity.getEmoticon();
        if (emoticon != null) {
            stmt.bindString(39, emoticon);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(40, address);
        }
        // bindDouble fills the REAL columns at parameters 41 and 42, which are ordinals 40 and 41.
        stmt.bindDouble(41, entity.getLatitude());
        stmt.bindDouble(42, entity.getLongitude());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the AUTO_ID value from the first column of this entity, not the ID column,
        // because AutoID is the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocalMessageObj readEntity(Cursor cursor, int offset) {
        // Arguments are passed to the LocalMessageObj constructor in ordinal order. For example,
        // with offset 0, text is read from cursor column 15, while bindValues wrote it to
        // parameter 16.
        LocalMessageObj entity = new LocalMessageObj( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // autoID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // myRoleId
            cursor.getLong(offset + 2), // id
            cursor.getLong(offset + 3), // date
            cursor.getInt(offset + 4), // scope
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cid
            cursor.getLong(offset + 6), // tempID
            cursor.getLong(offset + 7), // uid
            cursor.getLong(offset + 8), // roleID
            cursor.getLong(offset + 9), // interestID
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // interestName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // nick_name
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // avatar
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // label
            cursor.getInt(offset + 14), // type
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // text
            cursor.getLong(offset + 16), // time
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // imageUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // videoImageUrl
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // videoLength
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // videoUrl
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // voiceUrl
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // voiceLength
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // rid
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // userNickname
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // userLevel
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // userGender
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // userAvatar
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // userLabel
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // unknownTypeBody
            cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // isShowSendTime
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // isShowFailureIcon
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0, // isSendingSuccess
            cursor.getShort(offset + 33) != 0, // isUnRead
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // feed
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // articleString
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // operateCardString
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // cardString
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // emoticon
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // address
            cursor.getDouble(offset + 40), // latitude
            cursor.getDouble(offset + 41) // longitude
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalMessageObj entity, int offset) {
        // Overwrites every field of an entity the caller already holds, using the same column
        // mapping as the constructor form above, so that object matches the stored row afterwards.
        entity.setAutoID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMyRoleId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setId(cursor.getLong(offset + 2));
        entity.setDate(cursor.getLong(offset + 3));
        entity.setScope(cursor.getInt(offset + 4));
        entity.setCid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTempID(cursor.getLong(offset + 6));
        entity.setUid(cursor.getLong(offset + 7));
        entity.setRoleID(cursor.getLong(offset + 8));
        entity.setInterestID(cursor.getLong(offset + 9));
        entity.setInterestName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNick_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAvatar(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLabel(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setType(cursor.getInt(offset + 14));
        entity.setText(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTime(cursor.getLong(offset + 16));
        entity.setImageUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVideoImageUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVideoLength(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setVideoUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setVoiceUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setVoiceLength(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setRid(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setUserNickname(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setUserLevel(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setUserGender(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setUserAvatar(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setUserLabel(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setUnknownTypeBody(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean. Any non-zero value reads
        // as true.
        entity.setIsShowSendTime(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setIsShowFailureIcon(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setIsSendingSuccess(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        entity.setIsUnRead(cursor.getShort(offset + 33) != 0);
        entity.setFeed(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setArticleString(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setOperateCardString(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setCardString(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setEmoticon(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setAddress(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setLatitude(cursor.getDouble(offset + 40));
        entity.setLongitude(cursor.getDouble(offset + 41));
     }

    @Override
    protected Long updateKeyAfterInsert(LocalMessageObj entity, long rowId) {
        // Stores the SQLite row id in autoID, not in id, since autoID is the key that later
        // updates and deletes use.
        entity.setAutoID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalMessageObj entity) {
        if(entity != null) {
            // Returns null for a null entity, and also for one whose autoID has not been set yet.
            return entity.getAutoID();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
