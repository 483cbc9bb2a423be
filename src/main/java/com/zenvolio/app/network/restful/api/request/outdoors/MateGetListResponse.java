/*
 * Holds the MateInfo entries under the field name activityList next to the banners; there are no
 * setters, so both lists come only from deserialising the reply.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of meet-ups, with the module's banners.
 */
public class MateGetListResponse extends AbstractResponse {
	private List<MateInfo> activityList;
	private List<ArticleBanner> banners;

	public List<MateInfo> getActivityList() {
		return activityList;
	}

	public List<ArticleBanner> getBanners() {
		return banners;
	}
}
