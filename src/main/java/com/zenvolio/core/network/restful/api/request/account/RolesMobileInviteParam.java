/*
 * Describes one request to the roles mobile_invite endpoint: callers set a mobiles string and an
 * invite power, and the request code reads the form fields from getParams, the method code from
 * getMethod, and parses the reply as a plain ApiResponse. Headers and path parameters are the
 * inherited maps, returned unchanged.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class RolesMobileInviteParam extends AbstractParam {
	private Integer apiInvitePower;
	private String apiMobiles;
	
	public RolesMobileInviteParam(String restUrl) {
		super(restUrl);
	}

	public Integer getApiInvitePower() {
		return apiInvitePower;
	}
	public String getApiMobiles() {
		return apiMobiles;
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
		// Each call writes both keys, using an empty string when a field is null, so neither key
		// is ever left out of params.
		if (apiMobiles!=null)
			setParam("mobiles", valueToString(apiMobiles));
		else 
			setParam("mobiles", "");
		if (apiInvitePower!=null)
			setParam("invitePower", valueToString(apiInvitePower));
		else 
			setParam("invitePower", "");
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
		return Url.HEAD_SERVER_URL + "/v1/roles/mobile_invite" ;
	}

	public void setApiInvitePower(Integer apiInvitePower) {
		this.apiInvitePower = apiInvitePower;
	}
	
	public void setApiMobiles(String apiMobiles) {
		this.apiMobiles = apiMobiles;
	}
	
}
