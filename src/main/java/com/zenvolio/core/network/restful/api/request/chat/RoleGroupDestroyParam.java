/*
 * Builds a request to /v1/role/group/destroy that carries one cid in params. Apart from the URL it
 * mirrors the create request, including method value 1 and the generic ApiResponse reply type.
 */
package com.zenvolio.core.network.restful.api.request.chat;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class RoleGroupDestroyParam extends AbstractParam {
	private java.lang.String apiCid;
	
	public RoleGroupDestroyParam(String clazzName){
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
		// getParams must be called after setApiCid, because the cid entry is written only here. An
		// unset cid becomes an empty string under the same key rather than being left out.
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
		return Url.HEAD_SERVER_URL + "/v1/role/group/destroy";
	}

	public void setApiCid(java.lang.String apiCid) {
		this.apiCid = apiCid;
	}
}
