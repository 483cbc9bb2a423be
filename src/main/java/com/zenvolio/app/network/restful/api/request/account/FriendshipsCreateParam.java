/*
 * Describes the request to the /v1/friendships/create endpoint for one role id and names
 * FriendshipsCreateResponse as the type its reply is parsed into. The caller sets apiRid, and
 * getParams copies it into the parameter map under rid; headers and path parameters are returned
 * as inherited, with nothing added.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsCreateResponse;

import java.util.Map;

public class FriendshipsCreateParam extends AbstractParam {

	private Long apiRid;

	public FriendshipsCreateParam(String tag) {
		super(tag);

	}

	@Override
	public Class<FriendshipsCreateResponse> getResponseClazz() {
		return FriendshipsCreateResponse.class;
	}

	@Override
	public String getRestUrl() {
		String restUrl = MallApiUrls.HEAD_SERVER_URL + "/v1/friendships/create";
		return restUrl;
	}

	@Override
	public int getMethod() {
		return 1;
	}


	@Override
	public Map<String, String> getParams() {
		// A null id still puts rid, as an empty string, so the key is present either way.
		if (this.apiRid != null) {
			setParam("rid", valueToString(this.apiRid));
		} else {
			setParam("rid", "");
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

	public Long getApiRid() {
		return apiRid;
	}

	public void setApiRid(Long apiRid) {
		this.apiRid = apiRid;
	}

}
