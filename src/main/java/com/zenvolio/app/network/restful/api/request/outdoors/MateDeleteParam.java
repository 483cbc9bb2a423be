/*
 * Sends a delete for one meet-up. mateId, iid, rid and uid are stored through setters and written
 * into the mate/delete string map in getParams, and only the ApiResponse envelope is read back.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

/**
 * Deletes a meet-up (mate) the role published.
 */
public class MateDeleteParam extends AbstractParam {

	private Long apiMateId;

	private Long apiIid;

	private Long apiRid;

	private Long apiUid;

	public MateDeleteParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ApiResponse> getResponseClazz() {
		return ApiResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/mate/delete";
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
		// An unset mateId still goes out as an empty string, so the request is sent even without
		// the id of the meet-up to delete.
		setParam("mateId", this.apiMateId != null ? valueToString(this.apiMateId) : "");
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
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

	/**
	 * Every setter here takes a boxed Long, so passing null is allowed and yields an empty value
	 * for that key rather than an exception.
	 */
	public void setApiMateId(Long apiMateId) {
		this.apiMateId = apiMateId;
	}

	public void setApiIid(Long apiIid) {
		this.apiIid = apiIid;
	}

	public void setApiRid(Long apiRid) {
		this.apiRid = apiRid;
	}

	public void setApiUid(Long apiUid) {
		this.apiUid = apiUid;
	}

}
