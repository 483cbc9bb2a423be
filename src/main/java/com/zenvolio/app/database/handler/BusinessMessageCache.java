/*
 * Stores business messages and reads them back one page at a time, newest first.
 */
package com.zenvolio.app.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.BusinessMessage;
import com.zenvolio.core.database.dao.BusinessMessageDao;

import java.util.List;

public class BusinessMessageCache {

    /**
     * Inserts a new row or overwrites one with the same key; errors are dropped silently.
     */
    public static void saveMessage(BusinessMessage businessMessage){
        try {
            BaseApplication.getUserDaoSession().getBusinessMessageDao().insertOrReplace(businessMessage);
        } catch (Exception e) {
        }
    }

    /**
     * Key-set paging: returns up to pageSize messages of one role and type whose MessageId is
     * strictly below idInMessage, highest id first. For the next page, pass the smallest MessageId
     * of the previous page. For example, if ids 50 down to 31 came back, passing 31 returns 30 and
     * below. Returns null on failure.
     */
    public static List<BusinessMessage> loadMessages(long fromId,int from,int pageSize,long idInMessage){
        List<BusinessMessage> myBusinessMessages = null;
        try {
            // no upper bound given: start from the newest message
            if (idInMessage <= 0){
                idInMessage = Long.MAX_VALUE;
            }
            myBusinessMessages = BaseApplication.getUserDaoSession().getBusinessMessageDao()
                    .queryBuilder()
                    .where(BusinessMessageDao.Properties.RoleId.eq(fromId),BusinessMessageDao.Properties.Type.eq(from)
                            ,BusinessMessageDao.Properties.MessageId.lt(idInMessage))
                    .orderDesc(BusinessMessageDao.Properties.MessageId).limit(pageSize).list();
        } catch (Exception e) {
        }
        return myBusinessMessages;
    }
}
