/*
 * Builds the request for one page of a simple activity's enrolments: method code 1, sent to
 * /v1/simpleAct/gfAct/getJoinList and read as ActivityGfActGetJoinListResponse. Besides the ids
 * and paging that the list request uses, it also sends uid. getParams writes all six keys every
 * time, with empty strings for fields that were never set.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * One page of the enrolments of a simple activity; the reply has the official list's form.
 */
public class SimpleActGfActGetJoinListParam extends AbstractParam {

	private Long apiSimpleActId;

	private Long apiIid;

	private Integer apiPageNum;

	private Integer apiPageSize;

	private Long apiRid;

	private Long apiUid;

	public SimpleActGfActGetJoinListParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ActivityGfActGetJoinListResponse> getResponseClazz() {
		return ActivityGfActGetJoinListResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/simpleAct/gfAct/getJoinList";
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
		// Each setter boxes a primitive, so a field can be set but never cleared; to send an empty
		// uid, don't call setApiUid.
		setParam("simpleActId", this.apiSimpleActId != null ? valueToString(this.apiSimpleActId) : "");
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("pageNum", this.apiPageNum != null ? valueToString(this.apiPageNum) : "");
		setParam("pageSize", this.apiPageSize != null ? valueToString(this.apiPageSize) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		// uid and rid go as separate keys, and neither is derived from the other here.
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

	public void setApiSimpleActId(long apiSimpleActId) {
		this.apiSimpleActId = apiSimpleActId;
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
