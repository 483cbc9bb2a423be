/*
 * Builds the paged list request for simple activities: method code 1, sent to
 * /v1/simpleAct/getList and read as ActivityGetGfActListResponse. getParams reads the fields when
 * it is called, so callers must fill ids, paging and filters through the setters first; it then
 * writes all seven keys in a fixed order.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * One page of the simple activities of a module; the reply has the official list's form.
 */
public class SimpleActGetListParam extends AbstractParam {

	private Long apiIid;

	private Long apiModuleId;

	/**
	 * The String setters accept null, which unsets the field so that an empty string is sent
	 * again; the numeric setters can't do that.
	 */
	private String apiMultiTag;

	private Integer apiPageNum;

	private Integer apiPageSize;

	private String apiQueryKey;

	private Long apiRid;

	public SimpleActGetListParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ActivityGetGfActListResponse> getResponseClazz() {
		return ActivityGetGfActListResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/simpleAct/getList";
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
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("moduleId", this.apiModuleId != null ? valueToString(this.apiModuleId) : "");
		setParam("multiTag", this.apiMultiTag != null ? valueToString(this.apiMultiTag) : "");
		// Paging values are passed on with no range check here, so a pageNum of 0 or a negative
		// pageSize goes to the server.
		setParam("pageNum", this.apiPageNum != null ? valueToString(this.apiPageNum) : "");
		setParam("pageSize", this.apiPageSize != null ? valueToString(this.apiPageSize) : "");
		setParam("queryKey", this.apiQueryKey != null ? valueToString(this.apiQueryKey) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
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

	public void setApiModuleId(long apiModuleId) {
		this.apiModuleId = apiModuleId;
	}

	public void setApiMultiTag(String apiMultiTag) {
		this.apiMultiTag = apiMultiTag;
	}

	public void setApiPageNum(int apiPageNum) {
		this.apiPageNum = apiPageNum;
	}

	public void setApiPageSize(int apiPageSize) {
		this.apiPageSize = apiPageSize;
	}

	public void setApiQueryKey(String apiQueryKey) {
		this.apiQueryKey = apiQueryKey;
	}

	public void setApiRid(long apiRid) {
		this.apiRid = apiRid;
	}

}
