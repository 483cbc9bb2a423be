package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.bean.RoleNewsCount;
import com.zenvolio.core.database.dao.MessageConversationDao;
import com.zenvolio.core.util.LogUtil2;

import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

/**
 * Static helpers over the conversation table of the current user session, with lookups going by
 * roleId plus channelId. Most methods only print exceptions, so callers get no error signal.
 */
public class ConversationHandler {

    /**
     * Stores the conversation only when none exists yet for its roleId and channelId. An existing
     * row is left as it is, not overwritten.
     */
    public static void saveConversation2(MessageConversation conversation){
        long time = System.currentTimeMillis();
        MessageConversation savedConversation = getConversationByChannelId2(conversation.getRoleId(), conversation.getChannelId());
        if(savedConversation==null){
            try {
                BaseApplication.getUserDaoSession().getMessageConversationDao().insert(conversation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil2.logError("ConversationHandler","saveConversation() cost time " + (System.currentTimeMillis() - time));
    }

    /**
     * A missing conversation is skipped silently, and the cost is still logged.
     */
    public static void updateConversationLogo2(long roleId,String channelId,String channelLogo){
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId, channelId);
            if(savedConversation != null){
                savedConversation.setAvatar(channelLogo);
                BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            }
            LogUtil2.logError("ConversationHandler","updateConversationLogo() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateConversationName2(long roleId,String channelId,String name){
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId, channelId);
            if(savedConversation != null){
                savedConversation.setName(name);
                BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            }
            LogUtil2.logError("ConversationHandler","updateConversationName() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no null check here. When no conversation matches, the setter throws, the catch
     * prints it, and nothing is written or logged. The other setters without a check behave the
     * same way.
     */
    public static void updateConversationDraft2(long roleId,String channelId,String draft){
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId, channelId);
            savedConversation.setDraft(draft);
            BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            LogUtil2.logError("ConversationHandler","updateConversationDraft() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateConversationIsSaved2(long roleId,String channelId,boolean isSaved){
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId, channelId);
            savedConversation.setIsGroupSavedToContactList(isSaved);
            BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            LogUtil2.logError("ConversationHandler","updateConversationIsSaved() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateConversationNotify2(long roleId, String channelId, boolean isNotify) {
        try {
            long time = System.currentTimeMillis();
            MessageConversation conversation = getConversationByChannelId2(roleId, channelId);
            conversation.setIsNotify(isNotify);
            BaseApplication.getUserDaoSession().getMessageConversationDao().update(conversation);
            LogUtil2.logError("ConversationHandler","updateConversationNotify() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A missing conversation counts as notifying, so channels without a stored row default to
     * true.
     */
    public static boolean isConversationNotify(long roleId, String channelId) {
        MessageConversation conversation = getConversationByChannelId2(roleId, channelId);
         if(conversation == null){
            return true;
        }
        return conversation.getIsNotify();
    }

    public static void updateConversationExistStatus2(long roleId,String channelId,int type){
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId,channelId);
            savedConversation.setExistInChannelStatus(type);
            BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            LogUtil2.logError("ConversationHandler","updateConversationExistStatus() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each conversation the query returns gets its ReceiveRoleId set back to its own RoleId. The
     * whole list is then written back in one call.
     */
    public static void resetConversationReceiveId2(){
        try {
            long time = System.currentTimeMillis();
            List<MessageConversation> conversations =  BaseApplication.getUserDaoSession().getMessageConversationDao().queryBuilder().where(MessageConversationDao.Properties.RoleId.notEq(MessageConversationDao.Properties.ReceiveRoleId) ).list();
            for(MessageConversation conversation:conversations){
                conversation.setReceiveRoleId(conversation.getRoleId());
            }
            BaseApplication.getUserDaoSession().getMessageConversationDao().updateInTx(conversations);
            LogUtil2.logError("ConversationHandler","resetConversationReceiveId() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if a query throws.
     */
    public static List<MessageConversation> getConversationListOrderByTopOrder2(long roleId){
        List<MessageConversation> rs = null;
        try {
            long time = System.currentTimeMillis();
            // 先取未置顶的会话，再追加置顶的会话，最后整体倒序
            QueryBuilder<MessageConversation> wq = BaseApplication.getUserDaoSession().getMessageConversationDao().queryBuilder();
            wq.where(MessageConversationDao.Properties.TopOrder.eq(0), MessageConversationDao.Properties.RoleId.eq(roleId));
            rs = wq.orderAsc(MessageConversationDao.Properties.LatestMsgTime).list();
            wq = BaseApplication.getUserDaoSession().getMessageConversationDao().queryBuilder();
            wq.where(MessageConversationDao.Properties.TopOrder.gt(0), MessageConversationDao.Properties.RoleId.eq(roleId));
            List<MessageConversation> rs_top = wq.orderAsc(MessageConversationDao.Properties.TopOrder).list();
            // An empty pinned result leaves rs as the unpinned list only.
            if(rs_top!=null&&rs_top.size()>0){
                rs.addAll(rs_top);
            }
            // Reversing in place moves the appended pinned block ahead of the unpinned one and
            // inverts the order within each block.
            Collections.reverse(rs);
            LogUtil2.logError("ConversationHandler","getConversationListOrderByTopOrder() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Returns null if the query throws, so callers must handle null.
     */
    public static List<MessageConversation> getConversationListOrderByLatestTime2(long roleId){
        List<MessageConversation> rs = null;
        try {
            long time = System.currentTimeMillis();
            QueryBuilder<MessageConversation> wq = BaseApplication.getUserDaoSession().getMessageConversationDao().queryBuilder();
            wq.where(MessageConversationDao.Properties.RoleId.eq(roleId), MessageConversationDao.Properties.Type.notEq(5));
            rs = wq.orderDesc(MessageConversationDao.Properties.LatestMsgTime).list();
            LogUtil2.logError("ConversationHandler","getConversationListOrderByLatestTime() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * 获取本地数据库中该角色的未读消息数
     */
    public static long getRoleUnreadCount(long roleId){
        // Passes includeMention false, so ReceiveRoleId plays no part in the count.
        return  getUnreadMessageCount2(roleId, false);
    }

    /**
     * Sums UnreadNumber over the matching conversations into a long. Returns 0 when nothing
     * matches or the query throws. With includeMention true, the condition also takes
     * ReceiveRoleId into account.
     */
    public static long getUnreadMessageCount2(long roleId,boolean includeMention){
        List<MessageConversation> rs = null;
        try {
            long time = System.currentTimeMillis();
            QueryBuilder<MessageConversation> q = BaseApplication.getUserDaoSession().getMessageConversationDao().queryBuilder();
            if (includeMention){
                WhereCondition c= MessageConversationDao.Properties.UnreadNumber.gt(0);
                rs = q.where(q.or(MessageConversationDao.Properties.RoleId.eq(roleId),MessageConversationDao.Properties.ReceiveRoleId.eq(roleId)), c).list();
            }else {
                WhereCondition c= MessageConversationDao.Properties.UnreadNumber.gt(0);
                q.where(MessageConversationDao.Properties.RoleId.eq(roleId),c);
                rs = q.list();
            }
            LogUtil2.logError("ConversationHandler","getUnreadMessageCount() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // rs stays null only if the query threw.
        if(rs!=null){
            long sum = 0;
            for(MessageConversation conversation:rs){
                sum+=conversation.getUnreadNumber();
            }
            return sum;
        }
        return 0;
    }

    /**
     * Returns null both when no conversation matches and when the query throws, and callers treat
     * null as not found. The cost is logged in either case because the log sits outside the try.
     */
    public static MessageConversation getConversationByChannelId2(long roleId,String channelId){
        MessageConversation rs = null;
        long time = System.currentTimeMillis();
        try {
            rs = BaseApplication.getUserDaoSession().getMessageConversationDao().queryBuilder().where(MessageConversationDao.Properties.RoleId.eq(roleId), MessageConversationDao.Properties.ChannelId.eq(channelId)).limit(1).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("ConversationHandler","getConversationByChannelId() cost time " + (System.currentTimeMillis() - time));
        return rs;
    }

    /**
     * Besides the count, this clears the mention flag and the @ message id list, so passing 0
     * marks the conversation fully read.
     */
    public static void updateConversationUnreadNumber(long roleId,String channelId,int unreadNumber){
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId,channelId);
            if(savedConversation!=null){
                savedConversation.setUnreadNumber(unreadNumber);
                savedConversation.setIsMentioned(Boolean.valueOf(false));
                savedConversation.setAtMsgIdList(null);
                BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            }
            // Runs even when the conversation is missing, so the role's chat count can still be
            // zeroed.
            updateRoleNewsCount(roleId);
            LogUtil2.logError("ConversationHandler","updateConversationLatestUnreadNumber() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * isMentioned and unreadNumber only ever raise state here. False leaves the existing flag and
     * id list, and 0 or less keeps the stored count. Clearing goes through
     * updateConversationUnreadNumber.
     */
    public static void updateConversationLatestInfo2(long roleId, String channelId, long latestTime, String desc, int latestType, int unreadNumber, boolean isMentioned, String msgIdList, long receiveId) {
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId, channelId);
            savedConversation.setLatestMsgDesc(desc);
            savedConversation.setLatestMsgTime(latestTime);
            savedConversation.setLatestMsgType(latestType);
            savedConversation.setReceiveRoleId(receiveId);
            if (isMentioned) {
                savedConversation.setIsMentioned(isMentioned);
                savedConversation.setAtMsgIdList(msgIdList);
            }
            if (unreadNumber > 0) {
                savedConversation.setUnreadNumber(unreadNumber);
            }
            BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            LogUtil2.logError("ConversationHandler","updateConversationLatestInfo() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateConversationNameAndAvatar2(long roleId,String channelId,String name, String avatar,String label) {
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId, channelId);
            if (savedConversation != null) {
                savedConversation.setName(name);
                savedConversation.setAvatar(avatar);
                savedConversation.setLabel(label);
                BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            }
            LogUtil2.logError("ConversationHandler","updateConversationNameAndAvatar() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes timeStamp 0, which keeps the stored LatestMsgTime.
     */
    public static void updateConversationLatestMsg(long roleId,String channelId, String latestMsg, int contentType){
        updateConversationLatestMsgTime(roleId,channelId,latestMsg,contentType,0);
    }

    public static void updateConversationLatestMsgTime(long roleId,String channelId, String latestMsg, int contentType,long timeStamp){
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId,channelId);
            savedConversation.setLatestMsgDesc(latestMsg);
            savedConversation.setLatestMsgType(contentType);
            if(timeStamp!=0){
                savedConversation.setLatestMsgTime(timeStamp);
            }
            BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            LogUtil2.logError("ConversationHandler","updateConversationLatestInfo() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is notified even when a step throws, because the call sits outside the try. A
     * failure in the first step skips clearing the group channel info and the role chat count.
     */
    public static void deleteAllConversations(){
        try {
            long time = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getMessageConversationDao().deleteAll();
            GroupChatHandler.clearGroupChannelInfo2();
            UserRoleDbHelper.resetRoleNewsChatMsgCount();
            LogUtil2.logError("ConversationHandler","deleteConversation() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(deleteListener!=null){
            deleteListener.onConversationsDeleted();
        }
    }

    /**
     * Order matters: the row goes first so that updateRoleNewsCount, which sums the remaining
     * conversations, no longer counts this channel's unread messages. A failure at any step skips
     * the steps after it.
     */
    public static void deleteConversationByChannelId2(long roleId,String channelId){
        try {
            long time = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getMessageConversationDao().queryBuilder().where(MessageConversationDao.Properties.ChannelId.eq(channelId), MessageConversationDao.Properties.RoleId.eq(roleId)).buildDelete().executeDeleteWithoutDetachingEntities();
            MessageHelper.clearMessageChatByChannelId(roleId,channelId);
            GroupChatHandler.deleteGroupChannelInfo(roleId, channelId);
            updateRoleNewsCount(roleId);
            LogUtil2.logError("ConversationHandler","deleteConversationByChannelId() cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only writes when the role has no unread messages left, setting its chat count to 0. A
     * nonzero total leaves the stored count unchanged.
     */
    private static void updateRoleNewsCount(long roleId) {
        RoleNewsCount rf = new RoleNewsCount();
        rf.setRoleId(roleId);
        if(getUnreadMessageCount2(roleId, false) <= 0){
            rf.setChatCount(0);
            UserRoleDbHelper.saveRoleNewsCount(rf);
        }
    }

    /**
     * Sets the raw order with no check. setConversationPinned uses 0 for an unpinned conversation.
     */
    public static void setConversationTopOrder(long roleId,String channelId,int order){
        try {
            long time = System.currentTimeMillis();
            MessageConversation savedConversation = getConversationByChannelId2(roleId,channelId);
            savedConversation.setTopOrder(order);
            BaseApplication.getUserDaoSession().getMessageConversationDao().update(savedConversation);
            LogUtil2.logError("ConversationHandler","setTopConversation(1) cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pinning gives one more than topConversation's TopOrder, so 3 becomes 4, or 1 if none is
     * found. Unpinning sets 0.
     */
    public static void setConversationPinned(long roleId, String channelId, boolean pinned){
        try {
            long time = System.currentTimeMillis();
            MessageConversation conversation = getConversationByChannelId2(roleId, channelId);
            if(pinned){
                QueryBuilder<MessageConversation> h = BaseApplication.getUserDaoSession().getMessageConversationDao().queryBuilder();
                // This lookup carries only a TopOrder condition, not RoleId.
                h.where(MessageConversationDao.Properties.TopOrder.gt(0));
                MessageConversation topConversation = h.orderDesc(MessageConversationDao.Properties.TopOrder).limit(1).unique();
                if(topConversation==null){
                    conversation.setTopOrder(1);
                }else {
                    conversation.setTopOrder(topConversation.getTopOrder()+1);
                }
            }else {
                conversation.setTopOrder(0);
            }
            BaseApplication.getUserDaoSession().getMessageConversationDao().update(conversation);
            LogUtil2.logError("ConversationHandler","setTopConversation(2) cost time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single static listener. setDeleteListener replaces it, and null means no callback.
     */
    public static ConversationDeleteListener deleteListener = null;

    public static void setDeleteListener(ConversationDeleteListener deleteListener) {
        ConversationHandler.deleteListener = deleteListener;
    }

    public interface ConversationDeleteListener{
        void onConversationsDeleted();
    }

    // Names the chat and shop screens call; each delegates to the method that does the job.

    public static MessageConversation getConversation(long roleId, String channelId) {
        return getConversationByChannelId2(roleId, channelId);
    }

    public static void insert(MessageConversation conversation) {
        saveConversation2(conversation);
    }

    public static void saveConversation(MessageConversation conversation) {
        saveConversation2(conversation);
    }

    public static void updateLatest(long roleId, String channelId, long latestTime, String desc, int latestType, int unreadNumber, boolean isMentioned, String msgIdList, long receiveId) {
        updateConversationLatestInfo2(roleId, channelId, latestTime, desc, latestType, unreadNumber, isMentioned, msgIdList, receiveId);
    }
}
