/*
 * Same shape as the create request, aimed at /v1/friendships/destroy, with the reply parsed as the
 * base ApiResponse rather than a dedicated type. getParams puts apiRid under rid, or an empty
 * string when it is null; headers and path parameters come back as inherited.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class FriendshipsDestroyParam extends AbstractParam {

	private Long apiRid;

	public FriendshipsDestroyParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ApiResponse> getResponseClazz() {
		return ApiResponse.class;
	}

	@Override
	public String getRestUrl() {
		String restUrl = MallApiUrls.HEAD_SERVER_URL + "/v1/friendships/destroy";
		return restUrl;
	}

	@Override
	public int getMethod() {
		return 1;
	}


	@Override
	public Map<String, String> getParams() {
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
