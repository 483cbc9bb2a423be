/*
 * Builds a request to /v1/role/group/create whose only input, the cid, goes into params rather
 * than the path, with the reply read as a plain ApiResponse. getMethod returns 1 here, the same
 * value as the other request classes that send their values in params.
 */
package com.zenvolio.core.network.restful.api.request.chat;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class RoleGroupCreateParam extends AbstractParam {

	private java.lang.String apiCid;
	
	public RoleGroupCreateParam(String clazzName){
		super(clazzName);
	}

	public java.lang.String getApiCid() {
		return apiCid;
	}
	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	public Map<String, String> getParams() {
		// A null cid is still sent as the key cid, with an empty string as its value.
		if(apiCid != null){
			setParam("cid", valueToString(apiCid));
		}else{
			setParam("cid", "");
		}
			return params;
	}

	@Override
	public Map<String, String> getPathParams() {
		return pathParams;
	}

	@Override
	public Class<ApiResponse> getResponseClazz() {
		return ApiResponse.class;
	}

	@Override
	public String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/role/group/create";
	}

	public void setApiCid(java.lang.String apiCid) {
		this.apiCid = apiCid;
	}

	
}
