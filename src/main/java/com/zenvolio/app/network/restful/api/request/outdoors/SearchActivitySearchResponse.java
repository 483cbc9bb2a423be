package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of /v1/search/activity/search: the matches, grouped by type.
 */
public class SearchActivitySearchResponse extends AbstractResponse {
	private List<SearchObj> objs;

	public List<SearchObj> getObjs() {
		return objs;
	}

}
