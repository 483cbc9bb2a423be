/*
 * Keeps one cached channel detail string for each pair of role id and channel id in the user DAO
 * session. Every method is static and stateless: it builds its own query, logs the elapsed time,
 * and prints and swallows any exception. saveOrUpdateGroupChannelInfo2 writes the string that
 * getGroupChannelDetail later returns. deleteGroupChannelInfo drops one pair, while
 * clearGroupChannelInfo2 drops the rows of every role.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.LocalGroupChatInfo;
import com.zenvolio.core.database.dao.LocalGroupChatInfoDao;
import com.zenvolio.core.util.LogUtil2;

public class GroupChatHandler {

    /**
     * Returns null both when no row matches and when the query throws, so callers cannot tell the
     * two apart. limit(1) keeps unique() from throwing if the pair has more than one row.
     */
    public static String getGroupChannelDetail(long myRoleId, String channelId) {
        LocalGroupChatInfo groupChatInfo = null;

        try {
            long s = System.currentTimeMillis();
            groupChatInfo = BaseApplication.getUserDaoSession().getLocalGroupChatInfoDao().queryBuilder()
                    .where(LocalGroupChatInfoDao.Properties.ChannelId.eq(channelId),
                            LocalGroupChatInfoDao.Properties.MyRoleId.eq(myRoleId))
                    .limit(1).unique();
            LogUtil2.logError("GroupChatHandler", "getGroupChannelInfo() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (groupChatInfo == null) {
            return null;
        } else {
            return groupChatInfo.getChannelDetail();
        }
    }

    /**
     * Deletes the whole table for all roles, not just the current one.
     */
    public static void clearGroupChannelInfo2() {
        try {
            long s = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getLocalGroupChatInfoDao().deleteAll();
            LogUtil2.logError("GroupChatHandler", "clearGroupChannelInfo() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads, then writes. For an existing row of the pair, only the detail is replaced and the row
     * is updated in place. Otherwise a new row is built with all three values and inserted. The
     * lookup and the write are separate DAO calls.
     */
    public static void saveOrUpdateGroupChannelInfo2(long myRoleId, String channelId,
                                                     String channelDetail) {
        try {
            long s = System.currentTimeMillis();
            LocalGroupChatInfo localGroupChatInfo = BaseApplication.getUserDaoSession().getLocalGroupChatInfoDao().queryBuilder()
                    .where(LocalGroupChatInfoDao.Properties.ChannelId.eq(channelId), LocalGroupChatInfoDao
                            .Properties.MyRoleId.eq(myRoleId)).limit(1).unique();
            if (localGroupChatInfo != null) {
                localGroupChatInfo.setChannelDetail(channelDetail);
                BaseApplication.getUserDaoSession().getLocalGroupChatInfoDao().update(localGroupChatInfo);
            } else {
                localGroupChatInfo = new LocalGroupChatInfo();
                localGroupChatInfo.setMyRoleId(myRoleId);
                localGroupChatInfo.setChannelId(channelId);
                localGroupChatInfo.setChannelDetail(channelDetail);
                BaseApplication.getUserDaoSession().getLocalGroupChatInfoDao().insert(localGroupChatInfo);
            }
            LogUtil2.logError("GroupChatHandler", "saveOrUpdateGroupChannelInfo() cost time " +
                    "" + (System.currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteGroupChannelInfo(long myRoleId, String channelId) {
        try {
            long s = System.currentTimeMillis();
            // Bulk SQL delete of every row of the pair; entities already loaded stay in the
            // session cache.
            BaseApplication.getUserDaoSession().getLocalGroupChatInfoDao().queryBuilder()
                    .where(LocalGroupChatInfoDao.Properties.ChannelId.eq(channelId),
                            LocalGroupChatInfoDao.Properties.MyRoleId.eq(myRoleId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            LogUtil2.logError("GroupChatHandler", "deleteGourpChannelInfo() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
