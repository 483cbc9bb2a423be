/*
 * Carries one page of activities and the banners for the screen above them; only the getters read
 * the fields.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of activities, with the module's banners.
 */
public class ActivityGetGfActListResponse extends AbstractResponse {
	private List<ActivityInfo> activityList;
	private List<ArticleBanner> banners;

	/**
	 * Returns the held list itself, so a caller's changes reach this reply.
	 */
	public List<ActivityInfo> getActivityList() {
		return activityList;
	}

	public List<ArticleBanner> getBanners() {
		return banners;
	}
}
