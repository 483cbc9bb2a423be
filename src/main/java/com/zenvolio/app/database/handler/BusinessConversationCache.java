/*
 * Reads and updates business message conversations in the user's database, keyed by a syscode and
 * a role id. Unread counts are cleared by loading the one matching conversation, setting its count
 * to zero and writing it back. hasUnread scans all conversations of a role. Every database failure
 * is swallowed silently, so reads return null or false and writes just do not happen. The
 * clear-unread broadcast is independent of the database update, so a caller that wants both must
 * call both.
 */
package com.zenvolio.app.database.handler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.BusinessMessageConversation;
import com.zenvolio.core.database.dao.BusinessMessageConversationDao;

import java.util.List;

public class BusinessConversationCache {

    /**
     * insertOrReplace overwrites any existing row with the same key, so this one method handles
     * both new conversations and updates.
     */
    public static void saveConversation(BusinessMessageConversation myBusinessMessageConversation){
        try {
            BaseApplication.getUserDaoSession().getBusinessMessageConversationDao()
                    .insertOrReplace(myBusinessMessageConversation);
        } catch (Exception e) {
        }
    }

    /**
     * 获取一个conversation
     */
    public static BusinessMessageConversation getConversation(int from,long fromId){
        // Stays null when no row matches or the query fails. limit(1) stops unique() from failing
        // when several rows share the same syscode and role id.
        BusinessMessageConversation conversation = null;
        try {
           conversation = BaseApplication.getUserDaoSession().getBusinessMessageConversationDao()
                    .queryBuilder().where(BusinessMessageConversationDao.Properties.Syscode.eq(from),BusinessMessageConversationDao.Properties.Rid.eq(fromId))
                    .limit(1).unique();
        } catch (Exception e) {
        }
        return conversation;
    }

    /**
     * Returns null on failure and a possibly empty list otherwise, so callers must check for null.
     */
    public static List<BusinessMessageConversation> getConversations(long fromId){
        List<BusinessMessageConversation> conversations = null;
        try {
            conversations = BaseApplication.getUserDaoSession().getBusinessMessageConversationDao()
                    .queryBuilder().where(BusinessMessageConversationDao.Properties.Rid.eq(fromId))
                    .list();
        } catch (Exception e) {
        }
        return conversations;
    }

    /**
     * Read-modify-write; it does nothing when no conversation exists for the pair.
     */
    public static void clearUnreadNumber(int from,long fromId){
        try {
            BusinessMessageConversation conversation = getConversation(from,fromId);
            if (conversation != null){
                conversation.setUnreadNumber(0);
                saveConversation(conversation);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true as soon as one conversation of the role has an unread count above zero. Returns
     * false when there are no conversations or on error.
     */
    public static boolean hasUnread(long rid){
        boolean hasUnread = false;
        try {
            List<BusinessMessageConversation> conversations = getConversations(rid);
            if (conversations != null){
                for (BusinessMessageConversation conversation :
                        conversations) {
                    if (conversation.getUnreadNumber() > 0){
                        hasUnread = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return hasUnread;
    }

    /**
     * Posts an in-process local broadcast carrying the role id as "role_id" and the syscode as
     * "type". It changes no database rows.
     */
    public static void sendClearUnreadBroadcast(int from,long fromId,Context ct){
        Intent intent = new Intent("action_clear_business_conversation_unread_msg");
        intent.putExtra("role_id",fromId);
        intent.putExtra("type",from);
        LocalBroadcastManager.getInstance(ct)
                .sendBroadcast(intent);
    }
}
