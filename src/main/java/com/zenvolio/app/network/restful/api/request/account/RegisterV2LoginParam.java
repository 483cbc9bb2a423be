/*
 * Holds the sign-in fields until the request is built. getParams then writes them under the
 * deviceInfo, loginName, passWord and source keys, and the reply is parsed as
 * RegisterV2LoginResponse. Set the fields through the setters first. getParams reads them at the
 * moment it runs and writes all four keys again from the fields on every call.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * Sign-in with login name and (encrypted) password; the same endpoint and keys LoginActivity
 * sends through ApiParam.
 */
public class RegisterV2LoginParam extends AbstractParam {

	private String apiDeviceInfo;

	private String apiLoginName;

	private String apiPassWord;

	/**
	 * Integer rather than int, so an unset source can be told apart from 0 and sent as an empty
	 * string.
	 */
	private Integer apiSource;

	public RegisterV2LoginParam(String tag) {
		super(tag);

	}

	@Override
	public Class<RegisterV2LoginResponse> getResponseClazz() {
		return RegisterV2LoginResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.LOGIN_URL;
	}

	@Override
	public int getMethod() {
		// Uses the same fixed method code as RegisterV2SendCodeParam.
		return 1;
	}

	/**
	 * A null field is sent as an empty string, so every key is present.
	 */
	@Override
	public Map<String, String> getParams() {
		setParam("deviceInfo", this.apiDeviceInfo != null ? valueToString(this.apiDeviceInfo) : "");
		setParam("loginName", this.apiLoginName != null ? valueToString(this.apiLoginName) : "");
		setParam("passWord", this.apiPassWord != null ? valueToString(this.apiPassWord) : "");
		setParam("source", this.apiSource != null ? valueToString(this.apiSource) : "");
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

	public void setApiDeviceInfo(String apiDeviceInfo) {
		this.apiDeviceInfo = apiDeviceInfo;
	}

	public void setApiLoginName(String apiLoginName) {
		this.apiLoginName = apiLoginName;
	}

	public void setApiPassWord(String apiPassWord) {
		this.apiPassWord = apiPassWord;
	}

	public void setApiSource(Integer apiSource) {
		this.apiSource = apiSource;
	}

}
