/*
 * Keeps unsent comment drafts, one CommentCache row for each role, target and type triple. Saving
 * an empty draft deletes the row, and saving text inserts the row or overwrites its content. Reads
 * return either the row or just its text. saveOrUpdate uses getCommentCache and deleteCommentCache
 * for lookup and removal, so all three work on the same three-column key.
 */
package com.zenvolio.core.database.handler;

import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.CommentCache;
import com.zenvolio.core.database.dao.CommentCacheDao;

/**
 * 评论缓存信息的接口类
 */
public class CommentCacheHandler {

    /*
     ///////////////////////////////////////////////////////////////////////////
     // 评论缓存
     ///////////////////////////////////////////////////////////////////////////
     */

    public static void saveOrUpdate(CommentCache commentCache) {
        try {
            long startTime = System.currentTimeMillis();
            // TextUtils.isEmpty treats null and zero-length content alike, so clearing the input
            // removes the draft instead of storing an empty one.
            if (TextUtils.isEmpty(commentCache.getContent())) {
                deleteCommentCache(commentCache.getRoleId(), commentCache.getTargetId(), commentCache.getType());
            } else {
                // Only the content is copied onto the existing row; its id and key columns stay as
                // they are.
                CommentCache savedCache = getCommentCache(commentCache.getRoleId(), commentCache.getTargetId(), commentCache.getType());
                if (savedCache == null) {
                    BaseApplication.getUserDaoSession().getCommentCacheDao().insert(commentCache);
                } else {
                    savedCache.setContent(commentCache.getContent());
                    BaseApplication.getUserDaoSession().getCommentCacheDao().update(savedCache);
                }
            }
            LogUtil2.logError("CommentCacheHandler", "saveOrUpdate() cost time " + (System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no draft exists and when the lookup failed, so callers cannot tell
     * these cases apart.
     */
    public static String getCommentContent(long roleId, long targetId, int type) {
        String content = null;
        try {
            CommentCache commentCache = getCommentCache(roleId, targetId, type);
            if (commentCache != null) {
                content = commentCache.getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static CommentCache getCommentCache(long roleId, long targetId, int type) {
        CommentCache commentCache = null;
        try {
            long startTime = System.currentTimeMillis();
            // limit(1).unique() yields at most one row, or null when nothing matches.
            commentCache = BaseApplication.getUserDaoSession().getCommentCacheDao().queryBuilder().where(CommentCacheDao.Properties.RoleId.eq(roleId), CommentCacheDao.Properties.TargetId.eq(targetId), CommentCacheDao.Properties.Type.eq(type)).limit(1).unique();
            LogUtil2.logError("CommentCacheHandler", "getCommentCache() cost time "+(System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentCache;
    }

    public static void deleteCommentCache(long roleId, long targetId, int type) {
        try {
            long startTime = System.currentTimeMillis();
            // Deletes every row with this role, target and type, not just the first.
            BaseApplication.getUserDaoSession().getCommentCacheDao().queryBuilder().where(CommentCacheDao.Properties.RoleId.eq(roleId), CommentCacheDao.Properties.TargetId.eq(targetId), CommentCacheDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
            LogUtil2.logError("CommentCacheHandler", "deleteCommentCache() cost time "+(System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
