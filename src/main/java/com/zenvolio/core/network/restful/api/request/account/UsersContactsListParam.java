/*
 * Describes a request for the contacts list on the users endpoint, keyed by one imei value sent as
 * a form field, with the reply parsed as UsersContactsListResponse; headers and path parameters
 * pass through unchanged.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class UsersContactsListParam extends AbstractParam {
	private String apiImei;
	
	public UsersContactsListParam(String restUrl) {
		super(restUrl);
	}

	public String getApiImei() {
		return apiImei;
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
		// Writes "imei" on every call, with an empty string when it is unset, so the key is always
		// in params.
		if (apiImei!=null)
			setParam("imei", valueToString(apiImei));
		else 
			setParam("imei", "");
			return params;
	}

	@Override
	public Map<String, String> getPathParams() {
		return pathParams;
	}

	@Override
	public Class<UsersContactsListResponse> getResponseClazz() {
		return UsersContactsListResponse.class;
	}

	@Override
	public String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/users/contacts/list" ;
	}

	public void setApiImei(String apiImei) {
		this.apiImei = apiImei;
	}
	
}
