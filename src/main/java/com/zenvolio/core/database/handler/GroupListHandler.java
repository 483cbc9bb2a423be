/*
 * Caches the group chat list items of a role in the user DAO session. The static methods share no
 * state; each times its DAO call and logs the elapsed milliseconds even when the call failed,
 * because the log line sits after the try. saveGroupList2 replaces a role's whole list by calling
 * deleteGroupListByRoleId2 and then inserting, while saveGroup2 and deleteGroup2 change single
 * items by key.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.GroupChatListItem;
import com.zenvolio.core.database.dao.GroupChatListItemDao;
import com.zenvolio.core.util.LogUtil2;

import java.util.List;

public class GroupListHandler {

    /**
     * 根据我的角色id获取群列表
     */
    public static List<GroupChatListItem> getGroupListByMyRoleId2(long myRoleId) {
        List<GroupChatListItem> groupLists = null;
        long s = System.currentTimeMillis();
        try {
            // Returns an empty list when the role has no groups, and null only when the query
            // throws.
            groupLists = BaseApplication.getUserDaoSession().getGroupChatListItemDao().queryBuilder().where
                    (GroupChatListItemDao.Properties.Rid.eq(myRoleId)).list();


        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("GroupListHandler", "getGroupListByMyRoleId() cost time " + (System
                .currentTimeMillis() - s));
        return groupLists;
    }

    public static void saveGroup2(GroupChatListItem groupChatListItem) {
        long s = System.currentTimeMillis();
        try {
            // insertOrReplace overwrites any existing row with the same key instead of failing on
            // it.
            BaseApplication.getUserDaoSession().getGroupChatListItemDao().insertOrReplace(groupChatListItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("GroupListHandler", "saveGroup() cost time " + (System
                .currentTimeMillis() - s));
    }

    public static void deleteGroup2(String bid) {
        long s = System.currentTimeMillis();
        try {
            // The key is the String bid; a key with no row deletes nothing.
            BaseApplication.getUserDaoSession().getGroupChatListItemDao().deleteByKey(bid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("GroupListHandler", "deleteGroup() cost time " + (System
                .currentTimeMillis() - s));
    }

    public static void saveGroupList2(List<GroupChatListItem> groups, long myRoleId) {
        long s = System.currentTimeMillis();
        // Delete and insert are two separate steps. The role's old rows are gone before the
        // insert, so if insertOrReplaceInTx fails the role is left with no groups. Items are
        // written with whatever Rid they carry; only rows for myRoleId are removed first.
        deleteGroupListByRoleId2(myRoleId);
        try {
            BaseApplication.getUserDaoSession().getGroupChatListItemDao().insertOrReplaceInTx(groups);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("GroupListHandler", "saveGroupList() cost time " + (System
                .currentTimeMillis() - s));
    }

    public static void deleteGroupListByRoleId2(long myRoleId) {
        long s = System.currentTimeMillis();
        try {
            BaseApplication.getUserDaoSession().getGroupChatListItemDao().queryBuilder().where(GroupChatListItemDao.Properties.Rid.eq
                    (myRoleId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("GroupListHandler", "deleteGroupListByRoleId() cost time " + (System
                .currentTimeMillis() - s));
    }
}
