/*
 * Builds the enrolment info request for one activity. The setters fill boxed fields, and getParams
 * writes activityId, iid, joinIds, rid and uid. The reply is read as ActivityGetJoinInfoResponse.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * The activity and the role's unpaid enrolments of it (joinIds: comma list, empty = all).
 */
public class ActivityGetJoinInfoParam extends AbstractParam {

	private Long apiActivityId;

	private Long apiIid;

	/**
	 * Held as one string, so the caller joins the ids beforehand, for example "3,7"; a null value
	 * goes out as an empty value.
	 */
	private String apiJoinIds;

	/**
	 * Both rid and uid are sent. An id that was never set sends an empty value rather than 0.
	 */
	private Long apiRid;

	private Long apiUid;

	public ActivityGetJoinInfoParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ActivityGetJoinInfoResponse> getResponseClazz() {
		return ActivityGetJoinInfoResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/activity/getJoinInfo";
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
		// Nothing is handed to setParam before this method runs, so all setters must be called
		// first.
		setParam("activityId", this.apiActivityId != null ? valueToString(this.apiActivityId) : "");
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("joinIds", this.apiJoinIds != null ? valueToString(this.apiJoinIds) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("uid", this.apiUid != null ? valueToString(this.apiUid) : "");
		return params;
	}

	/**
	 * Headers and path parameters are left as the inherited maps.
	 */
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
