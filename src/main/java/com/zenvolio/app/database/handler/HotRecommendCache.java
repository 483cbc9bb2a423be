/*
 * Caches hot recommendation items for one owner id. Each HotObj is copied field by field into a
 * HotRecommend entity on save, and back again on load. Saving replaces all rows of that owner,
 * which is stored in CurrentIid, in one batch. Save failures are logged, but load lets exceptions
 * through to the caller.
 */
package com.zenvolio.app.database.handler;

import com.zenvolio.app.network.restful.api.request.outdoors.HotObj;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.HotRecommend;
import com.zenvolio.core.database.dao.HotRecommendDao;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class HotRecommendCache {
    /**
     * Tag for the error line logged when a save fails.
     */
    private static String logTag = "HotRecommendHandler";
    /**
     * A null list returns before touching the database, so the old cache is kept; an empty list
     * clears it. rId is stored in CurrentIid, separate from each item's own iid.
     */
    public static void saveHotRecommends(List<HotObj> hotObjs,long rId){
        if (hotObjs == null){
            return;
        }
        List<HotRecommend> hotRecommendList = new ArrayList<>();
        for (HotObj one :
                hotObjs) {
            HotRecommend hotRecommend = new HotRecommend();
            hotRecommend.setId(one.getId());
            hotRecommend.setCreateTime(one.getCreateTime());
            hotRecommend.setDesc(one.getDesc());
            hotRecommend.setCurrentIid(rId);
            hotRecommend.setIid(one.getIid());
            hotRecommend.setImg(one.getImg());
            hotRecommend.setImgPath(one.getImgPath());
            hotRecommend.setIname(one.getIname());
            hotRecommend.setIsPraise(one.isPraise());
            hotRecommend.setNickName(one.getNickName());
            hotRecommend.setPraiseNum(one.getPraiseNum());
            hotRecommend.setReadNum(one.getReadNum());
            hotRecommend.setTitle(one.getTitle());
            hotRecommend.setType(one.getType());
            hotRecommend.setSenderRid(one.getSenderRid());

            hotRecommendList.add(hotRecommend);
        }
        try {
            // Delete and insert are two separate steps, so if the insert fails after the delete,
            // the owner is left with no cached items.
            BaseApplication.getUserDaoSession().getHotRecommendDao()
                    .queryBuilder().where(HotRecommendDao.Properties.CurrentIid.eq(rId)).buildDelete().executeDeleteWithoutDetachingEntities();
            BaseApplication.getUserDaoSession()
                    .getHotRecommendDao()
                    .insertOrReplaceInTx(hotRecommendList);
        } catch (Exception e) {
            LogUtil2.logError(logTag,"message = "+e.getMessage());
        }

    }

    /**
     * Not wrapped in a try, so database errors reach the caller. Returns null rather than an empty
     * list when the owner has no rows. CurrentIid is not copied back onto HotObj.
     */
    public static List<HotObj> loadHotObjs(long rid){
        List<HotRecommend> hotRecommends = BaseApplication.getUserDaoSession().getHotRecommendDao().queryBuilder()
                .where(HotRecommendDao.Properties.CurrentIid.eq(rid)).list();
        if (hotRecommends != null && hotRecommends.size() > 0){
            List<HotObj> list = new ArrayList<>();
            for (HotRecommend hotRecommend :
                    hotRecommends) {
                HotObj hotObj = new HotObj();
                hotObj.setId(hotRecommend.getId());
                hotObj.setCreateTime(hotRecommend.getCreateTime());
                hotObj.setDesc(hotRecommend.getDesc());
                hotObj.setIid(hotRecommend.getIid());
                hotObj.setImg(hotRecommend.getImg());
                hotObj.setImgPath(hotRecommend.getImgPath());
                hotObj.setIname(hotRecommend.getIname());
                hotObj.setPraise(hotRecommend.getIsPraise());
                hotObj.setNickName(hotRecommend.getNickName());
                hotObj.setPraiseNum(hotRecommend.getPraiseNum());
                hotObj.setReadNum(hotRecommend.getReadNum());
                hotObj.setTitle(hotRecommend.getTitle());
                hotObj.setType(hotRecommend.getType());
                hotObj.setSenderRid(hotRecommend.getSenderRid());
                list.add(hotObj);
            }
            return list;
        }
        return null;
    }

}
