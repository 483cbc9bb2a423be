package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.LocalFeed;
import com.zenvolio.core.database.dao.LocalFeedDao;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches feeds per roleId and sendingType as Gson JSON in LocalFeed rows. SendingStatus is 0 for
 * stored or confirmed feeds, 1 for a failed send, and 2 for a send awaiting its result.
 */
public class FeedHandler {

	private static void saveFeed2(LocalFeed localFeed) {
		long time = System.currentTimeMillis();
		try {
			BaseApplication.getUserDaoSession().getLocalFeedDao().insert(localFeed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil2.logError("FeedHandler","saveFeed() cost time " + (System.currentTimeMillis() - time));
	}
	
	/**
	 * Saves a just-posted feed with status 2. Its FeedId is whatever f carries until
	 * updateFeedSendingResult replaces it.
	 */
	public static void saveLocalFeed(MyFeed f, long roleId, int sendingType){
		LocalFeed localFeed = new LocalFeed();
		localFeed.setRoleId(roleId);
        localFeed.setFromType(sendingType);
		localFeed.setFeedString(GsonUtil.toJson(f));
		localFeed.setFeedId(f.getFeedId());
		localFeed.setSendingStatus(2);
		saveFeed2(localFeed);
	}
	
	public static void saveLocalFeeds(List<LocalFeed> localFeeds){
		long time = System.currentTimeMillis();
		try {
			BaseApplication.getUserDaoSession().getLocalFeedDao().insertInTx(localFeeds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil2.logError("FeedHandler","saveFeedList() cost time " + (System.currentTimeMillis() - time));
	}
	
	/**
	 * Old rows are deleted even when feeds is null, and then nothing is saved. The delete filters
	 * on SendingStatus 0 as well as role and type, so rows with status 1 or 2 stay alongside the
	 * new list.
	 */
	public static void replaceFeedList(List<MyFeed> feeds, long roleId, int sendingType){
		long time = System.currentTimeMillis();
		deleteFeedList2(roleId, sendingType);
		List<LocalFeed> localFeeds = new ArrayList<LocalFeed>();
		if (feeds!= null){
			for(MyFeed f:feeds){
				LocalFeed localFeed = new LocalFeed();
				localFeed.setRoleId(roleId);
                localFeed.setFromType(sendingType);
				localFeed.setFeedString(GsonUtil.toJson(f));
				localFeed.setFeedId(f.getFeedId());
				localFeed.setSendingStatus(0);
				localFeeds.add(localFeed);
			}
			saveLocalFeeds(localFeeds);
		}
		LogUtil2.logError("FeedHandler","saveFeedList() cost time " + (System.currentTimeMillis() - time));
	}
	
	/**
	 * Never returns null. It returns an empty list when nothing matches or the query throws.
	 */
	public static List<MyFeed> getFeedListByRoleId2(long roleId, int sendingType){
		long time = System.currentTimeMillis();
		List<LocalFeed> rs = null;
		List<MyFeed> feeds = new ArrayList<MyFeed>();
		try {
			rs = BaseApplication.getUserDaoSession().getLocalFeedDao().queryBuilder().where(LocalFeedDao.Properties.RoleId.eq(roleId), LocalFeedDao.Properties.FromType.eq(sendingType)).list();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(rs!= null && rs.size()>0){
			for (LocalFeed localFeed : rs){
				MyFeed f = GsonUtil.gson.fromJson(localFeed.getFeedString(), MyFeed.class);
				// Failed feeds go to the front, and since each is inserted at index 0, they end up
				// in reverse row order.
				if (localFeed.getSendingStatus() == 1){
					f.setSendingFailure(true);
					f.setLocalFeed(true);
					feeds.add(0, f);
				}else if (localFeed.getSendingStatus() == 2){
					f.setLocalFeed(true);
					// A pending feed counts as failed when published more than 6 * 60 * 1000 =
					// 360000 ms ago (7 minutes is 420000 ms), or when its publish time lies in the
					// future. A publish time of 0 never times out.
					if (f.getPublishTime() != 0 && (System.currentTimeMillis() - f.getPublishTime() > 6 * 60 * 1000 || System.currentTimeMillis() - f.getPublishTime() < 0)){
						f.setSendingFailure(true);
						feeds.add(0, f);
					}else {
						feeds.add(f);
					}
				}else {
					feeds.add(f);
				}
			}
		}
		
		LogUtil2.logError("FeedHandler","getFeedListByRoleId() cost time " + (System.currentTimeMillis() - time));
		return feeds;
	}

    /**
     * Same rules as getFeedListByRoleId2, but every row of the role and type is parsed and kept
     * only if its feedBelongId equals belongId.
     */
    public static List<MyFeed> getFeedListByBelongId(long roleId, int sendingType, long belongId) {
        long time = System.currentTimeMillis();
        List<LocalFeed> rs = null;
        List<MyFeed> feeds = new ArrayList<MyFeed>();
        try {
            rs = BaseApplication.getUserDaoSession().getLocalFeedDao().queryBuilder().where(LocalFeedDao.Properties.RoleId.eq(roleId), LocalFeedDao.Properties.FromType.eq(sendingType)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(rs!= null && rs.size()>0){
            for (LocalFeed localFeed : rs){
                MyFeed f = GsonUtil.gson.fromJson(localFeed.getFeedString(), MyFeed.class);
                if (f.getFeedBelongId() == belongId) {
                    if (localFeed.getSendingStatus() == 1){
                        f.setSendingFailure(true);
                        f.setLocalFeed(true);
                        feeds.add(0, f);
                    }else if (localFeed.getSendingStatus() == 2){
                        f.setLocalFeed(true);
                        if (f.getPublishTime() != 0 && (System.currentTimeMillis() - f.getPublishTime() > 6 * 60 * 1000 || System.currentTimeMillis() - f.getPublishTime() < 0)){
                            f.setSendingFailure(true);
                            feeds.add(0, f);
                        }else {
                            feeds.add(f);
                        }
                    }else {
                        feeds.add(f);
                    }
                }
            }
        }
        LogUtil2.logError("FeedHandler","getFeedListByRoleId() cost time " + (System.currentTimeMillis() - time));
        return feeds;
    }
	
	public static void deleteFeedList2(long roleId, int sendingType){
		long time = System.currentTimeMillis();
		try {
			BaseApplication.getUserDaoSession().getLocalFeedDao().queryBuilder().where(LocalFeedDao.Properties.RoleId.eq(roleId), LocalFeedDao.Properties.FromType.eq(sendingType), LocalFeedDao.Properties.SendingStatus.eq(0)).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil2.logError("FeedHandler","deleteFeedList() cost time " + (System.currentTimeMillis() - time));
	}
	
	public static void deleteFeedByFeedId2(long id, long roleId, int sendingType){
		long time = System.currentTimeMillis();
		try {
			BaseApplication.getUserDaoSession().getLocalFeedDao().queryBuilder().where(LocalFeedDao.Properties.RoleId.eq(roleId), LocalFeedDao.Properties.FromType.eq(sendingType), LocalFeedDao.Properties.FeedId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil2.logError("FeedHandler","deleteFeedByFeedId() cost time " + (System.currentTimeMillis() - time));
	}
	
	/**
	 * Looks the row up by roleId and the local id, without FromType. On success, the row and its
	 * JSON both take the server feedId and lose the local and failure flags. On failure, only the
	 * status changes, and the failure flag is set again when the row is read.
	 */
	public static void updateFeedSendingResult(boolean result, long id, long feedId, long roleId){
		long time = System.currentTimeMillis();
		try {
			LocalFeed localFeed = BaseApplication.getUserDaoSession().getLocalFeedDao().queryBuilder().where(LocalFeedDao.Properties.RoleId.eq(roleId), LocalFeedDao.Properties.FeedId.eq(id)).limit(1).unique();
			if (localFeed != null){
				if (!result){
					localFeed.setSendingStatus(1);
				}else {
					localFeed.setSendingStatus(0);
					localFeed.setFeedId(feedId);

					MyFeed f = GsonUtil.gson.fromJson(localFeed.getFeedString(), MyFeed.class);
					f.setLocalFeed(false);
					f.setFeedId(feedId);
					f.setSendingFailure(false);
					localFeed.setFeedString(GsonUtil.toJson(f));
				}
				
				BaseApplication.getUserDaoSession().getLocalFeedDao().update(localFeed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil2.logError("FeedHandler","updateFeedSendingStatus(2) cost time " + (System.currentTimeMillis() - time));
	}
	
	/**
	 * feed.isLocalFeed() decides the outcome. Still local means the send failed, giving status 1
	 * with the JSON untouched. Otherwise the row takes feed's id and JSON. A null feed only
	 * matters when a row is found, and then the exception is printed and nothing is written.
	 */
	public static void updateLocalFeedStatus(long id, MyFeed feed, long roleId, int sendingType){
		long time = System.currentTimeMillis();
		try {
			LocalFeed localFeed = BaseApplication.getUserDaoSession().getLocalFeedDao().queryBuilder().where(LocalFeedDao.Properties.RoleId.eq(roleId), LocalFeedDao.Properties.FromType.eq(sendingType), LocalFeedDao.Properties.FeedId.eq(id)).limit(1).unique();
			if (localFeed != null){
				if (feed.isLocalFeed()){
					localFeed.setSendingStatus(1);
				}else {
					localFeed.setSendingStatus(0);
					localFeed.setFeedId(feed.getFeedId());
					localFeed.setFeedString(GsonUtil.toJson(feed));
				}
				BaseApplication.getUserDaoSession().getLocalFeedDao().update(localFeed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil2.logError("FeedHandler","updateFeedSendingStatus(1) cost time " + (System.currentTimeMillis() - time));
	}
}
