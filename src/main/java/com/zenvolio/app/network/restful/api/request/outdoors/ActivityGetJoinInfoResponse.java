/*
 * Carries the activity's details next to the list of JoinActivity enrolments; both getters return
 * the stored objects, and either is null until the reply fills it.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * The activity and the role's enrolments of it.
 */
public class ActivityGetJoinInfoResponse extends AbstractResponse {
	private ActivityInfo activityInfo;
	private List<JoinActivity> joinActivityList;

	public ActivityInfo getActivityInfo() {
		return activityInfo;
	}

	public List<JoinActivity> getJoinActivityList() {
		return joinActivityList;
	}
}
