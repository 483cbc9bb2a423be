/*
 * Keeps the user's saved favourites as LocalCollect rows in the per-user greenDAO session. It
 * offers a bulk insert, a delete of one row by id, a delete of all rows for a role, and a list of
 * a role's favourites. Exceptions are caught and only printed, so a failed write gives the caller
 * no signal.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.LocalCollect;
import com.zenvolio.core.database.dao.LocalCollectDao;

import java.util.Collections;
import java.util.List;

/**
 * 收藏信息的接口类
 */
public class CollectHandler {

    /*
     ///////////////////////////////////////////////////////////////////////////
     // 收藏
     ///////////////////////////////////////////////////////////////////////////
     */
    public static void saveAll(final List<LocalCollect> localCollects) {
        // insertInTx writes the whole list in one transaction. It is a plain insert, not
        // insert-or-replace, so a key that already exists makes it throw, and the exception is
        // only printed.
        try {
            long startTime = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getLocalCollectDao().insertInTx(localCollects);
            LogUtil2.logError("CollectHandler", "saveAll() cost time " + (System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by favourite id alone, whatever role owns the row.
     */
    public static void delete(long id) {
        try {
            long startTime = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getLocalCollectDao().queryBuilder().where(LocalCollectDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
            LogUtil2.logError("CollectHandler", "delete() cost time " + (System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every favourite whose Rid equals the given role id.
     */
    public static void deleteAll(long roleId) {
        try {
            long startTime = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getLocalCollectDao().queryBuilder().where(LocalCollectDao.Properties.Rid.eq(roleId)).buildDelete().executeDeleteWithoutDetachingEntities();
            LogUtil2.logError("CollectHandler", "deleteAll() cost time " + (System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when the query threw; otherwise it returns a list, possibly empty.
     */
    public static List<LocalCollect> getCollects(long roleId) {
        long startTime = System.currentTimeMillis();
        List<LocalCollect> collects = null;
        try {
            collects = BaseApplication.getUserDaoSession().getLocalCollectDao().queryBuilder().where(LocalCollectDao.Properties.Rid.eq(roleId)).list();
            // Reverses the list in place, so callers get the opposite of the order the query
            // returned. The query sets no ordering, so that order is whatever the database yields.
            if (null != collects) {
                Collections.reverse(collects);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("CollectHandler", "getCollects() cost time "+(System.currentTimeMillis()-startTime));
        return collects;
    }
}
