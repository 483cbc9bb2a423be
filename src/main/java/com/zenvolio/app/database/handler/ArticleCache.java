/*
 * Replaces the locally cached list for one role and module with a fresh list of items. Each save
 * method first clears LocalArticle rows for the role id and module id. It then stores every item
 * as its own JSON string in a LocalArticle row and inserts the batch in one transaction. The
 * clearing and the insert are separate steps, so a failure between them leaves that role and
 * module with no cached rows. Failures are printed and swallowed, so callers get no sign that a
 * save did not happen.
 */
package com.zenvolio.app.database.handler;

import com.zenvolio.app.module.base.bnb.bean.BnbListBean;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.MateInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.NoteInfo;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.LocalArticle;
import com.zenvolio.core.database.dao.LocalArticleDao;
import com.zenvolio.core.database.handler.LocalArticleHandler;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class ArticleCache extends LocalArticleHandler {
    /**
     * Tag used for the timing log lines written after each save.
     */
    public static String logTag = "InfoHandler";

    /**
     * Example: for rid 7 and moduleId 2 with three notes, every old row for (7, 2) is removed and
     * three new rows are added, each holding one note as JSON. An empty list just clears the cache
     * for that pair. A null list throws inside the loop after the delete has already run, and the
     * exception is caught.
     */
    public static void saveNotes(List<NoteInfo> noteInfos,long rid ,long moduleId){
        try {
            long curTime = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getLocalArticleDao().queryBuilder()
                    .where(LocalArticleDao.Properties.Myroleid.eq(rid), LocalArticleDao.Properties.ModuleId.eq(moduleId)).buildDelete().executeDeleteWithoutDetachingEntities();
            List<LocalArticle> localArticles = new ArrayList<>();
            for (NoteInfo ni :
                    noteInfos) {
                LocalArticle localArticle = new LocalArticle();
                localArticle.setMyroleid(rid);
                // The whole object is stored as JSON, so reading it back means deserialising into
                // the same type.
                String content = GsonUtil.gson.toJson(ni);
                localArticle.setContent(content);
                localArticle.setModuleId(moduleId);
                localArticles.add(localArticle);
            }
            BaseApplication.getUserDaoSession()
                    .getLocalArticleDao()
                    .insertInTx(localArticles);
            // Logs the elapsed milliseconds of the delete plus the insert, using the error-level
            // logger.
            LogUtil2.logError(logTag, "saveArticles() cost time " + (System.currentTimeMillis() - curTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same replace-all flow as saveNotes, but for MateInfo items. Mates and notes
     * share one table and are told apart only by rid and moduleId. So saving mates under a
     * moduleId also removes any notes stored under that same pair.
     */
    public static void saveMates(List<MateInfo> mateInfos,long rid ,long moduleId){
        try {
            long curTime = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getLocalArticleDao().queryBuilder()
                    .where(LocalArticleDao.Properties.Myroleid.eq(rid), LocalArticleDao.Properties.ModuleId.eq(moduleId)).buildDelete().executeDeleteWithoutDetachingEntities();
            List<LocalArticle> localArticles = new ArrayList<>();
            for (MateInfo ni :
                    mateInfos) {
                LocalArticle localArticle = new LocalArticle();
                localArticle.setMyroleid(rid);
                String content = GsonUtil.gson.toJson(ni);
                localArticle.setContent(content);
                localArticle.setModuleId(moduleId);
                localArticles.add(localArticle);
            }
            BaseApplication.getUserDaoSession()
                    .getLocalArticleDao()
                    .insertInTx(localArticles);
            LogUtil2.logError(logTag, "saveArticles() cost time " + (System.currentTimeMillis() - curTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears through the inherited deleteArticles(rid, moduleId) instead of an inline query, then
     * inserts one JSON row per BnbListBean. A null list throws in the loop after deleteArticles
     * has run, and the exception is caught.
     */
    public static void saveBnbList(List<BnbListBean> noteInfos, long rid , long moduleId){
        try {
            long curTime = System.currentTimeMillis();
            deleteArticles(rid, moduleId);
            List<LocalArticle> localArticles = new ArrayList<>();
            for (BnbListBean ni :
                    noteInfos) {
                LocalArticle localArticle = new LocalArticle();
                localArticle.setMyroleid(rid);
                String content = GsonUtil.gson.toJson(ni);
                localArticle.setContent(content);
                localArticle.setModuleId(moduleId);
                localArticles.add(localArticle);
            }
            BaseApplication.getUserDaoSession()
                    .getLocalArticleDao()
                    .insertInTx(localArticles);
            LogUtil2.logError(logTag, "saveInformations() cost time " + (System.currentTimeMillis() - curTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Replace-all save for ActivityInfo items, also clearing through the inherited
     * deleteArticles(rid, moduleId). A null list throws in the loop after that call has run, and
     * the exception is caught and printed.
     */
    public static void saveActivities(List<ActivityInfo> activityInfos, long rid, long moduleId){
        try {
            long curTime = System.currentTimeMillis();
            deleteArticles(rid, moduleId);
            List<LocalArticle> localArticles = new ArrayList<>();
            for (ActivityInfo a : activityInfos) {
                LocalArticle localArticle = new LocalArticle();
                localArticle.setMyroleid(rid);
                String content = GsonUtil.gson.toJson(a);
                localArticle.setContent(content);
                localArticle.setModuleId(moduleId);
                localArticles.add(localArticle);
            }
            BaseApplication.getUserDaoSession()
                    .getLocalArticleDao()
                    .insertInTx(localArticles);
            LogUtil2.logError(logTag, "saveArticles() cost time " + (System.currentTimeMillis() - curTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
