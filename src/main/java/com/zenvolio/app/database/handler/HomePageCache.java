/*
 * Caches the home screen content list as JSON, picking one of two tables by type. Type 1 uses the
 * outdoor home page table and any other value uses the general one. Saving uses insertOrReplace
 * with no prior delete. Loading looks up by rid alone and decodes the first row found.
 */
package com.zenvolio.app.database.handler;

import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.HomePage;
import com.zenvolio.core.database.bean.OutDoorHomePage;
import com.zenvolio.core.database.dao.HomePageDao;
import com.zenvolio.core.database.dao.OutDoorHomePageDao;
import com.zenvolio.core.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HomePageCache {
    /**
     * Both branches store the full list as one JSON string together with iid and rid. Because no
     * delete runs first, whether an old row gets replaced depends on the entity's key.
     */
    public static void saveHomeContent(List<HomeTypeContent> homeTypeInfoList,long rid,long iid,int type){
        try {
            if (type == 1){
                OutDoorHomePage outDoorHomePage = new OutDoorHomePage();
                outDoorHomePage.setIid(iid);
                outDoorHomePage.setRid(rid);
                String json = GsonUtil.gson.toJson(homeTypeInfoList);
                outDoorHomePage.setContent(json);
                BaseApplication.getUserDaoSession().getOutDoorHomePageDao().insertOrReplace(outDoorHomePage);
            }else{
                HomePage homePage = new HomePage();
                homePage.setIid(iid);
                homePage.setRid(rid);
                String json = GsonUtil.gson.toJson(homeTypeInfoList);
                homePage.setContent(json);
                BaseApplication.getUserDaoSession().getHomePageDao().insertOrReplace(homePage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on rid only, even though saving also sets iid, and decodes only the first row.
     * Returns null when nothing matches or on error. For example, type 2 and type 0 both read the
     * general table.
     */
    public static List<HomeTypeContent> loadHomeContent(long rid,int type){
        List<HomeTypeContent> homeTypeInfoList = null;
        try {
            if (type == 1){
               List<OutDoorHomePage>outDoorHomePages =  BaseApplication.getUserDaoSession().getOutDoorHomePageDao().queryBuilder()
                       .where(OutDoorHomePageDao.Properties.Rid.eq(rid)).list();
                if (outDoorHomePages != null && outDoorHomePages.size() > 0){
                    OutDoorHomePage outDoorHomePage= outDoorHomePages.get(0);
                    homeTypeInfoList = GsonUtil.gson.fromJson(outDoorHomePage.getContent(),new TypeToken<List<HomeTypeContent>>(){}.getType());
                }
            }else {
                List<HomePage> homePages = BaseApplication.getUserDaoSession().getHomePageDao().queryBuilder().where(HomePageDao.Properties.Rid.eq(rid)).list();

                if (homePages != null && homePages.size() > 0){
                    HomePage homePage= homePages.get(0);
                    homeTypeInfoList = GsonUtil.gson.fromJson(homePage.getContent(),new TypeToken<List<HomeTypeContent>>(){}.getType());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeTypeInfoList;
    }
}
