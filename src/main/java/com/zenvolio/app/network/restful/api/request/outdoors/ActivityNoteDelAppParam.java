/*
 * Builds the note delete request from iid, rid and noteId, and reads the reply as
 * ActivityNoteDelAppResponse.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * Deletes a note the role wrote.
 */
public class ActivityNoteDelAppParam extends AbstractParam {

	private Long apiIid;

	private Long apiRid;

	private String apiNoteId;

	public ActivityNoteDelAppParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ActivityNoteDelAppResponse> getResponseClazz() {
		return ActivityNoteDelAppResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/activity/note/delete";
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
		// Keys follow the field order, not the alphabetical order of the other activity requests.
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("noteId", this.apiNoteId != null ? valueToString(this.apiNoteId) : "");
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

	/**
	 * Unlike the other activity requests, these id setters take a boxed Long, so passing null
	 * clears a value and it is sent empty again.
	 */
	public void setApiIid(Long apiIid) {
		this.apiIid = apiIid;
	}

	public void setApiRid(Long apiRid) {
		this.apiRid = apiRid;
	}

	/**
	 * noteId is a string, matching the string noteId used when a note is published.
	 */
	public void setApiNoteId(String apiNoteId) {
		this.apiNoteId = apiNoteId;
	}

}
