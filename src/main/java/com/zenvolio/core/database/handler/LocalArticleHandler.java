/*
 * Caches lists of Information objects as JSON strings in the user DAO session, one LocalArticle
 * row per item, keyed by role id and module id. saveInformations2 replaces the cache for a pair by
 * calling deleteArticles and then inserting. getArticlesByRoleId2 returns the stored rows and
 * leaves decoding of getContent to the caller.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.LocalArticle;
import com.zenvolio.core.database.dao.LocalArticleDao;
import com.zenvolio.core.information.bean.Information;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class LocalArticleHandler {

    public static String TAG = "InfoHandler";

    /**
     * Logs only the message of a failure and never throws, so saveInformations2 goes on to insert
     * even if this delete failed.
     */
    public static void deleteArticles(long myroleid, long moduleId) {
        try {
            BaseApplication.getUserDaoSession().getLocalArticleDao().queryBuilder()
                    .where(LocalArticleDao.Properties.Myroleid.eq(myroleid),
                            LocalArticleDao.Properties.ModuleId.eq(moduleId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            LogUtil2.logError(TAG, "message = " + e.getMessage());
        }
    }

    public static List<LocalArticle> getArticlesByRoleId2(long roleId, long moduleId) {
        List<LocalArticle> list = null;
        try {
            long s = System.currentTimeMillis();
            // Rows come back with no explicit order. No rows gives an empty list; a failure gives
            // null.
            list = BaseApplication.getUserDaoSession().getLocalArticleDao().queryBuilder().where(LocalArticleDao.Properties
                    .Myroleid.eq(roleId), LocalArticleDao.Properties.ModuleId.eq(moduleId)).list();
            LogUtil2.logError(TAG, "getArticlesByRoleId() cost time " + (System
                    .currentTimeMillis() - s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveInformations2(List<Information> informations, long myroleId, long
            moduleId) {
        try {
            long s = System.currentTimeMillis();
            // The pair's old rows are deleted before anything is built, so a null informations
            // list, which throws at the loop, still leaves the pair empty. Saving 3 items for
            // module 5 leaves exactly 3 rows for that role and module, whatever was there before;
            // insertInTx writes them in one transaction.
            deleteArticles(myroleId, moduleId);
            List<LocalArticle> articles = new ArrayList<>();
            for (Information information : informations) {
                LocalArticle article = new LocalArticle();
                article.setMyroleid(myroleId);
                article.setContent(GsonUtil.gson.toJson(information));
                article.setModuleId(moduleId);
                articles.add(article);
            }
            BaseApplication.getUserDaoSession().getLocalArticleDao().insertInTx(articles);
            LogUtil2.logError(TAG, "saveInformations() cost time " + (System.currentTimeMillis() -
                    s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
