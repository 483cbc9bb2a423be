package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of the people who joined a meet-up.
 */
public class MateGetJoinListResponse extends AbstractResponse {
	private List<JoinMate> joinActivityList;

	public List<JoinMate> getJoinActivityList() {
		return joinActivityList;
	}
}
