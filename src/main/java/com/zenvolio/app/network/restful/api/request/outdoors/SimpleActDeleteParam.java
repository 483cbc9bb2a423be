/*
 * Builds the request that deletes one simple activity. Callers set the three ids, and then
 * getRestUrl, getMethod (code 1) and getParams supply the URL, the method and the form fields.
 * getParams writes iid, rid and simpleActId each time it runs.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * Deletes a simple activity the role published.
 */
public class SimpleActDeleteParam extends AbstractParam {

	private Long apiIid;

	private Long apiRid;

	private Long apiSimpleActId;

	public SimpleActDeleteParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ApiResponse> getResponseClazz() {
		return ApiResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/simpleAct/delete";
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
		// The setters take primitives, so a field that has been set can't go back to null; the
		// empty string is sent only for an id that was never set, e.g. a delete built without
		// setApiRid sends rid as empty.
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("simpleActId", this.apiSimpleActId != null ? valueToString(this.apiSimpleActId) : "");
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

	public void setApiRid(long apiRid) {
		this.apiRid = apiRid;
	}

	public void setApiSimpleActId(long apiSimpleActId) {
		this.apiSimpleActId = apiSimpleActId;
	}

}
