/*
 * Caches article banners per role and module as JSON text in LocalArticleBanner rows, with the row
 * id set to the banner id. Saving serializes each banner with Gson, and reading deserializes the
 * stored rows for one role and module. Deleting removes the rows for one role and module. Because
 * saving only inserts, a banner id that is already stored makes the insert transaction fail. To
 * replace a module's banners, call deleteArticleBanners first.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.LocalArticleBanner;
import com.zenvolio.core.database.dao.LocalArticleBannerDao;
import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.dao.query.WhereCondition;

public class ArticleBannerHandler {
	private static String tag = "ArticleBannerHandler";

	/**
	 * Returns an empty list when no rows match. If the query throws, or any single row fails to
	 * parse, the result is null rather than a partial list.
	 */
	public static List<ArticleBanner> getArticleBanners2(long rid,int moduleId) {
		List<ArticleBanner> banners = null;
		long startTime = System.currentTimeMillis();
		try {
			List<LocalArticleBanner> localBanners = BaseApplication.getUserDaoSession().getLocalArticleBannerDao().queryBuilder()
					.where(LocalArticleBannerDao.Properties.Roleid.eq(rid),new WhereCondition[]{LocalArticleBannerDao.Properties.Moduleid.eq(moduleId)}).list();
			banners = new ArrayList<ArticleBanner>();
			for (LocalArticleBanner localBanner : localBanners) {
				banners.add(GsonUtil.gson.fromJson(localBanner.getContent(), ArticleBanner.class));
			}
			long endTime = System.currentTimeMillis();
			LogUtil2.logError(tag, "getArticleBanners() cost time "+(endTime - startTime));
		} catch (Exception e) {
			LogUtil2.logError(tag, "message = "+e.getMessage());
			banners = null;
		}
		return banners;
	}
	
	public static void saveArticleBanners2(List<ArticleBanner> banners,long rid) {
		long startTime = System.currentTimeMillis();
		List<LocalArticleBanner> localBanners = new ArrayList<LocalArticleBanner>();
		// This conversion loop runs outside the try. A null banners list or a banner with a null
		// id throws straight to the caller, before anything is written.
		for (ArticleBanner ab : banners) {
			LocalArticleBanner localArticleBanner = new LocalArticleBanner();
			localArticleBanner.setId(ab.getId().longValue());
			localArticleBanner.setModuleid(ab.getModuleid());
			localArticleBanner.setRoleid(rid);
			localArticleBanner.setContent(GsonUtil.gson.toJson(ab));
			localBanners.add(localArticleBanner);
		}
		try {
			// All rows are inserted in one transaction, so a duplicate id means none of the batch
			// is stored. The error is only logged.
			BaseApplication.getUserDaoSession().getLocalArticleBannerDao().insertInTx(localBanners);
			long endTime = System.currentTimeMillis();
			LogUtil2.logError(tag, "saveArticleBanners() cost time "+(endTime - startTime));
		} catch (Exception e) {
			LogUtil2.logError(tag, "message = "+e.getMessage());
		}
	}
	

	public static void deleteArticleBanners(long rid, int moduleId) {
		try {
			long startTime = System.currentTimeMillis();
			// Deletes in one statement without detaching entities, so LocalArticleBanner objects
			// already held by the session stay in memory.
			BaseApplication.getUserDaoSession().getLocalArticleBannerDao().queryBuilder()
					.where(LocalArticleBannerDao.Properties.Roleid.eq(rid),new WhereCondition[]{LocalArticleBannerDao.Properties.Moduleid.eq(moduleId)}).buildDelete().executeDeleteWithoutDetachingEntities();
			long endTime = System.currentTimeMillis();
			LogUtil2.logError(tag, "saveArticleBanners() cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
