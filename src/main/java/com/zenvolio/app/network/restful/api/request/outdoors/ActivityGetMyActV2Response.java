package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of the activities the user has joined.
 */
public class ActivityGetMyActV2Response extends AbstractResponse {
	private List<ActivityInfo> activityList;

	public List<ActivityInfo> getActivityList() {
		return activityList;
	}
}
