/*
 * Holds one DAO per entity table for a single unit of work. Its constructor takes the DaoConfig
 * map built by DaoMaster, clones each config so this session gets an identity scope of the
 * requested type, builds each DAO on its clone, and registers each DAO under its entity class so
 * AbstractDaoSession's generic entity methods can route to it. The getters return the same DAO
 * instances for the life of the session, and clear() empties the cached entities of every table at
 * once. Sessions share the SQLiteDatabase but not their cached entities, so two sessions can hold
 * different objects for the same row.
 */
package com.zenvolio.core.database.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.zenvolio.core.database.bean.ApplyFriend;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.database.bean.BusinessMessage;
import com.zenvolio.core.database.bean.BusinessMessageConversation;
import com.zenvolio.core.database.bean.ClubForbidden;
import com.zenvolio.core.database.bean.CommentCache;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.FeedNotifyBean;
import com.zenvolio.core.database.bean.GroupChatListItem;
import com.zenvolio.core.database.bean.HistoryAccount;
import com.zenvolio.core.database.bean.HistoryHomePage;
import com.zenvolio.core.database.bean.HomePage;
import com.zenvolio.core.database.bean.HomePageGoodsList;
import com.zenvolio.core.database.bean.HomeSortPage;
import com.zenvolio.core.database.bean.HotRecommend;
import com.zenvolio.core.database.bean.LiveRoom;
import com.zenvolio.core.database.bean.LiveUploadTask;
import com.zenvolio.core.database.bean.LocalArticle;
import com.zenvolio.core.database.bean.LocalArticleBanner;
import com.zenvolio.core.database.bean.LocalAvatar;
import com.zenvolio.core.database.bean.LocalClub;
import com.zenvolio.core.database.bean.LocalClubMember;
import com.zenvolio.core.database.bean.LocalCollect;
import com.zenvolio.core.database.bean.LocalFeed;
import com.zenvolio.core.database.bean.LocalGroupChatInfo;
import com.zenvolio.core.database.bean.LocalMessageObj;
import com.zenvolio.core.database.bean.LocalRoleProfile;
import com.zenvolio.core.database.bean.LocalUserRole;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.bean.NoteDraft;
import com.zenvolio.core.database.bean.OutDoorHomePage;
import com.zenvolio.core.database.bean.PhoneContact;
import com.zenvolio.core.database.bean.Remarks;
import com.zenvolio.core.database.bean.RoleNewsCount;
import com.zenvolio.core.database.bean.ServerUrlLocalPathRelationship;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Configs owned by this session only; they are kept as fields so that clear() can reach each
     * identity scope after construction.
     */
    private final DaoConfig applyFriendDaoConfig;
    private final DaoConfig articleCommentNotifyDaoConfig;
    private final DaoConfig businessMessageDaoConfig;
    private final DaoConfig businessMessageConversationDaoConfig;
    private final DaoConfig clubForbiddenDaoConfig;
    private final DaoConfig commentCacheDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig feedNotifyBeanDaoConfig;
    private final DaoConfig groupChatListItemDaoConfig;
    private final DaoConfig historyAccountDaoConfig;
    private final DaoConfig historyHomePageDaoConfig;
    private final DaoConfig homePageDaoConfig;
    private final DaoConfig homePageGoodsListDaoConfig;
    private final DaoConfig homeSortPageDaoConfig;
    private final DaoConfig hotRecommendDaoConfig;
    private final DaoConfig liveRoomDaoConfig;
    private final DaoConfig liveUploadTaskDaoConfig;
    private final DaoConfig localArticleDaoConfig;
    private final DaoConfig localArticleBannerDaoConfig;
    private final DaoConfig localAvatarDaoConfig;
    private final DaoConfig localClubDaoConfig;
    private final DaoConfig localClubMemberDaoConfig;
    private final DaoConfig localCollectDaoConfig;
    private final DaoConfig localFeedDaoConfig;
    private final DaoConfig localGroupChatInfoDaoConfig;
    private final DaoConfig localMessageObjDaoConfig;
    private final DaoConfig localRoleProfileDaoConfig;
    private final DaoConfig localUserRoleDaoConfig;
    private final DaoConfig messageConversationDaoConfig;
    private final DaoConfig noteDraftDaoConfig;
    private final DaoConfig outDoorHomePageDaoConfig;
    private final DaoConfig phoneContactDaoConfig;
    private final DaoConfig remarksDaoConfig;
    private final DaoConfig roleNewsCountDaoConfig;
    private final DaoConfig serverUrlLocalPathRelationshipDaoConfig;

    /**
     * Each DAO is built once in the constructor and returned by its getter; the fields are final,
     * so a session never swaps a DAO.
     */
    private final ApplyFriendDao applyFriendDao;
    private final ArticleCommentNotifyDao articleCommentNotifyDao;
    private final BusinessMessageDao businessMessageDao;
    private final BusinessMessageConversationDao businessMessageConversationDao;
    private final ClubForbiddenDao clubForbiddenDao;
    private final CommentCacheDao commentCacheDao;
    private final ContactDao contactDao;
    private final FeedNotifyBeanDao feedNotifyBeanDao;
    private final GroupChatListItemDao groupChatListItemDao;
    private final HistoryAccountDao historyAccountDao;
    private final HistoryHomePageDao historyHomePageDao;
    private final HomePageDao homePageDao;
    private final HomePageGoodsListDao homePageGoodsListDao;
    private final HomeSortPageDao homeSortPageDao;
    private final HotRecommendDao hotRecommendDao;
    private final LiveRoomDao liveRoomDao;
    private final LiveUploadTaskDao liveUploadTaskDao;
    private final LocalArticleDao localArticleDao;
    private final LocalArticleBannerDao localArticleBannerDao;
    private final LocalAvatarDao localAvatarDao;
    private final LocalClubDao localClubDao;
    private final LocalClubMemberDao localClubMemberDao;
    private final LocalCollectDao localCollectDao;
    private final LocalFeedDao localFeedDao;
    private final LocalGroupChatInfoDao localGroupChatInfoDao;
    private final LocalMessageObjDao localMessageObjDao;
    private final LocalRoleProfileDao localRoleProfileDao;
    private final LocalUserRoleDao localUserRoleDao;
    private final MessageConversationDao messageConversationDao;
    private final NoteDraftDao noteDraftDao;
    private final OutDoorHomePageDao outDoorHomePageDao;
    private final PhoneContactDao phoneContactDao;
    private final RemarksDao remarksDao;
    private final RoleNewsCountDao roleNewsCountDao;
    private final ServerUrlLocalPathRelationshipDao serverUrlLocalPathRelationshipDao;

    /**
     * Called from DaoMaster.newSession with the master's database and config map; the one type
     * given applies to the identity scope of every table in this session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The database passed to super is the one AbstractDaoSession uses for its generic
        // operations and transactions.
        super(db);

        // Cloning leaves the master's config untouched, and initIdentityScope then attaches a
        // scope to the clone only, so entities cached here are not visible to other sessions. If
        // ApplyFriendDao had not been registered in DaoMaster, get would return null and this line
        // would throw a NullPointerException.
        applyFriendDaoConfig = daoConfigMap.get(ApplyFriendDao.class).clone();
        // The scope is set before the DAO is built because the DAO takes its identity scope from
        // this config. With IdentityScopeType.None no scope is attached.
        applyFriendDaoConfig.initIdentityScope(type);

        articleCommentNotifyDaoConfig = daoConfigMap.get(ArticleCommentNotifyDao.class).clone();
        articleCommentNotifyDaoConfig.initIdentityScope(type);

        businessMessageDaoConfig = daoConfigMap.get(BusinessMessageDao.class).clone();
        businessMessageDaoConfig.initIdentityScope(type);

        businessMessageConversationDaoConfig = daoConfigMap.get(BusinessMessageConversationDao.class).clone();
        businessMessageConversationDaoConfig.initIdentityScope(type);

        clubForbiddenDaoConfig = daoConfigMap.get(ClubForbiddenDao.class).clone();
        clubForbiddenDaoConfig.initIdentityScope(type);

        // CommentCache keys can be null before insert; greenDAO files an entity in the scope under
        // its key once the insert has filled in the id.
        commentCacheDaoConfig = daoConfigMap.get(CommentCacheDao.class).clone();
        commentCacheDaoConfig.initIdentityScope(type);

        // Contact keys come from the entity itself, so its scope entries are keyed by the id the
        // caller set before the insert.
        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        feedNotifyBeanDaoConfig = daoConfigMap.get(FeedNotifyBeanDao.class).clone();
        feedNotifyBeanDaoConfig.initIdentityScope(type);

        groupChatListItemDaoConfig = daoConfigMap.get(GroupChatListItemDao.class).clone();
        groupChatListItemDaoConfig.initIdentityScope(type);

        historyAccountDaoConfig = daoConfigMap.get(HistoryAccountDao.class).clone();
        historyAccountDaoConfig.initIdentityScope(type);

        historyHomePageDaoConfig = daoConfigMap.get(HistoryHomePageDao.class).clone();
        historyHomePageDaoConfig.initIdentityScope(type);

        homePageDaoConfig = daoConfigMap.get(HomePageDao.class).clone();
        homePageDaoConfig.initIdentityScope(type);

        homePageGoodsListDaoConfig = daoConfigMap.get(HomePageGoodsListDao.class).clone();
        homePageGoodsListDaoConfig.initIdentityScope(type);

        homeSortPageDaoConfig = daoConfigMap.get(HomeSortPageDao.class).clone();
        homeSortPageDaoConfig.initIdentityScope(type);

        hotRecommendDaoConfig = daoConfigMap.get(HotRecommendDao.class).clone();
        hotRecommendDaoConfig.initIdentityScope(type);

        liveRoomDaoConfig = daoConfigMap.get(LiveRoomDao.class).clone();
        liveRoomDaoConfig.initIdentityScope(type);

        liveUploadTaskDaoConfig = daoConfigMap.get(LiveUploadTaskDao.class).clone();
        liveUploadTaskDaoConfig.initIdentityScope(type);

        localArticleDaoConfig = daoConfigMap.get(LocalArticleDao.class).clone();
        localArticleDaoConfig.initIdentityScope(type);

        localArticleBannerDaoConfig = daoConfigMap.get(LocalArticleBannerDao.class).clone();
        localArticleBannerDaoConfig.initIdentityScope(type);

        localAvatarDaoConfig = daoConfigMap.get(LocalAvatarDao.class).clone();
        localAvatarDaoConfig.initIdentityScope(type);

        localClubDaoConfig = daoConfigMap.get(LocalClubDao.class).clone();
        localClubDaoConfig.initIdentityScope(type);

        localClubMemberDaoConfig = daoConfigMap.get(LocalClubMemberDao.class).clone();
        localClubMemberDaoConfig.initIdentityScope(type);

        localCollectDaoConfig = daoConfigMap.get(LocalCollectDao.class).clone();
        localCollectDaoConfig.initIdentityScope(type);

        localFeedDaoConfig = daoConfigMap.get(LocalFeedDao.class).clone();
        localFeedDaoConfig.initIdentityScope(type);

        localGroupChatInfoDaoConfig = daoConfigMap.get(LocalGroupChatInfoDao.class).clone();
        localGroupChatInfoDaoConfig.initIdentityScope(type);

        localMessageObjDaoConfig = daoConfigMap.get(LocalMessageObjDao.class).clone();
        localMessageObjDaoConfig.initIdentityScope(type);

        localRoleProfileDaoConfig = daoConfigMap.get(LocalRoleProfileDao.class).clone();
        localRoleProfileDaoConfig.initIdentityScope(type);

        localUserRoleDaoConfig = daoConfigMap.get(LocalUserRoleDao.class).clone();
        localUserRoleDaoConfig.initIdentityScope(type);

        messageConversationDaoConfig = daoConfigMap.get(MessageConversationDao.class).clone();
        messageConversationDaoConfig.initIdentityScope(type);

        noteDraftDaoConfig = daoConfigMap.get(NoteDraftDao.class).clone();
        noteDraftDaoConfig.initIdentityScope(type);

        outDoorHomePageDaoConfig = daoConfigMap.get(OutDoorHomePageDao.class).clone();
        outDoorHomePageDaoConfig.initIdentityScope(type);

        phoneContactDaoConfig = daoConfigMap.get(PhoneContactDao.class).clone();
        phoneContactDaoConfig.initIdentityScope(type);

        remarksDaoConfig = daoConfigMap.get(RemarksDao.class).clone();
        remarksDaoConfig.initIdentityScope(type);

        roleNewsCountDaoConfig = daoConfigMap.get(RoleNewsCountDao.class).clone();
        roleNewsCountDaoConfig.initIdentityScope(type);

        serverUrlLocalPathRelationshipDaoConfig = daoConfigMap.get(ServerUrlLocalPathRelationshipDao.class).clone();
        serverUrlLocalPathRelationshipDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope. Passing this gives each DAO a
        // reference back to the session that owns it.
        applyFriendDao = new ApplyFriendDao(applyFriendDaoConfig, this);
        articleCommentNotifyDao = new ArticleCommentNotifyDao(articleCommentNotifyDaoConfig, this);
        businessMessageDao = new BusinessMessageDao(businessMessageDaoConfig, this);
        businessMessageConversationDao = new BusinessMessageConversationDao(businessMessageConversationDaoConfig, this);
        clubForbiddenDao = new ClubForbiddenDao(clubForbiddenDaoConfig, this);
        commentCacheDao = new CommentCacheDao(commentCacheDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        feedNotifyBeanDao = new FeedNotifyBeanDao(feedNotifyBeanDaoConfig, this);
        groupChatListItemDao = new GroupChatListItemDao(groupChatListItemDaoConfig, this);
        historyAccountDao = new HistoryAccountDao(historyAccountDaoConfig, this);
        historyHomePageDao = new HistoryHomePageDao(historyHomePageDaoConfig, this);
        homePageDao = new HomePageDao(homePageDaoConfig, this);
        homePageGoodsListDao = new HomePageGoodsListDao(homePageGoodsListDaoConfig, this);
        homeSortPageDao = new HomeSortPageDao(homeSortPageDaoConfig, this);
        hotRecommendDao = new HotRecommendDao(hotRecommendDaoConfig, this);
        liveRoomDao = new LiveRoomDao(liveRoomDaoConfig, this);
        liveUploadTaskDao = new LiveUploadTaskDao(liveUploadTaskDaoConfig, this);
        localArticleDao = new LocalArticleDao(localArticleDaoConfig, this);
        localArticleBannerDao = new LocalArticleBannerDao(localArticleBannerDaoConfig, this);
        localAvatarDao = new LocalAvatarDao(localAvatarDaoConfig, this);
        localClubDao = new LocalClubDao(localClubDaoConfig, this);
        localClubMemberDao = new LocalClubMemberDao(localClubMemberDaoConfig, this);
        localCollectDao = new LocalCollectDao(localCollectDaoConfig, this);
        localFeedDao = new LocalFeedDao(localFeedDaoConfig, this);
        localGroupChatInfoDao = new LocalGroupChatInfoDao(localGroupChatInfoDaoConfig, this);
        localMessageObjDao = new LocalMessageObjDao(localMessageObjDaoConfig, this);
        localRoleProfileDao = new LocalRoleProfileDao(localRoleProfileDaoConfig, this);
        localUserRoleDao = new LocalUserRoleDao(localUserRoleDaoConfig, this);
        messageConversationDao = new MessageConversationDao(messageConversationDaoConfig, this);
        noteDraftDao = new NoteDraftDao(noteDraftDaoConfig, this);
        outDoorHomePageDao = new OutDoorHomePageDao(outDoorHomePageDaoConfig, this);
        phoneContactDao = new PhoneContactDao(phoneContactDaoConfig, this);
        remarksDao = new RemarksDao(remarksDaoConfig, this);
        roleNewsCountDao = new RoleNewsCountDao(roleNewsCountDaoConfig, this);
        serverUrlLocalPathRelationshipDao = new ServerUrlLocalPathRelationshipDao(serverUrlLocalPathRelationshipDaoConfig, this);

        // Registering maps each entity class to its DAO, so generic calls on the session such as
        // inserting an entity pick the DAO by the entity's class. An entity class left out here
        // cannot be handled that way.
        registerDao(ApplyFriend.class, applyFriendDao);
        registerDao(ArticleCommentNotify.class, articleCommentNotifyDao);
        registerDao(BusinessMessage.class, businessMessageDao);
        registerDao(BusinessMessageConversation.class, businessMessageConversationDao);
        registerDao(ClubForbidden.class, clubForbiddenDao);
        registerDao(CommentCache.class, commentCacheDao);
        registerDao(Contact.class, contactDao);
        registerDao(FeedNotifyBean.class, feedNotifyBeanDao);
        registerDao(GroupChatListItem.class, groupChatListItemDao);
        registerDao(HistoryAccount.class, historyAccountDao);
        registerDao(HistoryHomePage.class, historyHomePageDao);
        registerDao(HomePage.class, homePageDao);
        registerDao(HomePageGoodsList.class, homePageGoodsListDao);
        registerDao(HomeSortPage.class, homeSortPageDao);
        registerDao(HotRecommend.class, hotRecommendDao);
        registerDao(LiveRoom.class, liveRoomDao);
        registerDao(LiveUploadTask.class, liveUploadTaskDao);
        registerDao(LocalArticle.class, localArticleDao);
        registerDao(LocalArticleBanner.class, localArticleBannerDao);
        registerDao(LocalAvatar.class, localAvatarDao);
        registerDao(LocalClub.class, localClubDao);
        registerDao(LocalClubMember.class, localClubMemberDao);
        registerDao(LocalCollect.class, localCollectDao);
        registerDao(LocalFeed.class, localFeedDao);
        registerDao(LocalGroupChatInfo.class, localGroupChatInfoDao);
        registerDao(LocalMessageObj.class, localMessageObjDao);
        registerDao(LocalRoleProfile.class, localRoleProfileDao);
        registerDao(LocalUserRole.class, localUserRoleDao);
        registerDao(MessageConversation.class, messageConversationDao);
        registerDao(NoteDraft.class, noteDraftDao);
        registerDao(OutDoorHomePage.class, outDoorHomePageDao);
        registerDao(PhoneContact.class, phoneContactDao);
        registerDao(Remarks.class, remarksDao);
        registerDao(RoleNewsCount.class, roleNewsCountDao);
        registerDao(ServerUrlLocalPathRelationship.class, serverUrlLocalPathRelationshipDao);
    }
    
    /**
     * Empties every table's identity scope, so later loads build fresh objects from the database.
     * Objects already handed out are not changed, but lookups no longer return them, which lets
     * changes made to rows outside these DAOs become visible.
     */
    public void clear() {
        applyFriendDaoConfig.getIdentityScope().clear();
        articleCommentNotifyDaoConfig.getIdentityScope().clear();
        businessMessageDaoConfig.getIdentityScope().clear();
        businessMessageConversationDaoConfig.getIdentityScope().clear();
        clubForbiddenDaoConfig.getIdentityScope().clear();
        commentCacheDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        feedNotifyBeanDaoConfig.getIdentityScope().clear();
        groupChatListItemDaoConfig.getIdentityScope().clear();
        historyAccountDaoConfig.getIdentityScope().clear();
        historyHomePageDaoConfig.getIdentityScope().clear();
        homePageDaoConfig.getIdentityScope().clear();
        homePageGoodsListDaoConfig.getIdentityScope().clear();
        homeSortPageDaoConfig.getIdentityScope().clear();
        hotRecommendDaoConfig.getIdentityScope().clear();
        liveRoomDaoConfig.getIdentityScope().clear();
        liveUploadTaskDaoConfig.getIdentityScope().clear();
        localArticleDaoConfig.getIdentityScope().clear();
        localArticleBannerDaoConfig.getIdentityScope().clear();
        localAvatarDaoConfig.getIdentityScope().clear();
        localClubDaoConfig.getIdentityScope().clear();
        localClubMemberDaoConfig.getIdentityScope().clear();
        localCollectDaoConfig.getIdentityScope().clear();
        localFeedDaoConfig.getIdentityScope().clear();
        localGroupChatInfoDaoConfig.getIdentityScope().clear();
        localMessageObjDaoConfig.getIdentityScope().clear();
        localRoleProfileDaoConfig.getIdentityScope().clear();
        localUserRoleDaoConfig.getIdentityScope().clear();
        messageConversationDaoConfig.getIdentityScope().clear();
        noteDraftDaoConfig.getIdentityScope().clear();
        outDoorHomePageDaoConfig.getIdentityScope().clear();
        phoneContactDaoConfig.getIdentityScope().clear();
        remarksDaoConfig.getIdentityScope().clear();
        roleNewsCountDaoConfig.getIdentityScope().clear();
        // Each config field needs its own line here; a scope left out would keep returning cached
        // objects after clear().
        serverUrlLocalPathRelationshipDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the instance built in the constructor, so every call on one session gives the same
     * DAO and the same identity scope.
     */
    public ApplyFriendDao getApplyFriendDao() {
        return applyFriendDao;
    }

    public ArticleCommentNotifyDao getArticleCommentNotifyDao() {
        return articleCommentNotifyDao;
    }

    public BusinessMessageDao getBusinessMessageDao() {
        return businessMessageDao;
    }

    public BusinessMessageConversationDao getBusinessMessageConversationDao() {
        return businessMessageConversationDao;
    }

    public ClubForbiddenDao getClubForbiddenDao() {
        return clubForbiddenDao;
    }

    public CommentCacheDao getCommentCacheDao() {
        return commentCacheDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public FeedNotifyBeanDao getFeedNotifyBeanDao() {
        return feedNotifyBeanDao;
    }

    public GroupChatListItemDao getGroupChatListItemDao() {
        return groupChatListItemDao;
    }

    public HistoryAccountDao getHistoryAccountDao() {
        return historyAccountDao;
    }

    public HistoryHomePageDao getHistoryHomePageDao() {
        return historyHomePageDao;
    }

    public HomePageDao getHomePageDao() {
        return homePageDao;
    }

    public HomePageGoodsListDao getHomePageGoodsListDao() {
        return homePageGoodsListDao;
    }

    public HomeSortPageDao getHomeSortPageDao() {
        return homeSortPageDao;
    }

    public HotRecommendDao getHotRecommendDao() {
        return hotRecommendDao;
    }

    public LiveRoomDao getLiveRoomDao() {
        return liveRoomDao;
    }

    public LiveUploadTaskDao getLiveUploadTaskDao() {
        return liveUploadTaskDao;
    }

    public LocalArticleDao getLocalArticleDao() {
        return localArticleDao;
    }

    public LocalArticleBannerDao getLocalArticleBannerDao() {
        return localArticleBannerDao;
    }

    public LocalAvatarDao getLocalAvatarDao() {
        return localAvatarDao;
    }

    public LocalClubDao getLocalClubDao() {
        return localClubDao;
    }

    public LocalClubMemberDao getLocalClubMemberDao() {
        return localClubMemberDao;
    }

    public LocalCollectDao getLocalCollectDao() {
        return localCollectDao;
    }

    public LocalFeedDao getLocalFeedDao() {
        return localFeedDao;
    }

    public LocalGroupChatInfoDao getLocalGroupChatInfoDao() {
        return localGroupChatInfoDao;
    }

    public LocalMessageObjDao getLocalMessageObjDao() {
        return localMessageObjDao;
    }

    public LocalRoleProfileDao getLocalRoleProfileDao() {
        return localRoleProfileDao;
    }

    public LocalUserRoleDao getLocalUserRoleDao() {
        return localUserRoleDao;
    }

    public MessageConversationDao getMessageConversationDao() {
        return messageConversationDao;
    }

    public NoteDraftDao getNoteDraftDao() {
        return noteDraftDao;
    }

    public OutDoorHomePageDao getOutDoorHomePageDao() {
        return outDoorHomePageDao;
    }

    public PhoneContactDao getPhoneContactDao() {
        return phoneContactDao;
    }

    public RemarksDao getRemarksDao() {
        return remarksDao;
    }

    public RoleNewsCountDao getRoleNewsCountDao() {
        return roleNewsCountDao;
    }

    /**
     * A DAO added to the schema needs its own config field, DAO field, clone and scope setup,
     * construction, registration, clear() line and getter in this class.
     */
    public ServerUrlLocalPathRelationshipDao getServerUrlLocalPathRelationshipDao() {
        return serverUrlLocalPathRelationshipDao;
    }

}
