/*
 * Builds the registration request sent to /v1/registerV2/create_user, with the reply parsed as
 * RegisterV2CreateUserResponse. Callers fill the nine api-prefixed fields through setters.
 * getParams then writes each field under its key in a fixed order: verifyCode, loginName,
 * password, registImei, inviteCode, deviceInfo, type, sellerCode, source. A null field is put as
 * an empty string rather than skipped, so all nine keys are put on every call. Headers and path
 * parameters are returned as inherited, with nothing added.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class RegisterV2CreateUserParam extends AbstractParam {

	private String apiVerifyCode;

	private String apiLoginName;

	private String apiPassword;

	private String apiRegistImei;

	private String apiInviteCode;

	private String apiDeviceInfo;

	/**
	 * Integer rather than int, so an unset type can be told apart and is put as an empty string
	 * instead of 0.
	 */
	private Integer apiType;

	private String apiSellerCode;

	/**
	 * Boxed for the same reason as apiType: when null, source is put as an empty string rather
	 * than 0.
	 */
	private Integer apiSource;

	public RegisterV2CreateUserParam(String tag) {
		super(tag);

	}

	@Override
	public Class<RegisterV2CreateUserResponse> getResponseClazz() {
		return RegisterV2CreateUserResponse.class;
	}

	@Override
	public String getRestUrl() {
		String restUrl = MallApiUrls.HEAD_SERVER_URL + "/v1/registerV2/create_user";
		return restUrl;
	}

	@Override
	public int getMethod() {
		return 1;
	}


	@Override
	public Map<String, String> getParams() {
		// Every block below follows one pattern, the field's string form when set and an empty
		// string when null. Each key is the field name without its api prefix and with a lowered
		// first letter, for example apiRegistImei becomes registImei.
		if (this.apiVerifyCode != null) {
			setParam("verifyCode", valueToString(this.apiVerifyCode));
		} else {
			setParam("verifyCode", "");
		}
		if (this.apiLoginName != null) {
			setParam("loginName", valueToString(this.apiLoginName));
		} else {
			setParam("loginName", "");
		}
		if (this.apiPassword != null) {
			setParam("password", valueToString(this.apiPassword));
		} else {
			setParam("password", "");
		}
		if (this.apiRegistImei != null) {
			setParam("registImei", valueToString(this.apiRegistImei));
		} else {
			setParam("registImei", "");
		}
		if (this.apiInviteCode != null) {
			setParam("inviteCode", valueToString(this.apiInviteCode));
		} else {
			setParam("inviteCode", "");
		}
		if (this.apiDeviceInfo != null) {
			setParam("deviceInfo", valueToString(this.apiDeviceInfo));
		} else {
			setParam("deviceInfo", "");
		}
		if (this.apiType != null) {
			setParam("type", valueToString(this.apiType));
		} else {
			setParam("type", "");
		}

		if (this.apiSellerCode != null) {
			setParam("sellerCode", valueToString(this.apiSellerCode));
		} else {
			setParam("sellerCode", "");
		}

		if (this.apiSource != null) {
			setParam("source", valueToString(this.apiSource));
		} else {
			setParam("source", "");
		}
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public Map<String, String> getPathParams() {
		return pathParams;
	}

	public String getApiVerifyCode() {
		return apiVerifyCode;
	}

	public void setApiVerifyCode(String apiVerifyCode) {
		this.apiVerifyCode = apiVerifyCode;
	}

	public String getApiLoginName() {
		return apiLoginName;
	}

	public void setApiLoginName(String apiLoginName) {
		this.apiLoginName = apiLoginName;
	}

	public String getApiPassword() {
		return apiPassword;
	}

	public void setApiPassword(String apiPassword) {
		this.apiPassword = apiPassword;
	}

	public String getApiRegistImei() {
		return apiRegistImei;
	}

	public void setApiRegistImei(String apiRegistImei) {
		this.apiRegistImei = apiRegistImei;
	}

	public String getApiInviteCode() {
		return apiInviteCode;
	}

	public void setApiInviteCode(String apiInviteCode) {
		this.apiInviteCode = apiInviteCode;
	}

	public String getApiDeviceInfo() {
		return apiDeviceInfo;
	}

	public void setApiDeviceInfo(String apiDeviceInfo) {
		this.apiDeviceInfo = apiDeviceInfo;
	}

	public Integer getApiType() {
		return apiType;
	}

	public void setApiType(Integer apiType) {
		this.apiType = apiType;
	}

	public String getApiSellerCode() {
		return apiSellerCode;
	}

	public void setApiSellerCode(String apiSellerCode) {
		this.apiSellerCode = apiSellerCode;
	}

	public Integer getApiSource() {
		return apiSource;
	}

	public void setApiSource(Integer apiSource) {
		this.apiSource = apiSource;
	}
}
