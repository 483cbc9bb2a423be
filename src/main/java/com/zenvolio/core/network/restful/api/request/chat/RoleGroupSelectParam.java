/*
 * Builds a role-group select request and reads the reply as RoleGroupSelectResponse. It sends two
 * values, roleName and cid, through pathParams into the {roleName} and {cid} placeholders of
 * getRestUrl, and leaves params untouched.
 */
package com.zenvolio.core.network.restful.api.request.chat;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class RoleGroupSelectParam extends AbstractParam {

	private java.lang.String apiRoleName;
	private java.lang.String apiCid;
	
	public RoleGroupSelectParam(String clazzName){
		super(clazzName);
	}

	public java.lang.String getApiCid() {
		return apiCid;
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
		// Both keys are written on every call, using an empty string for a null field. So setting
		// only apiRoleName to "admin" gives roleName "admin" and cid "".
		if(apiRoleName != null){
			setPathParams("roleName", valueToString(apiRoleName));
		}else{
			setPathParams("roleName", "");
		}
		
		if(apiCid != null){
			setPathParams("cid", valueToString(apiCid));
		}else{
			setPathParams("cid", "");
		}
		return pathParams;
	}

	@Override
	public Class<RoleGroupSelectResponse> getResponseClazz() {
		return RoleGroupSelectResponse.class;
	}

	@Override
	public String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/role/group/select?&roleName={roleName}&cid={cid}";
	}

	public void setApiCid(java.lang.String apiCid) {
		this.apiCid = apiCid;
	}

	public void setApiRoleName(java.lang.String apiRoleName) {
		this.apiRoleName = apiRoleName;
	}

}
