/*
 * Builds the query for one page of the role's notes. Setters store the paging, identity and state
 * values, and getParams converts them into the string map sent to the notes/get path, with
 * ActivityNotesGetAppResponse as the reply type.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * One page of the role's own notes of one state (type 1 online, 2 under review).
 */
public class ActivityNotesGetAppParam extends AbstractParam {

	private Long apiIid;

	/**
	 * Boxed so that "not set" maps to an empty string instead of 0.
	 */
	private Integer apiPageNum;

	private Integer apiPageSize;

	private Long apiRid;

	/**
	 * Sent without any check: the setter accepts any int, and an unset type goes out as an empty
	 * string.
	 */
	private Integer apiType;

	public ActivityNotesGetAppParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ActivityNotesGetAppResponse> getResponseClazz() {
		return ActivityNotesGetAppResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/activity/notes/get";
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
		// pageNum and pageSize get no default here; if the caller skips their setters, the server
		// receives empty strings for both.
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("pageNum", this.apiPageNum != null ? valueToString(this.apiPageNum) : "");
		setParam("pageSize", this.apiPageSize != null ? valueToString(this.apiPageSize) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("type", this.apiType != null ? valueToString(this.apiType) : "");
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

	public void setApiType(int apiType) {
		this.apiType = apiType;
	}

}
