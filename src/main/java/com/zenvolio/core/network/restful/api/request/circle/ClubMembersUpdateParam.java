/*
 * Builds a request to /v1/club/members/update that carries cid, modifyRid and clubRole in params.
 * It uses method value 1 and reads the reply as a generic ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class ClubMembersUpdateParam extends AbstractParam {
	private java.lang.Long apiCid;
	private java.lang.Long apiModifyRid;
	private java.lang.Integer apiClubRole;
	
	public ClubMembersUpdateParam(String clazzName){
		super(clazzName);
	}

	public java.lang.Long getApiCid() {
		return apiCid;
	}
	public java.lang.Integer getApiClubRole() {
		return apiClubRole;
	}
	public java.lang.Long getApiModifyRid() {
		return apiModifyRid;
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
		// Null fields become empty strings under their keys rather than being left out. With
		// apiCid 5, apiModifyRid 9 and apiClubRole 2, the map gains cid "5", modifyRid "9" and
		// clubRole "2". The values are read when this method runs, so all three setters should be
		// called first.
		if(apiCid != null){
			setParam("cid", valueToString(apiCid));
		}else{
			setParam("cid", "");
		}
		
		if(apiModifyRid != null){
			setParam("modifyRid", valueToString(apiModifyRid));
		}else{
			setParam("modifyRid", "");
		}
		
		if(apiClubRole != null){
			setParam("clubRole", valueToString(apiClubRole));
		}else{
			setParam("clubRole", "");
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
		return Url.HEAD_SERVER_URL + "/v1/club/members/update";
	}

	public void setApiCid(java.lang.Long apiCid) {
		this.apiCid = apiCid;
	}

	public void setApiClubRole(java.lang.Integer apiClubRole) {
		this.apiClubRole = apiClubRole;
	}

	public void setApiModifyRid(java.lang.Long apiModifyRid) {
		this.apiModifyRid = apiModifyRid;
	}
}
