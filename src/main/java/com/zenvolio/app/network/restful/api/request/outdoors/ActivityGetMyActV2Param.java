/*
 * Builds the paged request for the user's joined activities. The setters store boxed values,
 * getParams writes iid, pageNum, pageSize, rid and uid, and the reply is read as
 * ActivityGetMyActV2Response.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * One page of the activities the user has joined.
 */
public class ActivityGetMyActV2Param extends AbstractParam {

	private Long apiIid;

	/**
	 * Page number and size are sent as given, with no check for zero or negative values.
	 */
	private Integer apiPageNum;

	private Integer apiPageSize;

	/**
	 * Boxed like the other fields, so an unset id sends an empty value while setApiRid(0) sends
	 * the text for zero.
	 */
	private Long apiRid;

	private Long apiUid;

	public ActivityGetMyActV2Param(String tag) {
		super(tag);

	}

	@Override
	public Class<ActivityGetMyActV2Response> getResponseClazz() {
		return ActivityGetMyActV2Response.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/activity/getMyActV2";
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
		// Values are taken from the fields at call time, so moving to the next page means calling
		// setApiPageNum again before the next getParams.
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("pageNum", this.apiPageNum != null ? valueToString(this.apiPageNum) : "");
		setParam("pageSize", this.apiPageSize != null ? valueToString(this.apiPageSize) : "");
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

	public void setApiIid(long apiIid) {
		this.apiIid = apiIid;
	}

	public void setApiPageNum(int apiPageNum) {
		this.apiPageNum = apiPageNum;
	}

	public void setApiPageSize(int apiPageSize) {
		this.apiPageSize = apiPageSize;
	}

	public void setApiRid(long apiRid) {
		this.apiRid = apiRid;
	}

	public void setApiUid(long apiUid) {
		this.apiUid = apiUid;
	}

}
