/*
 * Stores and reads feed notification rows for a role through the user DAO session, and hands new
 * notifications to registered listeners. The database methods share no state: each builds its own
 * greenDAO query, times it and logs the elapsed milliseconds. On an exception each prints the
 * stack trace and returns null, 0 or false. The only instance state is the listener list, reached
 * through the lazily created singleton. Rows with UnRead 0 are the ones the unread queries and
 * counts pick up; markFeedNotifysRead turns them to 1, and getReadCount counts those.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.FeedNotifyBean;
import com.zenvolio.core.database.dao.FeedNotifyBeanDao;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class FeedNotifyHandler {

    /**
     * Created on the first addListener call, so it stays null until then; removeListener and
     * notifyListeners treat null as having no listeners.
     */
    private List<FeedNotifyListener> listeners;

    private static FeedNotifyHandler instance;

    private FeedNotifyHandler() {
    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot create two handlers
     * with separate listener lists.
     */
    public synchronized static FeedNotifyHandler getInstance() {
        if (instance == null) {
            instance = new FeedNotifyHandler();
        }
        return instance;
    }


    /**
     * 根据我的角色Id获取动态
     */
    public List<FeedNotifyBean> getFeedNotifys2(long myRoleId, int start) {
        List<FeedNotifyBean> feedNotifyBeans = null;
        try {
            long s = System.currentTimeMillis();
            // Newest first by Id. The start argument is the row cap passed to limit, not an
            // offset, so passing 20 returns at most the 20 highest-Id rows for this role. No rows
            // gives an empty list; a failure leaves null.
            feedNotifyBeans = BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder().where(FeedNotifyBeanDao
                    .Properties.Rid.eq(myRoleId)).orderDesc(FeedNotifyBeanDao.Properties.Id).limit(start)
                    .list();
            LogUtil2.logError("FeedNotifyHandler", "getFeedNotifys(2) cost time " + (System.currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedNotifyBeans;
    }

    /**
     * 根据我的角色Id获取动态，并按Id筛选
     */
    public List<FeedNotifyBean> getFeedNotifysFiltered(long myRoleId, long feedId, int
            start) {
        List<FeedNotifyBean> feedNotifyBeans = null;
        try {
            long s = System.currentTimeMillis();
            // Keyset paging: only rows with an Id below feedId, newest first, capped at start
            // rows. With ids 1 to 10 and start 3, getFeedNotifys2 returns 10, 9, 8; passing 8 here
            // then yields 7, 6, 5.
            feedNotifyBeans = BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder().where(FeedNotifyBeanDao
                    .Properties.Rid.eq(myRoleId), FeedNotifyBeanDao.Properties.Id.lt(feedId))
                    .orderDesc(FeedNotifyBeanDao.Properties.Id).limit(start).list();

            LogUtil2.logError("FeedNotifyHandler", "getFeedNotifys(1) cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedNotifyBeans;
    }

    public void deleteFeedNotify2(long aid) {
        try {
            long s = System.currentTimeMillis();
            // Deletes in SQL by Id; FeedNotifyBean objects already loaded stay in the session's
            // identity scope and are not evicted.
            BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder().where(FeedNotifyBeanDao.Properties.Id.eq(aid))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            LogUtil2.logError("FeedNotifyHandler", "deleteFeedNotify() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicate registrations are ignored through contains, which compares with the listener's
     * equals.
     */
    public void addListener(FeedNotifyListener l) {
        if (listeners != null) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        } else {
            listeners = new ArrayList<>();
            listeners.add(l);
        }
    }

    /**
     * Calls each listener in registration order on the caller's thread. A listener must not add or
     * remove listeners from inside onFeedNotify, because the for-each over the ArrayList would
     * then throw ConcurrentModificationException. Nothing here stores the bean.
     */
    public void notifyListeners(FeedNotifyBean bean, long feedId) {
        if (listeners != null) {
            for (FeedNotifyListener l : listeners) {
                l.onFeedNotify(bean, feedId);
            }
        }
    }

    /**
     * Receives a notification together with a feed id; notifyListeners passes both through
     * unchanged.
     */
    public interface FeedNotifyListener {
        void onFeedNotify(FeedNotifyBean bean, long feedId);
    }

    public boolean saveFeedNotify2(FeedNotifyBean bean) {
        boolean ret;
        try {
            long s = System.currentTimeMillis();
            // Type 4 rows are deduplicated: if a row with the same sender, type 4 and FeedId
            // already exists, nothing is inserted and false is returned. The lookup does not
            // filter on Rid, so a match under another role also blocks the insert. limit(1) keeps
            // unique() from throwing when several rows match.
            if (bean.getType() == 4) {
                FeedNotifyBean feedNotifyBean = BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder().where
                        (FeedNotifyBeanDao.Properties.SenderId.eq(bean.getSenderId()), FeedNotifyBeanDao
                                        .Properties.Type.eq(4),
                                FeedNotifyBeanDao.Properties.FeedId.eq(bean.getFeedId())).limit(1).unique();
                if (feedNotifyBean != null) {
                    return false;
                } else {
                    LogUtil2.logError("FeedNotifyHandler","rid="+bean.getRid()+
                            " type="+bean.getType()+" feedId="+bean.getFeedId());
                }
            }
            // Other types are inserted with no duplicate check. A null bean or a failing insert
            // lands in the catch and returns false, the same result as a skipped duplicate.
            BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().insert(bean);
            LogUtil2.logError("FeedNotifyHandler", "saveFeedNotify() cost time " + (System
                    .currentTimeMillis() - s));
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public List<FeedNotifyBean> getUnReadFeedNotifys2(long myRoleId, int start) {
        List<FeedNotifyBean> feedNotifyBeans = null;
        try {
            long s = System.currentTimeMillis();
            // Same paging as getFeedNotifys2, restricted to rows with UnRead 0.
            feedNotifyBeans = BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder().where(FeedNotifyBeanDao
                    .Properties.Rid.eq(myRoleId), FeedNotifyBeanDao.Properties.UnRead.eq(0))
                    .orderDesc(FeedNotifyBeanDao.Properties.Id).limit(start)
                    .list();
            LogUtil2.logError("FeedNotifyHandler", "getUnReadFeedNotifys() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedNotifyBeans;
    }

    public void deleteFeedNotifyAll2(long myRoleId) {
        try {
            long s = System.currentTimeMillis();
            // Removes every notification row of the role in one SQL delete, without evicting
            // entities already loaded.
            BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder().where(FeedNotifyBeanDao.Properties.Rid.eq
                    (myRoleId)).buildDelete().executeDeleteWithoutDetachingEntities();
            LogUtil2.logError("FeedNotifyHandler", "deleteFeedNotifyAll() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing a listener that was never added, or calling this before any addListener, does
     * nothing.
     */
    public void removeListener(FeedNotifyListener l) {
        if (listeners != null) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    public long getUnReadCount2(long myRoleId) {
        long count = 0;
        try {
            long s = System.currentTimeMillis();
            // Counts in SQL rather than loading rows; returns 0 both when there are none and when
            // the query fails.
            count = BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder().where(FeedNotifyBeanDao
                    .Properties.Rid.eq(myRoleId), FeedNotifyBeanDao.Properties.UnRead.eq(0)).count();
            LogUtil2.logError("FeedNotifyHandler", "getUnReadCount() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public long getReadCount(long myRoleId) {
        long count = 0;
        try {
            long s = System.currentTimeMillis();
            // Counts the rows already at UnRead 1, such as those set by markFeedNotifysRead.
            count = BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder().where(FeedNotifyBeanDao
                    .Properties.Rid.eq(myRoleId), FeedNotifyBeanDao.Properties.UnRead.eq(1)).count();
            LogUtil2.logError("FeedNotifyHandler", "getUnReadCount() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public FeedNotifyBean getLastUnReadFeedNotify2(long myRoleId) {
        FeedNotifyBean bean = null;
        try {
            long s = System.currentTimeMillis();
            // Returns the single highest-Id unread row, or null when there is none or the query
            // fails; limit(1) keeps unique() from throwing.
            bean = BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder().where(FeedNotifyBeanDao
                    .Properties.Rid.eq(myRoleId), FeedNotifyBeanDao.Properties.UnRead.eq(0))
                    .orderDesc(FeedNotifyBeanDao.Properties.Id).limit(1)
                    .unique();
            LogUtil2.logError("FeedNotifyHandler", "getLastUnReadFeedNotify() cost time " +
                    "" + (System.currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public void markFeedNotifysRead(long myRoleId) {
        try {
            long s = System.currentTimeMillis();
            // Loads every unread row of the role, sets UnRead to 1 in memory, then writes them
            // back in one transaction through updateInTx. With no unread rows the list is empty
            // and nothing is written.
            List<FeedNotifyBean> feedNotifyBeans = BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().queryBuilder()
                    .where(FeedNotifyBeanDao
                            .Properties.Rid.eq(myRoleId), FeedNotifyBeanDao.Properties.UnRead.eq(0)).list();
            for (FeedNotifyBean feedNotifyBean : feedNotifyBeans) {
                feedNotifyBean.setUnRead(1);
            }
            BaseApplication.getUserDaoSession().getFeedNotifyBeanDao().updateInTx(feedNotifyBeans);
            LogUtil2.logError("FeedNotifyHandler", "updateMsgRead() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
