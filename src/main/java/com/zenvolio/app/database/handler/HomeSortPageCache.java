/*
 * Caches a goods category list per iid and parent id as one JSON row, replacing the previous row
 * on each save.
 */
package com.zenvolio.app.database.handler;

import com.zenvolio.app.module.shopping.bean.SearchGoodsTypeBean;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.HomeSortPage;
import com.zenvolio.core.database.dao.HomeSortPageDao;
import com.zenvolio.core.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HomeSortPageCache {

    /**
     * Deleting every row for (iid, parentId) before inserting keeps at most one row per pair.
     * loadSortPage relies on this when it reads only the first row. Errors are printed and
     * swallowed.
     */
    public static void saveSortPage(List<SearchGoodsTypeBean> searchGoodsTypeBeans,long parentId,long iid){
        try {
            BaseApplication.getUserDaoSession().getHomeSortPageDao().queryBuilder()
                    .where(HomeSortPageDao.Properties.Iid.eq(iid),HomeSortPageDao.Properties.ParentId.eq(parentId)).buildDelete().executeDeleteWithoutDetachingEntities();
            HomeSortPage homeSortPage = new HomeSortPage();
            homeSortPage.setIid(iid);
            homeSortPage.setParentId(parentId);
            String json = GsonUtil.gson.toJson(searchGoodsTypeBeans);
            homeSortPage.setContent(json);
            BaseApplication.getUserDaoSession()
                    .getHomeSortPageDao()
                    .insertOrReplace(homeSortPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the decoded list from the first row for (iid, parent), or null if there is no row or
     * decoding fails.
     */
    public static List<SearchGoodsTypeBean> loadSortPage(long iid,long parent){
        List<SearchGoodsTypeBean> searchGoodsTypeBeans = null;
        try {
            List<HomeSortPage> homeSortPages =    BaseApplication.getUserDaoSession().getHomeSortPageDao().queryBuilder()
                    .where(HomeSortPageDao.Properties.Iid.eq(iid),HomeSortPageDao.Properties.ParentId.eq(parent)).list();
            if (homeSortPages != null && homeSortPages.size() > 0){
               HomeSortPage homeSortPage = homeSortPages.get(0);
                searchGoodsTypeBeans = GsonUtil.gson.fromJson(homeSortPage.getContent(),new TypeToken<List<SearchGoodsTypeBean>>(){}.getType());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchGoodsTypeBeans;
    }

}
