/*
 * Describes an upload of contacts to the users endpoint: the caller sets an imei plus mobiles and
 * contactsNames as single strings, getParams turns them into three form fields, and the reply is
 * parsed as UsersContactsUploadResponse.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class UsersContactsUploadParam extends AbstractParam {
	private String apiContactsNames;
	private String apiImei;
	private String apiMobiles;
	
	public UsersContactsUploadParam(String restUrl) {
		super(restUrl);
	}

	public String getApiContactsNames() {
		return apiContactsNames;
	}
	public String getApiImei() {
		return apiImei;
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
		// Each call writes all three keys, using an empty string for any null field. Each string
		// goes through valueToString on its own, so this class does not check that mobiles and
		// contactsNames list the same number of entries.
		if (apiImei!=null)
			setParam("imei", valueToString(apiImei));
		else 
			setParam("imei", "");
		if (apiMobiles!=null)
			setParam("mobiles", valueToString(apiMobiles));
		else 
			setParam("mobiles", "");
		if (apiContactsNames!=null)
			setParam("contactsNames", valueToString(apiContactsNames));
		else 
			setParam("contactsNames", "");
			return params;
	}

	@Override
	public Map<String, String> getPathParams() {
		return pathParams;
	}

	@Override
	public Class<UsersContactsUploadResponse> getResponseClazz() {
		return UsersContactsUploadResponse.class;
	}

	@Override
	public String getRestUrl() {
		return Url.HEAD_SERVER_URL + "/v1/users/contacts/upload" ;
	}

	public void setApiContactsNames(String apiContactsNames) {
		this.apiContactsNames = apiContactsNames;
	}
	
	public void setApiImei(String apiImei) {
		this.apiImei = apiImei;
	}
	
	public void setApiMobiles(String apiMobiles) {
		this.apiMobiles = apiMobiles;
	}
	
}
