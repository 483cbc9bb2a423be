/*
 * Stores and fetches note drafts in the user session's NoteDraft table: insert, lookup by Id, list
 * by Rid, update, and delete by Id. Each call catches and prints its own exceptions, returning 0
 * or null in place of a result.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.NoteDraft;
import com.zenvolio.core.database.dao.NoteDraftDao;

import java.util.List;

public class NoteDraftHelper {

    public static long saveNoteDraft(NoteDraft noteDraft) {
        try {
            // insert returns the new row id, so 0 signals failure.
            return BaseApplication.getUserDaoSession().getNoteDraftDao().insert(noteDraft);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static NoteDraft getNoteDraft(long id) {
        try {
            // unique() gives null when no draft has this Id.
            return BaseApplication.getUserDaoSession().getNoteDraftDao().queryBuilder().where(NoteDraftDao.Properties.Id.eq(id)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<NoteDraft> getNoteDraftList(long channelId){
        try {
            // Newest Time comes first. A failure returns null, whereas no match returns an empty
            // list.
            return BaseApplication.getUserDaoSession().getNoteDraftDao().queryBuilder().where(NoteDraftDao.Properties.Rid.eq(channelId)).orderDesc(NoteDraftDao.Properties.Time).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void updateNoteDraft(NoteDraft noteDraft){
        try {
            BaseApplication.getUserDaoSession().getNoteDraftDao().update(noteDraft);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteNoteDraft(long id){
        try {
            // The delete runs in SQL without detaching any cached entity, so the session may still
            // hold the draft object.
            BaseApplication.getUserDaoSession().getNoteDraftDao().queryBuilder().where(NoteDraftDao.Properties.Id.eq(id)).limit(1).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
