package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of adding an enrolment contact: ret is the new contact's id.
 */
public class AddActivityMemberResponse extends AbstractResponse {
	private long ret;

	public long getRet() {
		return ret;
	}
}
