/*
 * Describes a paged nickname search against the roles_nickname endpoint, with the reply parsed as
 * RolesNicknameSearchResponse. Unlike the form requests beside it, it carries its four values as
 * path parameters whose keys match the {…} placeholders in the URL template, and it leaves params
 * untouched.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class RolesNicknameSearchParam extends AbstractParam {
	private Long apiInterestId;
	private String apiNickname;
	private Integer apiPageNo;
	private Integer apiPageSize;
	
	public RolesNicknameSearchParam(String restUrl) {
		super(restUrl);
	}

	public Long getApiInterestId() {
		return apiInterestId;
	}
	public String getApiNickname() {
		return apiNickname;
	}
	public Integer getApiPageNo() {
		return apiPageNo;
	}
	public Integer getApiPageSize() {
		return apiPageSize;
	}
	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public int getMethod() {
		// Method code 0, where the other requests in this package use 1.
		return 0;
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public Map<String, String> getPathParams() {
		// Writes all four keys on every call, with an empty string for any null field, so every
		// placeholder in the template has a matching key; e.g. nickname "ann", interestId 5 and
		// unset paging give nickname=ann, interestId=5, pageNo="" and pageSize="".
		if (apiNickname!=null)
			setPathParams("nickname", valueToString(apiNickname));
		else 
			setPathParams("nickname", "");
		if (apiInterestId!=null)
			setPathParams("interestId", valueToString(apiInterestId));
		else 
			setPathParams("interestId", "");
		if (apiPageNo!=null)
			setPathParams("pageNo", valueToString(apiPageNo));
		else 
			setPathParams("pageNo", "");
		if (apiPageSize!=null)
			setPathParams("pageSize", valueToString(apiPageSize));
		else 
			setPathParams("pageSize", "");
			return pathParams;
	}

	@Override
	public Class<RolesNicknameSearchResponse> getResponseClazz() {
		return RolesNicknameSearchResponse.class;
	}

	@Override
	public String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/roles_nickname/search?nickname={nickname}&interestId={interestId}&pageNo={pageNo}&pageSize={pageSize}&" ;
	}

	public void setApiInterestId(Long apiInterestId) {
		this.apiInterestId = apiInterestId;
	}
	
	public void setApiNickname(String apiNickname) {
		this.apiNickname = apiNickname;
	}
	
	public void setApiPageNo(Integer apiPageNo) {
		this.apiPageNo = apiPageNo;
	}
	
	public void setApiPageSize(Integer apiPageSize) {
		this.apiPageSize = apiPageSize;
	}
	
}
