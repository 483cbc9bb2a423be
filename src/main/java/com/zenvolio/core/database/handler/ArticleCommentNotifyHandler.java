/*
 * Keeps comment notifications for articles in the user's greenDAO session and a static list of
 * listeners. getCommentNotify2 returns the newest unread notification (highest Id) for a recipient
 * role, and getUnreadCount2 counts that role's unread notifications. saveCommentNotify2 only
 * inserts and does not notify anyone. Callers must call notifyListeners afterwards. The listener
 * list does not exist until the first addListener call, and before that notifyListeners does
 * nothing.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.database.dao.ArticleCommentNotifyDao;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.dao.query.WhereCondition;

public class ArticleCommentNotifyHandler {

    /**
     * Shared by all callers because it is static. It is created lazily and never cleared here.
     */
    private static List<ArticleCommentNotifyListener> listeners;


    /**
     * Returns null when the role has no unread notification or when the query throws.
     */
    public static ArticleCommentNotify getCommentNotify2(long rid){
    	long startTime = System.currentTimeMillis();
		ArticleCommentNotify notify = null;
		try {
			notify = BaseApplication.getUserDaoSession().getArticleCommentNotifyDao().queryBuilder()
					.where(ArticleCommentNotifyDao.Properties.ToRid.eq(rid),new WhereCondition[]{ArticleCommentNotifyDao.Properties.IsRead.eq(false)})
					.orderDesc(ArticleCommentNotifyDao.Properties.Id).limit(1).unique();
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("ArticleCommentNotifyHandler", "getCommentNotify() cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notify;
    }
    
	public static void saveCommentNotify2(ArticleCommentNotify commentNotify){
		long startTime = System.currentTimeMillis();
		try {
			// A plain insert: a notification whose key is already stored throws. That error is
			// printed, and nothing is saved.
			BaseApplication.getUserDaoSession().getArticleCommentNotifyDao().insert(commentNotify);
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("ArticleCommentNotifyHandler", "saveCommentNotify() cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public static interface ArticleCommentNotifyListener{
    	void onCommentNotifyChanged(ArticleCommentNotify info);
    }
    
    
    /**
     * Ignores a listener that is already registered, so each listener is called at most once per
     * notifyListeners call.
     */
    public static void addListener(ArticleCommentNotifyListener lis){
    	if(listeners == null)
    		listeners = new ArrayList<ArticleCommentNotifyHandler.ArticleCommentNotifyListener>();
    	if(!listeners.contains(lis))
    		listeners.add(lis);
    }
    
    public static void removeListener(ArticleCommentNotifyListener lis){
    	if(listeners!=null&&listeners.contains(lis))
    		listeners.remove(lis);
    }
    
    /**
     * Runs each callback on the caller's thread. A callback must not add or remove listeners,
     * since the list is being iterated.
     */
    public static void notifyListeners(ArticleCommentNotify info){
    	if(listeners == null)
    		return;
    	for(ArticleCommentNotifyListener lis : listeners){
    		lis.onCommentNotifyChanged(info);
    	}
    }
    
    /**
     * Returns 0 both when nothing is unread and when the query throws.
     */
    public static long getUnreadCount2(long rid){
    	long startTime = System.currentTimeMillis();
		long count = 0;
		try {
			count = BaseApplication.getUserDaoSession().getArticleCommentNotifyDao().queryBuilder()
				.where(ArticleCommentNotifyDao.Properties.ToRid.eq(rid),new WhereCondition[]{ArticleCommentNotifyDao.Properties.IsRead.eq(false)}).count();
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("ArticleCommentNotifyHandler", "getUnreadCount() cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
    }
}
