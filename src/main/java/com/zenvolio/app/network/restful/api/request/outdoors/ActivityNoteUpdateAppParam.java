/*
 * Request object that collects the edited fields of a note through setters and turns them into a
 * flat string map when getParams is called. The URL is MallApiUrls.HEAD_SERVER_URL plus the note
 * update path, and the response class is the plain ApiResponse, so only the envelope of the reply
 * is available. setParam is called only inside getParams, so every setter must run before the
 * parameters are read.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * Saves the edits of a published travel note.
 */
public class ActivityNoteUpdateAppParam extends AbstractParam {

	private String apiContent;

	private String apiDesc;

	/**
	 * Boxed so that an unset id can be told apart from 0; setApiIid takes a primitive long, so
	 * once it is called this field can no longer be null.
	 */
	private Long apiIid;

	private String apiImage;

	private String apiNoteId;

	private Long apiRid;

	private String apiTags;

	private String apiTitle;

	/**
	 * Integer, sent under "tripDur"; if it is never set it goes out as an empty string rather than
	 * 0.
	 */
	private Integer apiTripDur;

	public ActivityNoteUpdateAppParam(String tag) {
		super(tag);

	}

	@Override
	public Class<ApiResponse> getResponseClazz() {
		return ApiResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/activity/note/update";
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
		// Keys are written into the inherited params map in a fixed order; a field that was never
		// set, such as a missing noteId, still produces its key with "" as the value.
		setParam("content", this.apiContent != null ? valueToString(this.apiContent) : "");
		setParam("desc", this.apiDesc != null ? valueToString(this.apiDesc) : "");
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("image", this.apiImage != null ? valueToString(this.apiImage) : "");
		setParam("noteId", this.apiNoteId != null ? valueToString(this.apiNoteId) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("tags", this.apiTags != null ? valueToString(this.apiTags) : "");
		setParam("title", this.apiTitle != null ? valueToString(this.apiTitle) : "");
		setParam("tripDur", this.apiTripDur != null ? valueToString(this.apiTripDur) : "");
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

	public void setApiContent(String apiContent) {
		this.apiContent = apiContent;
	}

	public void setApiDesc(String apiDesc) {
		this.apiDesc = apiDesc;
	}

	public void setApiIid(long apiIid) {
		this.apiIid = apiIid;
	}

	public void setApiImage(String apiImage) {
		this.apiImage = apiImage;
	}

	public void setApiNoteId(String apiNoteId) {
		this.apiNoteId = apiNoteId;
	}

	public void setApiRid(long apiRid) {
		this.apiRid = apiRid;
	}

	public void setApiTags(String apiTags) {
		this.apiTags = apiTags;
	}

	public void setApiTitle(String apiTitle) {
		this.apiTitle = apiTitle;
	}

	public void setApiTripDur(int apiTripDur) {
		this.apiTripDur = apiTripDur;
	}

}
