/*
 * Exposes one page of JoinActivity enrolments; getJoinActivityList returns the stored list itself,
 * which is null until the reply fills it.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of enrolments of an activity.
 */
public class ActivityGfActGetJoinListResponse extends AbstractResponse {
	private List<JoinActivity> joinActivityList;

	public List<JoinActivity> getJoinActivityList() {
		return joinActivityList;
	}
}
