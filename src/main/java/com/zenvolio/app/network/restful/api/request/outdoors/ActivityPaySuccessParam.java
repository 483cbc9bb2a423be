/*
 * Reports completed payment for a set of enrolments. The caller fills the activity, identity and
 * join-id values through setters, and getParams turns them into the string map posted to
 * activity/paySuccess. The reply is read only as the plain ApiResponse envelope.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * Tells the activity server that the enrolments of joinIds are paid.
 */
public class ActivityPaySuccessParam extends AbstractParam {

	private Long apiActivityId;

	private Long apiIid;

	/**
	 * Held as one String and passed through unchanged, so any joining of several ids into it must
	 * be done by the caller before setApiJoinIds.
	 */
	private String apiJoinIds;

	private Long apiRid;

	private Long apiUid;

	public ActivityPaySuccessParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ApiResponse> getResponseClazz() {
		return ApiResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/activity/paySuccess";
	}

	@Override
	public int getMethod() {
		return 1;
	}

	/**
	 * A null field is sent as an empty string, so every key is present.
	 */
	@Override
	public Map<String, String> getParams() {
		// An unset activityId is still sent, as "activityId" with an empty value, so the server
		// sees every key even when the caller forgot a setter.
		setParam("activityId", this.apiActivityId != null ? valueToString(this.apiActivityId) : "");
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("joinIds", this.apiJoinIds != null ? valueToString(this.apiJoinIds) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("uid", this.apiUid != null ? valueToString(this.apiUid) : "");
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

	public void setApiActivityId(long apiActivityId) {
		this.apiActivityId = apiActivityId;
	}

	public void setApiIid(long apiIid) {
		this.apiIid = apiIid;
	}

	public void setApiJoinIds(String apiJoinIds) {
		this.apiJoinIds = apiJoinIds;
	}

	public void setApiRid(long apiRid) {
		this.apiRid = apiRid;
	}

	public void setApiUid(long apiUid) {
		this.apiUid = apiUid;
	}

}
