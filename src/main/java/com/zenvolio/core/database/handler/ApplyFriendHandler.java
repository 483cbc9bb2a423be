/*
 * Stores friend-request records (ApplyFriend) in the user's greenDAO session through a lazily
 * created singleton. Records are keyed by a string id and grouped by role id. The status field is
 * set to 1 when an existing request is saved again and to 2 when it is handled. The IsUnRead field
 * counts as unread when it is 0 and is set to 1 by markNewFriendsRead. Every database method
 * catches and prints its own exceptions and logs its elapsed milliseconds through
 * LogUtil2.logError. None of the write methods call notifyListeners, so callers must notify
 * registered listeners themselves after a change.
 */
package com.zenvolio.core.database.handler;

import android.content.ContentValues;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.ApplyFriend;
import com.zenvolio.core.database.dao.ApplyFriendDao;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import de.greenrobot.dao.query.WhereCondition;

public class ApplyFriendHandler {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApplyFriendHandler instance;
    /**
     * A plain list: addListener does not check for duplicates. A listener added twice is notified
     * twice, and removeListener takes out one copy at a time.
     */
    private List<ApplyFriendListener> listeners = new ArrayList<ApplyFriendHandler.ApplyFriendListener>();
	
	
	private ApplyFriendHandler(){
	}
	
	/**
	 * Synchronized so that two threads calling this at the same time cannot each create an
	 * instance.
	 */
	public static synchronized ApplyFriendHandler getInstance(){
		if(instance == null){
			instance = new ApplyFriendHandler();
		}
		return instance;
	}
	
	/**
	 * get friend apply messages
	 * @param ruid	target role id
	 * @return		friend apply messages
	 */
	public List<ApplyFriend> getApplyFriends2(long ruid){
    	// Returns the role's records newest first by Updatetime. The list can be empty, and the
    	// result is null if the query throws.
    	List<ApplyFriend> friends = null;
		long startTime = System.currentTimeMillis();
		try {
			friends = BaseApplication.getUserDaoSession().getApplyFriendDao().queryBuilder()
					.where(ApplyFriendDao.Properties.Roleid.eq(ruid))
							.orderDesc(ApplyFriendDao.Properties.Updatetime).list();
		} catch (Exception e) {
            e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		LogUtil2.logError("ApplyFriendHandler", "getApplyFriends() cost time "+(endTime - startTime));
		return friends;
    }
	
	/**
	 * Finds the request whose id is one of the three prefixes followed by uid, rid and toRid. For
	 * example, uid 12, rid 34 and toRid 56 give "APPLYFRIEND123456". The method then sets its
	 * status to 2 and writes it. If no record matches, nothing changes.
	 */
	public void updateFriendStatus(long uid,long rid,long toRid){
		long startTime = System.currentTimeMillis();
		ApplyFriend friend = null;
		try {
			// the message id may carry any of these three prefixes
			friend = BaseApplication.getUserDaoSession().getApplyFriendDao().queryBuilder()
					.whereOr(ApplyFriendDao.Properties.Id.eq((Object) ("SYSTEMFRIEND"+String.valueOf(uid)+String.valueOf(rid)+toRid)),
							ApplyFriendDao.Properties.Id.eq((Object) ("APPLYFRIEND"+String.valueOf(uid)+String.valueOf(rid)+toRid)),
							new WhereCondition[]{ApplyFriendDao.Properties.Id.eq((Object) ("ADD_PHONE_CONTACT"+String.valueOf(uid)+String.valueOf(rid)+toRid))})
					.limit(1).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(friend != null){
			friend.setStatus(2);
			updateRead2(friend);
		}
		
		long endTime = System.currentTimeMillis();
		LogUtil2.logError("ApplyFriendHandler", "updateStatus(long uid, long rid, long toRid) cost time "+(endTime - startTime));
	}
	
	/**
	 * Overwrites the head image and nickname on every record whose Rid equals sendAppId, in one
	 * transaction. An empty match writes nothing.
	 */
	public void updateSenderAvatar(long sendAppId,String senderAppName,String avatar){
		try {
			long startTime = System.currentTimeMillis();
			List<ApplyFriend> friend = BaseApplication.getUserDaoSession().getApplyFriendDao().queryBuilder()
					.where(ApplyFriendDao.Properties.Rid.eq(sendAppId)).list();
			for(ApplyFriend f : friend){
				f.setHeadImg(avatar);
				f.setNickName(senderAppName);
			}
			BaseApplication.getUserDaoSession().getApplyFriendDao().updateInTx(friend);
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("ApplyFriendHandler", "updateNewFriendSenderAvatar() cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works as an upsert by id. An existing record is marked unread (0), set to status 1 and given
	 * the new verify code and the current time. Its message is replaced only when the new syscode
	 * is 30001, and the other fields of newFriend are ignored. A new record is inserted with the
	 * current update time.
	 */
	public void saveFriend2(ApplyFriend newFriend){
		long startTime = System.currentTimeMillis();
		try {
			ApplyFriend existFriend = BaseApplication.getUserDaoSession().getApplyFriendDao()
					.load(newFriend.getId());
			if(existFriend !=null){
				existFriend.setIsUnRead(0);
				existFriend.setStatus(1);
                if (newFriend.getSyscode() == 30001) {
                    existFriend.setMessage(newFriend.getMessage());
                }
				existFriend.setVerifyCode(newFriend.getVerifyCode());
				existFriend.setUpdatetime(new Date().getTime());
				updateRead2(existFriend);
			}else{
				newFriend.setUpdatetime(new Date().getTime());
                BaseApplication.getUserDaoSession().getApplyFriendDao().insert(newFriend);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		LogUtil2.logError("ApplyFriendHandler", "saveFriend() cost time "+(endTime - startTime));
	}
	


	/**
	 * Counts the role's records whose IsUnRead is 0. The result is 0 when there are none or when
	 * the query throws.
	 */
	public long getUnreadCount(long rid){
		long count = 0;
		try {
			long startTime = System.currentTimeMillis();
			count = BaseApplication.getUserDaoSession().getApplyFriendDao().queryBuilder()
					.where(ApplyFriendDao.Properties.Roleid.eq(rid),new WhereCondition[]{ApplyFriendDao.Properties.IsUnRead.eq(0)}).count();
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("ApplyFriendHandler", "getCountUnread() cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
	public interface ApplyFriendListener{
		void onFriendChanged(ApplyFriend notify);
	}
	
	
	public void addListener(ApplyFriendListener lis){
		listeners.add(lis);
	}
	
	public void removeListener(ApplyFriendListener lis){
		if(listeners !=null && listeners.contains(lis)){
			listeners.remove(lis);
		}
	}
	
	/**
	 * Listeners are called in the order they were added, on the caller's thread. A callback that
	 * adds or removes a listener changes the list while it is being iterated, which throws
	 * ConcurrentModificationException.
	 */
	public void notifyListeners(ApplyFriend newFriend){
		if(listeners==null || listeners.size() <=0){
			return;
		}
		for(ApplyFriendListener lis : listeners){
			lis.onFriendChanged(newFriend);
		}
	}
	
	

	/**
	 * Runs one raw SQL UPDATE instead of loading entities. For toRoleId 7, the where clause
	 * becomes "<Roleid column> = 7 and <IsUnRead column> = 0", and every matching row gets
	 * IsUnRead 1. ApplyFriend objects already loaded in memory keep their old value.
	 */
	public void markNewFriendsRead(long toRoleId){
		try {
			ApplyFriendDao notifyDao = BaseApplication.getUserDaoSession().getApplyFriendDao();
			long startTime = System.currentTimeMillis();
			ContentValues cv = new ContentValues();
			cv.put(ApplyFriendDao.Properties.IsUnRead.columnName, 1);
			String whereClause = ApplyFriendDao.Properties.Roleid.columnName + " = " + toRoleId + " and " + ApplyFriendDao.Properties.IsUnRead.columnName + " = 0";
			notifyDao.getDatabase().update(notifyDao.getTablename(), cv, whereClause, null);
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("ApplyFriendHandler", "updateNewFriendStatus() cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}


	/**
	 * Deletes by the entity's key, so only the id of newFriend matters.
	 */
	public void deleteFriend(ApplyFriend newFriend){
		long startTime = System.currentTimeMillis();
		try {
			BaseApplication.getUserDaoSession().getApplyFriendDao().delete(newFriend);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		LogUtil2.logError("ApplyFriendHandler", "delete() cost time "+(endTime - startTime));
	}
	
	/**
	 * Writes the whole entity back by its key. The other methods call this after changing status,
	 * and a row that is missing or a write that fails only prints the error.
	 */
	public void updateRead2(ApplyFriend message) {
		try {
			long startTime = System.currentTimeMillis();
			BaseApplication.getUserDaoSession().getApplyFriendDao().update(message);
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("ApplyFriendHandler", "updateRead(ApplyFriend friend) cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sets to status 2 each record that has Cid toRoleId, Rid fromUid, Syscode type and status 1.
	 * Each record is written separately rather than in one transaction, so a failure part way
	 * leaves the earlier ones updated.
	 */
	public void markFriendsHandled(long fromUid,int type,long toRoleId){
        try {
			List<ApplyFriend> friends = BaseApplication.getUserDaoSession().getApplyFriendDao().queryBuilder()
					.where(ApplyFriendDao.Properties.Cid.eq(toRoleId),new WhereCondition[]{ApplyFriendDao.Properties.Rid.eq(fromUid),
							ApplyFriendDao.Properties.Syscode.eq(type),ApplyFriendDao.Properties.Status.eq(1)})
					.list();
			if(friends != null&&friends.size()>0){
				for(ApplyFriend friend:friends){
					friend.setStatus(2);
					updateRead2(friend);
				}

			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
