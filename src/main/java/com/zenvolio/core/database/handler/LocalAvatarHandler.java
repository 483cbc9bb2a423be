/*
 * Caches Avatar objects as JSON in the user DAO session and decodes them back. saveAvatars2
 * encodes each avatar, wipes the table with deleteAll4 and inserts the new rows. getAvatars2 reads
 * the rows of one uid and rebuilds each Avatar with Gson. Failures are logged by message, not
 * printed.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.LocalAvatar;
import com.zenvolio.core.database.dao.LocalAvatarDao;
import com.zenvolio.core.network.restful.api.request.account.Avatar;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class LocalAvatarHandler {
    public static List<Avatar> getAvatars2(long uid) {
        List<Avatar> avatars;
        try {
            long s = System.currentTimeMillis();
            // If any row's JSON fails to decode, the whole result is null rather than a partial
            // list; no rows gives an empty list.
            List<LocalAvatar> daoList = BaseApplication.getUserDaoSession().getLocalAvatarDao().queryBuilder().where(LocalAvatarDao.Properties.Uid.eq(uid)).list();
            avatars = new ArrayList<>();
            for (LocalAvatar localAvatar : daoList) {
                avatars.add(GsonUtil.gson.fromJson(localAvatar.getContent(), Avatar.class));
            }
            LogUtil2.logError("LocalAvatarHandler", "getAvatars() cost time " + (System.currentTimeMillis() - s));
        } catch (Exception e) {
            LogUtil2.logError("LocalAvatarHandler", "message = " + e.getMessage());
            avatars = null;
        }
        return avatars;
    }

    public static void deleteAll4() {
        long s = System.currentTimeMillis();
        try {
            // Clears the rows of every uid, not only the current user's.
            BaseApplication.getUserDaoSession().getLocalAvatarDao().deleteAll();
            LogUtil2.logError("LocalAvatarHandler", "deleteAll() cost time " + (System.currentTimeMillis() - s));
        } catch (Exception e) {
            LogUtil2.logError("LocalAvatarHandler", "message = " + e.getMessage());
        }
    }

    public static void saveAvatars2(List<Avatar> rids) {
        long s = System.currentTimeMillis();
        List<LocalAvatar> list = new ArrayList<>();
        // Built before the try, so a null rids list throws to the caller before anything is
        // deleted. Each row takes the avatar's own id and the uid from
        // BaseApplication.getUserId(), not from a parameter, so getAvatars2 finds these rows only
        // when called with that uid.
        for (Avatar rid : rids) {
            LocalAvatar entity = new LocalAvatar();
            entity.setId(rid.getId());
            entity.setUid(BaseApplication.getUserId());
            entity.setContent(GsonUtil.gson.toJson(rid));
            list.add(entity);
        }
        // The delete runs after encoding but separately from the insert; if insertInTx fails, the
        // table stays empty.
        deleteAll4();
        try {
            BaseApplication.getUserDaoSession().getLocalAvatarDao().insertInTx(list);
        } catch (Exception e) {
            LogUtil2.logError("LocalAvatarHandler", "message = " + e.getMessage());
        }
        LogUtil2.logError("LocalAvatarHandler", "saveAvatars() cost time " + (System.currentTimeMillis() - s));
    }
}
