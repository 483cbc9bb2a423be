/*
 * Keeps a history list of text entries, scoped by rid and iid and grouped by a numeric type.
 * Saving removes any identical entry first, so a repeated entry appears once with a fresh record
 * time. Loading sorts by that time, newest first. Entries can be removed one at a time or by type.
 * Errors are printed and swallowed, and loadHistory then returns null.
 */
package com.zenvolio.app.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.HistoryHomePage;
import com.zenvolio.core.database.dao.HistoryHomePageDao;

import java.util.List;

public class HistoryHomePageCache {

    /**
     * Deletes only the row whose id, rid and iid all match, so an id belonging to another rid or
     * iid removes nothing.
     */
    public static void removeHistory(long id,long rid,long iid){
        try {
            BaseApplication.getUserDaoSession().getHistoryHomePageDao().queryBuilder()
                    .where(HistoryHomePageDao.Properties.Rid.eq(rid),HistoryHomePageDao.Properties.Iid.eq(iid)
                    ,HistoryHomePageDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saving the same content and type twice for one rid and iid ends with a single row carrying
     * the later time. This is because the old row is deleted before the new one is inserted.
     */
    public static void saveHistory(String content,long rid,long iid,long type){
        HistoryHomePage historyHomePage = new HistoryHomePage();
        historyHomePage.setRid(rid);
        historyHomePage.setIid(iid);
        historyHomePage.setHistoryContent(content);
        historyHomePage.setRecordTime(System.currentTimeMillis());
        historyHomePage.setType(type);

        try {
            BaseApplication.getUserDaoSession().getHistoryHomePageDao().queryBuilder()
                    .where(HistoryHomePageDao.Properties.Rid.eq(rid),HistoryHomePageDao.Properties.Iid.eq(iid)
                    ,HistoryHomePageDao.Properties.HistoryContent.eq(content),HistoryHomePageDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
            BaseApplication.getUserDaoSession().getHistoryHomePageDao().insertOrReplace(historyHomePage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every entry of one type for the rid and iid, leaving entries of other types in place.
     */
    public static void removeHistoryOfType(long rid,long iid,long type){
        try {
            BaseApplication.getUserDaoSession().getHistoryHomePageDao().queryBuilder()
                    .where(HistoryHomePageDao.Properties.Rid.eq(rid)
                            ,HistoryHomePageDao.Properties.Iid.eq(iid),HistoryHomePageDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 returns entries of every type for the rid and iid; any other value returns only that
     * type. Both branches sort by RecordTime, newest first.
     */
    public static List<HistoryHomePage> loadHistory(long rid,long iid,long type){
        List<HistoryHomePage> historyHomePages = null;
        try {
            if (type == 0){
                historyHomePages =  BaseApplication.getUserDaoSession().getHistoryHomePageDao().queryBuilder()
                        .where(HistoryHomePageDao.Properties.Rid.eq(rid)
                        ,HistoryHomePageDao.Properties.Iid.eq(iid)).orderDesc(HistoryHomePageDao.Properties.RecordTime).list();
            }else {
                historyHomePages =     BaseApplication.getUserDaoSession().getHistoryHomePageDao().queryBuilder()
                        .where(HistoryHomePageDao.Properties.Rid.eq(rid)
                        ,HistoryHomePageDao.Properties.Type.eq(type),HistoryHomePageDao.Properties.Iid.eq(iid)).orderDesc(HistoryHomePageDao.Properties.RecordTime).list();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyHomePages;
    }
}
