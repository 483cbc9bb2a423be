/*
 * Caches role profile strings in LocalRoleProfileDao, one row per pair of viewing role (myRoleId)
 * and profiled role (roleId). Both public getters go through queryRoleProfile, which looks a row
 * up by roleId when that is non-zero and by nickname otherwise, then returns the stored profile
 * string or null. saveRoleProfile2 checks the ids and nickname, then inserts a row for the pair or
 * updates the existing one. Exceptions are printed and swallowed.
 */
package com.zenvolio.core.database.handler;

import android.text.TextUtils;
import android.util.Log;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.LocalRoleProfile;
import com.zenvolio.core.database.dao.LocalRoleProfileDao;

/**
 * 数据库操作类
 */
public class RoleProfileHandler {
    public static String getRoleProfile2(long currentRoleId, long roleId) {
        return queryRoleProfile(currentRoleId, roleId, null);
    }

    private static String queryRoleProfile(long currentRoleId, long roleId, String nickName){
        LocalRoleProfile localRole = null;
        try {
            long t = System.currentTimeMillis();
            // A roleId of 0 selects the nickname lookup, and getRoleProfileByNickName relies on
            // this by passing 0; when roleId is 0 and the nickname is empty, no query runs and
            // null is returned.
            if (roleId != 0) {
                localRole = BaseApplication.getUserDaoSession().getLocalRoleProfileDao().queryBuilder()
                        .where(LocalRoleProfileDao.Properties.MyRoleId.eq(currentRoleId),
                                LocalRoleProfileDao.Properties.RoleId.eq(roleId))
                        .limit(1)
                        .unique();
            } else if (!TextUtils.isEmpty(nickName)){
                // The nickname must match exactly; if several roles share a nickname under one
                // myRoleId, limit(1) keeps unique() from throwing and only the first match is
                // returned.
                localRole = BaseApplication.getUserDaoSession().getLocalRoleProfileDao().queryBuilder()
                        .where(LocalRoleProfileDao.Properties.MyRoleId.eq(currentRoleId),
                                LocalRoleProfileDao.Properties.RoleNickName.eq((Object) nickName))
                        .limit(1)
                        .unique();
            }
            LogUtil2.logError("RoleProfileHandler", "getRoleProfile() cost tims " + (System.currentTimeMillis() - t));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned both when no row matches and when a query throws.
        return localRole == null ? null : localRole.getProfileStr();
    }


    public static String getRoleProfileByNickName(long currentRoleId, String nickName){
        return queryRoleProfile(currentRoleId, 0, nickName);
    }
    /**
     * 存储 个人信息到本地
     * @param localRoleProfile 个人信息
     */
    public static void saveRoleProfile2(LocalRoleProfile localRoleProfile) {
        // Rows lacking a myRoleId, roleId or nickname are logged and dropped without any write, so
        // every row written here carries both lookup keys.
        if (localRoleProfile == null)
            return;
        if (localRoleProfile.getMyRoleId() == 0){
            Log.e("saveRoleProfile", "currentRoleId should not be 0L.");
            return;
        }
        if (localRoleProfile.getRoleId() == 0){
            Log.e("saveRoleProfile", "roleId should not be 0L.");
            return;
        }
        if (localRoleProfile.getRoleNickName() == null || localRoleProfile.getRoleNickName().equals("")){
            Log.e("saveRoleProfile", "nickName should not be null or \"\".");
            return;
        }
        try {
            long t = System.currentTimeMillis();
            LocalRoleProfile localRole = BaseApplication.getUserDaoSession().getLocalRoleProfileDao().queryBuilder()
                    .where(LocalRoleProfileDao.Properties.MyRoleId.eq(localRoleProfile.getMyRoleId()),
                            LocalRoleProfileDao.Properties.RoleId.eq(localRoleProfile.getRoleId()))
                    .limit(1)
                    .unique();
            // When no row exists for the pair, the passed object itself is inserted; otherwise
            // only the nickname and profile string are copied onto the existing row, and its other
            // fields are kept.
            if (localRole == null) {
                BaseApplication.getUserDaoSession().getLocalRoleProfileDao().insert(localRoleProfile);
            } else {
                localRole.setRoleNickName(localRoleProfile.getRoleNickName());
                localRole.setProfileStr(localRoleProfile.getProfileStr());
                // 更新
                BaseApplication.getUserDaoSession().getLocalRoleProfileDao().update(localRole);
            }
            LogUtil2.logError("RoleProfileHandler", "saveRoleProfile() cost time " + (System.currentTimeMillis() - t));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
