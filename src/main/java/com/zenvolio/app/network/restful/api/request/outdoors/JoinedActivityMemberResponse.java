package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.module.outdoors.bean.ActivityJoinedMember;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * The people the user has enrolled in an activity.
 */
public class JoinedActivityMemberResponse extends AbstractResponse {
	private List<ActivityJoinedMember> joinActivityList;

	public List<ActivityJoinedMember> getJoinActivityList() {
		return joinActivityList;
	}
}
