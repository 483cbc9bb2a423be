/*
 * Builds the profile read with method code 0, while the other AbstractParam requests here return
 * 1. getParams copies only the non-null fields, so setting just apiRid and apiInterestId sends
 * only rid and iid.
 */
package com.zenvolio.app.network.restful.api.request.profile;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * Reads a role's profile, by role id or else by nickname, within one interest.
 */
public class RolesProfileParam extends AbstractParam {

	private Long apiRid;

	private String apiNickname;

	private Long apiInterestId;

	public RolesProfileParam() {
		// Passes a null tag to the base class, whereas the other AbstractParam requests take their
		// tag from the caller.
		super(null);

	}

	@Override
	public Class<RolesProfileResponse> getResponseClazz() {
		return RolesProfileResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/roles/profile";
	}

	@Override
	public int getMethod() {
		return 0;
	}

	/**
	 * Only the fields that were set are sent.
	 */
	@Override
	public Map<String, String> getParams() {
		if (this.apiRid != null) {
			setParam("rid", valueToString(this.apiRid));
		}
		if (this.apiNickname != null) {
			setParam("nickname", valueToString(this.apiNickname));
		}
		if (this.apiInterestId != null) {
			setParam("iid", valueToString(this.apiInterestId));
		}
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public Map<String, String> getPathParams() {
		return pathParams;
	}

	/**
	 * The setters take a boxed Long, so passing null clears the field and keeps getParams from
	 * writing its key.
	 */
	public void setApiInterestId(Long apiInterestId) {
		this.apiInterestId = apiInterestId;
	}

	public void setApiNickname(String apiNickname) {
		this.apiNickname = apiNickname;
	}

	public void setApiRid(Long apiRid) {
		this.apiRid = apiRid;
	}

}
