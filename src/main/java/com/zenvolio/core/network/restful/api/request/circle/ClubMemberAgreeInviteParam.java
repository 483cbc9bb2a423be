/*
 * Builds the request that accepts a club invitation, sent to /v1/clubMemberAgreeInvite with method
 * value 1. When getParams runs, it copies the club id, two role ids and a verification code into
 * params under cid, rid, toRid and verifyCode. pathParams is returned unchanged, and the reply is
 * typed as ClubMemberAgreeInviteResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class ClubMemberAgreeInviteParam extends AbstractParam {
	private java.lang.Long apiCid;
	private java.lang.Long apiRid;
	private java.lang.Long apiToRid;
	private java.lang.String apiVerifyCode;
	
	public ClubMemberAgreeInviteParam(String clazzName){
		super(clazzName);
	}

	public java.lang.Long getApiCid() {
		return apiCid;
	}
	public java.lang.Long getApiRid() {
		return apiRid;
	}
	public java.lang.Long getApiToRid() {
		return apiToRid;
	}
	public java.lang.String getApiVerifyCode() {
		return apiVerifyCode;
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
		// Every key is written even for unset fields, using an empty string, so all four names are
		// always present. For example, cid 7, rid 10, toRid 11 and no code gives an empty
		// verifyCode. The order of the four blocks does not matter, since each writes a distinct
		// key.
		if(apiCid != null){
			setParam("cid", valueToString(apiCid));
		}else{
			setParam("cid", "");
		}
		
		if(apiRid != null){
			setParam("rid", valueToString(apiRid));
		}else{
			setParam("rid", "");
		}
		
		if(apiToRid != null){
			setParam("toRid", valueToString(apiToRid));
		}else{
			setParam("toRid", "");
		}
		
		if(apiVerifyCode != null){
			setParam("verifyCode", valueToString(apiVerifyCode));
		}else{
			setParam("verifyCode", "");
		}
			return params;
	}

	@Override
	public Map<String, String> getPathParams() {
		return pathParams;
	}

	@Override
	public Class<ClubMemberAgreeInviteResponse> getResponseClazz() {
		return ClubMemberAgreeInviteResponse.class;
	}

	@Override
	public String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/clubMemberAgreeInvite";
	}

	public void setApiCid(java.lang.Long apiCid) {
		this.apiCid = apiCid;
	}

	public void setApiRid(java.lang.Long apiRid) {
		this.apiRid = apiRid;
	}

	public void setApiToRid(java.lang.Long apiToRid) {
		this.apiToRid = apiToRid;
	}

	public void setApiVerifyCode(java.lang.String apiVerifyCode) {
		this.apiVerifyCode = apiVerifyCode;
	}
}
