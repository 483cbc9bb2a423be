package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * Asks the server to send a verification code to the login name (phone or e-mail).
 */
public class RegisterV2SendCodeParam extends AbstractParam {

	private String apiLoginName;

	private Integer apiSource;

	public RegisterV2SendCodeParam(String tag) {
		super(tag);

	}

	@Override
	public Class<RegisterV2SendCodeResponse> getResponseClazz() {
		return RegisterV2SendCodeResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.REGISTER_SEND_VERIFY_CODE_URL;
	}

	@Override
	public int getMethod() {
		return 1;
	}

	/**
	 * A null field is sent as an empty string, so every key is present.
	 */
	@Override
	public Map<String, String> getParams() {
		setParam("loginName", this.apiLoginName != null ? valueToString(this.apiLoginName) : "");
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

	public void setApiLoginName(String apiLoginName) {
		this.apiLoginName = apiLoginName;
	}

	public void setApiSource(Integer apiSource) {
		this.apiSource = apiSource;
	}

}
