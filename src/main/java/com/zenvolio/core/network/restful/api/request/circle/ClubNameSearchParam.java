/*
 * Builds a paged club search by name and interest id, and reads the result as
 * ClubNameSearchResponse. getPathParams copies the four search fields into pathParams under
 * clubName, interestId, pageNo and pageSize, which are the names of the placeholders in
 * getRestUrl's query string. params is left empty, and getMethod returns 0, like the other classes
 * that send their values through the URL.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class ClubNameSearchParam extends AbstractParam {
	private java.lang.String apiClubName;
	private java.lang.Long apiInterestId;
	private java.lang.Integer apiPageNo;
	private java.lang.Integer apiPageSize;
	
	public ClubNameSearchParam(String clazzName){
		super(clazzName);
	}

	public java.lang.String getApiClubName() {
		return apiClubName;
	}
	public java.lang.Long getApiInterestId() {
		return apiInterestId;
	}
	public java.lang.Integer getApiPageNo() {
		return apiPageNo;
	}
	public java.lang.Integer getApiPageSize() {
		return apiPageSize;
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
		// A null field still writes its key with an empty string, so every placeholder is filled.
		// For instance, clubName "chess", pageNo 1 and pageSize 20 with no interest id give
		// interestId "". Paging values are passed through without range checks, so zero or
		// negative numbers are sent as given.
		if(apiClubName != null){
			setPathParams("clubName", valueToString(apiClubName));
		}else{
			setPathParams("clubName", "");
		}
		
		if(apiInterestId != null){
			setPathParams("interestId", valueToString(apiInterestId));
		}else{
			setPathParams("interestId", "");
		}
		
		if(apiPageNo != null){
			setPathParams("pageNo", valueToString(apiPageNo));
		}else{
			setPathParams("pageNo", "");
		}
		
		if(apiPageSize != null){
			setPathParams("pageSize", valueToString(apiPageSize));
		}else{
			setPathParams("pageSize", "");
		}
		return pathParams;
	}

	@Override
	public Class<ClubNameSearchResponse> getResponseClazz() {
		return ClubNameSearchResponse.class;
	}

	@Override
	public String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/club_name/search?clubName={clubName}&interestId={interestId}&pageNo={pageNo}&pageSize={pageSize}&";
	}

	public void setApiClubName(java.lang.String apiClubName) {
		this.apiClubName = apiClubName;
	}

	public void setApiInterestId(java.lang.Long apiInterestId) {
		this.apiInterestId = apiInterestId;
	}

	public void setApiPageNo(java.lang.Integer apiPageNo) {
		this.apiPageNo = apiPageNo;
	}

	public void setApiPageSize(java.lang.Integer apiPageSize) {
		this.apiPageSize = apiPageSize;
	}

}
