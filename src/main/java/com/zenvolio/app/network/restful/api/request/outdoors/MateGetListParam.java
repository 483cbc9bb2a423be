/*
 * Builds the query for one page of a module's meet-ups, with optional text and tag filters.
 * Setters fill the fields, getParams writes all eight of them as strings for mate/getList, and the
 * reply is read as MateGetListResponse with its MateInfo list and banners.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * One page of the meet-ups of a module.
 */
public class MateGetListParam extends AbstractParam {

	private Long apiIid;

	private Long apiModuleId;

	/**
	 * multiTag and tag are separate Strings, each passed through unchanged; this class neither
	 * joins nor splits them, and either one may be left unset.
	 */
	private String apiMultiTag;

	private Integer apiPageNum;

	private Integer apiPageSize;

	/**
	 * Free-text search term; an unset queryKey is sent as an empty value, not left out.
	 */
	private String apiQueryKey;

	private Long apiRid;

	private String apiTag;

	public MateGetListParam(String tag) {
		super(tag);

	}

	@Override
	public Class<MateGetListResponse> getResponseClazz() {
		return MateGetListResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/mate/getList";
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
		// With only setApiModuleId(7), setApiPageNum(1) and setApiPageSize(20) called, the other
		// five keys (iid, multiTag, queryKey, rid and tag) are still written, each as "".
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("moduleId", this.apiModuleId != null ? valueToString(this.apiModuleId) : "");
		setParam("multiTag", this.apiMultiTag != null ? valueToString(this.apiMultiTag) : "");
		setParam("pageNum", this.apiPageNum != null ? valueToString(this.apiPageNum) : "");
		setParam("pageSize", this.apiPageSize != null ? valueToString(this.apiPageSize) : "");
		setParam("queryKey", this.apiQueryKey != null ? valueToString(this.apiQueryKey) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("tag", this.apiTag != null ? valueToString(this.apiTag) : "");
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

	public void setApiTag(String apiTag) {
		this.apiTag = apiTag;
	}

}
