/*
 * Caches a whole goods list as one JSON row per iid and type string. Each save replaces that row,
 * and a load decodes the first matching row.
 */
package com.zenvolio.app.database.handler;

import com.zenvolio.app.module.shopping.bean.GoodsDetails;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.HomePageGoodsList;
import com.zenvolio.core.database.dao.HomePageGoodsListDao;
import com.zenvolio.core.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HomeGoodsListCache {

    /**
     * Deletes by iid and type, then inserts one row. Type is matched with SQL LIKE, so % or _
     * inside it act as wildcards and can clear more rows. rid is stored but plays no part in the
     * match.
     */
    public static void saveGoodsList(List<GoodsDetails> goodsDetailsList,long rid,long iid,String type){
        try {
            BaseApplication.getUserDaoSession().getHomePageGoodsListDao().queryBuilder()
                .where(HomePageGoodsListDao.Properties.Iid.eq(iid),HomePageGoodsListDao.Properties.Type.like(type)).buildDelete().executeDeleteWithoutDetachingEntities();
            HomePageGoodsList homePageGoodsList = new HomePageGoodsList();
            homePageGoodsList.setIid(iid);
            homePageGoodsList.setRid(rid);
            homePageGoodsList.setType(type);
            String json = GsonUtil.gson.toJson(goodsDetailsList);
            homePageGoodsList.setContent(json);
            BaseApplication.getUserDaoSession()
                    .getHomePageGoodsListDao()
                    .insertInTx(homePageGoodsList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when nothing is cached or on error. Only the first matching row is decoded,
     * even if LIKE matches several.
     */
    public static List<GoodsDetails> loadGoodsList(long iid,String type){
        List<GoodsDetails> goodsDetailsList = null;
        try {
            List<HomePageGoodsList> homePageGoodsLists =    BaseApplication.getUserDaoSession().getHomePageGoodsListDao().queryBuilder()
                    .where(HomePageGoodsListDao.Properties.Iid.eq(iid),HomePageGoodsListDao.Properties.Type.like(type)).list();
            if (homePageGoodsLists != null && homePageGoodsLists.size() > 0){
                HomePageGoodsList homePageGoodsList = homePageGoodsLists.get(0);

                goodsDetailsList = GsonUtil.gson.fromJson(homePageGoodsList.getContent(),new TypeToken<List<GoodsDetails>>(){}.getType());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goodsDetailsList;
    }

}
