package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of /v1/search/activity/hot: recommended activities, routes and notes.
 */
public class SearchActivityHotResponse extends AbstractResponse {
	private List<HotObj> objs;

	public List<HotObj> getObjs() {
		return objs;
	}

}
