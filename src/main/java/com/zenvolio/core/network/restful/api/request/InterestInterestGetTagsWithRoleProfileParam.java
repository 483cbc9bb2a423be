/*
 * Describes a request to the tags-with-role v2 path on the head server, whose reply is parsed as
 * InterestInterestGetTagsWithRoleProfileResponse.
 */
package com.zenvolio.core.network.restful.api.request;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.BaseApiParam;

public class InterestInterestGetTagsWithRoleProfileParam extends BaseApiParam {

	@Override
	public Class getResponseClazz() {
		return InterestInterestGetTagsWithRoleProfileResponse.class;
	}

	@Override protected String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/interest/interest/get/tags/with/role/v2";
	}
	
	/**
	 * Ids are primitive longs, so there is no null case; 42 is stored as "42".
	 */
	public void setIid(long iid) {
		setParam("iid", String.valueOf(iid));
	}
	
	public void setRid(long rid) {
		setParam("rid", String.valueOf(rid));
	}

}
