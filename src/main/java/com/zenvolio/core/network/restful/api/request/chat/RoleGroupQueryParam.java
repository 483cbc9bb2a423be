/*
 * Builds a lookup of role groups by role name and reads the reply as RoleGroupQueryResponse. The
 * name is placed in pathParams under roleName, matching the {roleName} placeholder in getRestUrl.
 */
package com.zenvolio.core.network.restful.api.request.chat;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class RoleGroupQueryParam extends AbstractParam {

	private java.lang.String apiRoleName;
	
	public RoleGroupQueryParam(String clazzName){
		super(clazzName);
	}

	public java.lang.String getApiRoleName() {
		return apiRoleName;
	}
	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public Map<String, String> getPathParams() {
		// With no role name set, the roleName entry is an empty string, so the placeholder is
		// still filled. The entry is rewritten from the field on every call.
		if(apiRoleName != null){
			setPathParams("roleName", valueToString(apiRoleName));
		}else{
			setPathParams("roleName", "");
		}
		return pathParams;
	}

	@Override
	public Class<RoleGroupQueryResponse> getResponseClazz() {
		return RoleGroupQueryResponse.class;
	}

	@Override
	public String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/role/group/query?&roleName={roleName}";
	}

	public void setApiRoleName(java.lang.String apiRoleName) {
		this.apiRoleName = apiRoleName;
	}

}
