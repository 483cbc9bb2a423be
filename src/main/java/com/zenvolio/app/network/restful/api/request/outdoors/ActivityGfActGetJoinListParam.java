/*
 * Builds the paged enrolment list request for one official activity. The setters only store boxed
 * fields; getParams writes all seven keys when the request is sent, and the reply is read as
 * ActivityGfActGetJoinListResponse.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * One page of the enrolments of an official activity (period = the day enrolled for).
 */
public class ActivityGfActGetJoinListParam extends AbstractParam {

	/**
	 * Every field starts null. Each setter takes a primitive, so once a field is set it cannot go
	 * back to null on the same object.
	 */
	private Long apiActivityId;

	private Long apiIid;

	private Integer apiPageNum;

	private Integer apiPageSize;

	/**
	 * A long with no unit conversion here; whatever day value the caller holds is sent as its
	 * text.
	 */
	private Long apiPeriod;

	private Long apiRid;

	private Long apiUid;

	/**
	 * The tag is only passed up to the AbstractParam constructor.
	 */
	public ActivityGfActGetJoinListParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ActivityGfActGetJoinListResponse> getResponseClazz() {
		return ActivityGfActGetJoinListResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/activity/gfAct/getJoinList";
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
		// An unset period sends an empty value, while setApiPeriod(0) sends the text for zero, so
		// leaving it unset and setting 0 produce different requests.
		setParam("activityId", this.apiActivityId != null ? valueToString(this.apiActivityId) : "");
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("pageNum", this.apiPageNum != null ? valueToString(this.apiPageNum) : "");
		setParam("pageSize", this.apiPageSize != null ? valueToString(this.apiPageSize) : "");
		setParam("period", this.apiPeriod != null ? valueToString(this.apiPeriod) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("uid", this.apiUid != null ? valueToString(this.apiUid) : "");
		return params;
	}

	/**
	 * No headers or path parameters are added; the inherited maps are returned.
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

	public void setApiPageNum(int apiPageNum) {
		this.apiPageNum = apiPageNum;
	}

	public void setApiPageSize(int apiPageSize) {
		this.apiPageSize = apiPageSize;
	}

	public void setApiPeriod(long apiPeriod) {
		this.apiPeriod = apiPeriod;
	}

	public void setApiRid(long apiRid) {
		this.apiRid = apiRid;
	}

	public void setApiUid(long apiUid) {
		this.apiUid = apiUid;
	}

}
