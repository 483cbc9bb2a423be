/*
 * Describes one request for a club's member list. Callers set the five optional fields through the
 * setters. getPathParams then copies them into the shared pathParams map under the keys cid,
 * clubRole, roleNickname, number and queryTimestamp, which are the same names as the placeholders
 * in the query string built by getRestUrl. Nothing is put into params, so all values travel in the
 * URL, and the reply is typed as ClubsMembersResponse.
 */
package com.zenvolio.core.network.restful.api.request.chat;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class ClubsMembersParam extends AbstractParam {
	private java.lang.Long apiCid;
	private java.lang.Integer apiClubRole;
	private java.lang.String apiRoleNickname;
	private java.lang.Integer apiNumber;
	private java.lang.Long apiQueryTimestamp;
	
	public ClubsMembersParam(String clazzName){
		super(clazzName);
	}

	public java.lang.Long getApiCid() {
		return apiCid;
	}
	public java.lang.Integer getApiClubRole() {
		return apiClubRole;
	}
	public java.lang.Integer getApiNumber() {
		return apiNumber;
	}
	public java.lang.Long getApiQueryTimestamp() {
		return apiQueryTimestamp;
	}
	public java.lang.String getApiRoleNickname() {
		return apiRoleNickname;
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
		// Each field is handled the same way: a null value still writes its key, but with an empty
		// string, so every placeholder in the URL template receives a value. For example, apiCid
		// 42 with the rest unset gives cid "42" and four empty entries. The map is filled only
		// when this method runs, so setters called afterwards have no effect until it is called
		// again.
		if(apiCid != null){
			setPathParams("cid", valueToString(apiCid));
		}else{
			setPathParams("cid", "");
		}
		
		if(apiClubRole != null){
			setPathParams("clubRole", valueToString(apiClubRole));
		}else{
			setPathParams("clubRole", "");
		}
		
		if(apiRoleNickname != null){
			setPathParams("roleNickname", valueToString(apiRoleNickname));
		}else{
			setPathParams("roleNickname", "");
		}
		
		if(apiNumber != null){
			setPathParams("number", valueToString(apiNumber));
		}else{
			setPathParams("number", "");
		}
		
		if(apiQueryTimestamp != null){
			setPathParams("queryTimestamp", valueToString(apiQueryTimestamp));
		}else{
			setPathParams("queryTimestamp", "");
		}
		return pathParams;
	}

	@Override
	public Class<ClubsMembersResponse> getResponseClazz() {
		return ClubsMembersResponse.class;
	}

	@Override
	public String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/clubs/members?cid={cid}&clubRole={clubRole}&roleNickname={roleNickname}&number={number}&queryTimestamp={queryTimestamp}&";
	}

	public void setApiCid(java.lang.Long apiCid) {
		this.apiCid = apiCid;
	}

	public void setApiClubRole(java.lang.Integer apiClubRole) {
		this.apiClubRole = apiClubRole;
	}

	public void setApiNumber(java.lang.Integer apiNumber) {
		this.apiNumber = apiNumber;
	}

	public void setApiQueryTimestamp(java.lang.Long apiQueryTimestamp) {
		this.apiQueryTimestamp = apiQueryTimestamp;
	}

	public void setApiRoleNickname(java.lang.String apiRoleNickname) {
		this.apiRoleNickname = apiRoleNickname;
	}

}
