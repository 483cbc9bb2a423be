/*
 * Sets up the whole greenDAO schema for this database. Static helpers create or drop every table
 * by delegating to each DAO's createTable or dropTable. OpenHelper ties table creation to
 * Android's SQLiteOpenHelper. A DaoMaster instance registers every DAO class so that it holds one
 * DaoConfig per table, and newSession hands that shared map to each DaoSession, which clones the
 * configs for its own use. A new DAO must be added to createAllTables, dropAllTables and the
 * constructor alike, or its table will be missing or DaoSession will fail to find its config.
 */
package com.zenvolio.core.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version. Raising it makes Android call onUpgrade
     * the next time an older database is opened, and for DevOpenHelper that means every stored row
     * is dropped.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The same ifNotExists flag goes to every DAO. With false, a table that already exists
        // makes execSQL throw, and the tables after it in this list are not created.
        ApplyFriendDao.createTable(db, ifNotExists);
        ArticleCommentNotifyDao.createTable(db, ifNotExists);
        BusinessMessageDao.createTable(db, ifNotExists);
        BusinessMessageConversationDao.createTable(db, ifNotExists);
        ClubForbiddenDao.createTable(db, ifNotExists);
        CommentCacheDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        FeedNotifyBeanDao.createTable(db, ifNotExists);
        GroupChatListItemDao.createTable(db, ifNotExists);
        HistoryAccountDao.createTable(db, ifNotExists);
        HistoryHomePageDao.createTable(db, ifNotExists);
        HomePageDao.createTable(db, ifNotExists);
        HomePageGoodsListDao.createTable(db, ifNotExists);
        HomeSortPageDao.createTable(db, ifNotExists);
        HotRecommendDao.createTable(db, ifNotExists);
        LiveRoomDao.createTable(db, ifNotExists);
        LiveUploadTaskDao.createTable(db, ifNotExists);
        LocalArticleDao.createTable(db, ifNotExists);
        LocalArticleBannerDao.createTable(db, ifNotExists);
        LocalAvatarDao.createTable(db, ifNotExists);
        LocalClubDao.createTable(db, ifNotExists);
        LocalClubMemberDao.createTable(db, ifNotExists);
        LocalCollectDao.createTable(db, ifNotExists);
        LocalFeedDao.createTable(db, ifNotExists);
        LocalGroupChatInfoDao.createTable(db, ifNotExists);
        LocalMessageObjDao.createTable(db, ifNotExists);
        LocalRoleProfileDao.createTable(db, ifNotExists);
        LocalUserRoleDao.createTable(db, ifNotExists);
        MessageConversationDao.createTable(db, ifNotExists);
        NoteDraftDao.createTable(db, ifNotExists);
        OutDoorHomePageDao.createTable(db, ifNotExists);
        PhoneContactDao.createTable(db, ifNotExists);
        RemarksDao.createTable(db, ifNotExists);
        RoleNewsCountDao.createTable(db, ifNotExists);
        ServerUrlLocalPathRelationshipDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a table that is absent is skipped instead of raising an error, so
        // dropping still works when an older database lacks some of these tables.
        ApplyFriendDao.dropTable(db, ifExists);
        ArticleCommentNotifyDao.dropTable(db, ifExists);
        BusinessMessageDao.dropTable(db, ifExists);
        BusinessMessageConversationDao.dropTable(db, ifExists);
        ClubForbiddenDao.dropTable(db, ifExists);
        CommentCacheDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        FeedNotifyBeanDao.dropTable(db, ifExists);
        GroupChatListItemDao.dropTable(db, ifExists);
        HistoryAccountDao.dropTable(db, ifExists);
        HistoryHomePageDao.dropTable(db, ifExists);
        HomePageDao.dropTable(db, ifExists);
        HomePageGoodsListDao.dropTable(db, ifExists);
        HomeSortPageDao.dropTable(db, ifExists);
        HotRecommendDao.dropTable(db, ifExists);
        LiveRoomDao.dropTable(db, ifExists);
        LiveUploadTaskDao.dropTable(db, ifExists);
        LocalArticleDao.dropTable(db, ifExists);
        LocalArticleBannerDao.dropTable(db, ifExists);
        LocalAvatarDao.dropTable(db, ifExists);
        LocalClubDao.dropTable(db, ifExists);
        LocalClubMemberDao.dropTable(db, ifExists);
        LocalCollectDao.dropTable(db, ifExists);
        LocalFeedDao.dropTable(db, ifExists);
        LocalGroupChatInfoDao.dropTable(db, ifExists);
        LocalMessageObjDao.dropTable(db, ifExists);
        LocalRoleProfileDao.dropTable(db, ifExists);
        LocalUserRoleDao.dropTable(db, ifExists);
        MessageConversationDao.dropTable(db, ifExists);
        NoteDraftDao.dropTable(db, ifExists);
        OutDoorHomePageDao.dropTable(db, ifExists);
        PhoneContactDao.dropTable(db, ifExists);
        RemarksDao.dropTable(db, ifExists);
        RoleNewsCountDao.dropTable(db, ifExists);
        ServerUrlLocalPathRelationshipDao.dropTable(db, ifExists);
    }

    /**
     * Stays abstract because it does not implement SQLiteOpenHelper's onUpgrade; each subclass
     * decides how an older database is migrated, as DevOpenHelper does.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Every helper opens the database at SCHEMA_VERSION, so a subclass cannot pick a
            // different version.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls onCreate only for a database that has no version yet, which
            // is why tables are created without IF NOT EXISTS.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops the tables before onCreate recreates them empty, so every row is lost
            // regardless of oldVersion and newVersion.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // super keeps the database and version. Each registerDaoClass call adds a DaoConfig for
        // that DAO class to daoConfigMap, and DaoSession later looks up and clones these entries;
        // a DAO left out here makes that lookup return null.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ApplyFriendDao.class);
        registerDaoClass(ArticleCommentNotifyDao.class);
        registerDaoClass(BusinessMessageDao.class);
        registerDaoClass(BusinessMessageConversationDao.class);
        registerDaoClass(ClubForbiddenDao.class);
        registerDaoClass(CommentCacheDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(FeedNotifyBeanDao.class);
        registerDaoClass(GroupChatListItemDao.class);
        registerDaoClass(HistoryAccountDao.class);
        registerDaoClass(HistoryHomePageDao.class);
        registerDaoClass(HomePageDao.class);
        registerDaoClass(HomePageGoodsListDao.class);
        registerDaoClass(HomeSortPageDao.class);
        registerDaoClass(HotRecommendDao.class);
        registerDaoClass(LiveRoomDao.class);
        registerDaoClass(LiveUploadTaskDao.class);
        registerDaoClass(LocalArticleDao.class);
        registerDaoClass(LocalArticleBannerDao.class);
        registerDaoClass(LocalAvatarDao.class);
        registerDaoClass(LocalClubDao.class);
        registerDaoClass(LocalClubMemberDao.class);
        registerDaoClass(LocalCollectDao.class);
        registerDaoClass(LocalFeedDao.class);
        registerDaoClass(LocalGroupChatInfoDao.class);
        registerDaoClass(LocalMessageObjDao.class);
        registerDaoClass(LocalRoleProfileDao.class);
        registerDaoClass(LocalUserRoleDao.class);
        registerDaoClass(MessageConversationDao.class);
        registerDaoClass(NoteDraftDao.class);
        registerDaoClass(OutDoorHomePageDao.class);
        registerDaoClass(PhoneContactDao.class);
        registerDaoClass(RemarksDao.class);
        registerDaoClass(RoleNewsCountDao.class);
        registerDaoClass(ServerUrlLocalPathRelationshipDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice in one
        // session returns the same object until the session's clear() runs.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // The caller picks the identity scope type, for example IdentityScopeType.None so that
        // every load builds a new object.
        return new DaoSession(db, type, daoConfigMap);
    }

}
