/*
 * Saves edits to an existing meet-up. Setters fill the same sixteen fields as MateCreateParam plus
 * mateId, getParams writes them all as strings for mate/update, and the reply is read as
 * MateCreateResponse, the same type used for creation. Every key is always sent, so a field the
 * caller leaves unset goes out as an empty string instead of being left out. A caller that changes
 * only the title therefore still sends every other key, empty unless it is also set.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * Saves the edits of a meet-up.
 */
public class MateUpdateAppParam extends AbstractParam {

	private String apiAddress;

	private Integer apiCostType;

	private Integer apiDataType;

	private Long apiIid;

	private String apiIntroduce;

	/**
	 * lat and lng are Strings passed on unchanged; their format is whatever the caller supplies.
	 */
	private String apiLat;

	private String apiLng;

	private String apiLeaderName;

	private String apiLeaderPhone;

	private Integer apiMateNum;

	private Integer apiMateType;

	private String apiPoster;

	private Long apiRid;

	private Long apiStartTime;

	private String apiTags;

	private String apiTitle;

	/**
	 * Identifies which meet-up is updated; it is the only field that MateCreateParam lacks, and it
	 * is written last in getParams.
	 */
	private Long apiMateId;

	public MateUpdateAppParam(String tag) {
		super(tag);

	}

	/**
	 * Returns the same reply class as MateCreateParam, so create and update results are handled by
	 * one type.
	 */
	@Override
	public Class<MateCreateResponse> getResponseClazz() {
		return MateCreateResponse.class;
	}

	@Override
	public String getRestUrl() {
		return MallApiUrls.HEAD_SERVER_URL + "/v1/mate/update";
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
		setParam("address", this.apiAddress != null ? valueToString(this.apiAddress) : "");
		setParam("costType", this.apiCostType != null ? valueToString(this.apiCostType) : "");
		setParam("dataType", this.apiDataType != null ? valueToString(this.apiDataType) : "");
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("introduce", this.apiIntroduce != null ? valueToString(this.apiIntroduce) : "");
		setParam("lat", this.apiLat != null ? valueToString(this.apiLat) : "");
		setParam("lng", this.apiLng != null ? valueToString(this.apiLng) : "");
		setParam("leaderName", this.apiLeaderName != null ? valueToString(this.apiLeaderName) : "");
		setParam("leaderPhone", this.apiLeaderPhone != null ? valueToString(this.apiLeaderPhone) : "");
		setParam("mateNum", this.apiMateNum != null ? valueToString(this.apiMateNum) : "");
		setParam("mateType", this.apiMateType != null ? valueToString(this.apiMateType) : "");
		setParam("poster", this.apiPoster != null ? valueToString(this.apiPoster) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("startTime", this.apiStartTime != null ? valueToString(this.apiStartTime) : "");
		setParam("tags", this.apiTags != null ? valueToString(this.apiTags) : "");
		setParam("title", this.apiTitle != null ? valueToString(this.apiTitle) : "");
		// Written after the sixteen shared keys; an unset mateId is sent as "" like any other
		// field, so the request still goes out with no meet-up named.
		setParam("mateId", this.apiMateId != null ? valueToString(this.apiMateId) : "");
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

	public void setApiAddress(String apiAddress) {
		this.apiAddress = apiAddress;
	}

	/**
	 * Takes Integer, as setApiMateType and setApiMateNum do, so null is accepted and clears a cost
	 * type set earlier on this object.
	 */
	public void setApiCostType(Integer apiCostType) {
		this.apiCostType = apiCostType;
	}

	public void setApiDataType(int apiDataType) {
		this.apiDataType = apiDataType;
	}

	public void setApiIid(long apiIid) {
		this.apiIid = apiIid;
	}

	public void setApiIntroduce(String apiIntroduce) {
		this.apiIntroduce = apiIntroduce;
	}

	public void setApiLat(String apiLat) {
		this.apiLat = apiLat;
	}

	public void setApiLng(String apiLng) {
		this.apiLng = apiLng;
	}

	public void setApiLeaderName(String apiLeaderName) {
		this.apiLeaderName = apiLeaderName;
	}

	public void setApiLeaderPhone(String apiLeaderPhone) {
		this.apiLeaderPhone = apiLeaderPhone;
	}

	public void setApiMateNum(Integer apiMateNum) {
		this.apiMateNum = apiMateNum;
	}

	public void setApiMateType(Integer apiMateType) {
		this.apiMateType = apiMateType;
	}

	public void setApiPoster(String apiPoster) {
		this.apiPoster = apiPoster;
	}

	public void setApiRid(long apiRid) {
		this.apiRid = apiRid;
	}

	/**
	 * Boxes the primitive into apiStartTime, so once this is called, startTime can no longer be
	 * sent empty.
	 */
	public void setApiStartTime(long apiStartTime) {
		this.apiStartTime = apiStartTime;
	}

	public void setApiTags(String apiTags) {
		this.apiTags = apiTags;
	}

	public void setApiTitle(String apiTitle) {
		this.apiTitle = apiTitle;
	}

	public void setApiMateId(long apiMateId) {
		this.apiMateId = apiMateId;
	}

}
