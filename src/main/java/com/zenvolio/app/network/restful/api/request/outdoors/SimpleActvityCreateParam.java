/*
 * Builds the form that publishes a simple activity or saves edits to one. The final isUpdate flag,
 * fixed in the constructor, chooses between the create and update URLs, and the field set is the
 * same for both. Callers fill the fields through setters; getParams then writes all sixteen keys,
 * empty where a field was never set. The reply is read as MateCreateResponse.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * Publishes a simple activity, or with isUpdate saves the edits of the one of id.
 */
public class SimpleActvityCreateParam extends AbstractParam {

	/**
	 * Final, so one instance can't switch between create and update; build a new param for the
	 * other mode.
	 */
	private final boolean isUpdate;

	private String apiAddress;

	/**
	 * Boxed from the float setter, so a cost of 0 is sent as a value, not as empty; only a cost
	 * that was never set is empty.
	 */
	private Float apiCost;

	private Integer apiDataType;

	/**
	 * id is sent on create as well, as an empty string when setApiId was never called; only
	 * isUpdate decides the path, not id.
	 */
	private Long apiId;

	private Long apiIid;

	private String apiIntroduce;

	/**
	 * Latitude and longitude are kept as strings and passed on as given, with no parsing or range
	 * check here.
	 */
	private String apiLat;

	private String apiLng;

	private String apiLeaderName;

	private String apiLeaderPhone;

	private String apiPoster;

	private String apiRegistNotice;

	private Long apiRid;

	/**
	 * Boxed from setApiStartTime; no unit or range is checked here, and the value is sent as
	 * given.
	 */
	private Long apiStartTime;

	private String apiTags;

	private String apiTitle;

	public SimpleActvityCreateParam(String tag, boolean isUpdate) {
		super(tag);
		this.isUpdate = isUpdate;
	}

	@Override
	public Class<MateCreateResponse> getResponseClazz() {
		return MateCreateResponse.class;
	}

	@Override
	public String getRestUrl() {
		// Example: new SimpleActvityCreateParam(tag, true) posts to HEAD_SERVER_URL +
		// /v1/simpleAct/update, and false posts to /v1/simpleAct/create.
		return MallApiUrls.HEAD_SERVER_URL + (isUpdate ? "/v1/simpleAct/update" : "/v1/simpleAct/create");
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
		setParam("cost", this.apiCost != null ? valueToString(this.apiCost) : "");
		setParam("dataType", this.apiDataType != null ? valueToString(this.apiDataType) : "");
		setParam("id", this.apiId != null ? valueToString(this.apiId) : "");
		setParam("iid", this.apiIid != null ? valueToString(this.apiIid) : "");
		setParam("introduce", this.apiIntroduce != null ? valueToString(this.apiIntroduce) : "");
		setParam("lat", this.apiLat != null ? valueToString(this.apiLat) : "");
		setParam("lng", this.apiLng != null ? valueToString(this.apiLng) : "");
		setParam("leaderName", this.apiLeaderName != null ? valueToString(this.apiLeaderName) : "");
		setParam("leaderPhone", this.apiLeaderPhone != null ? valueToString(this.apiLeaderPhone) : "");
		setParam("poster", this.apiPoster != null ? valueToString(this.apiPoster) : "");
		setParam("registNotice", this.apiRegistNotice != null ? valueToString(this.apiRegistNotice) : "");
		setParam("rid", this.apiRid != null ? valueToString(this.apiRid) : "");
		setParam("startTime", this.apiStartTime != null ? valueToString(this.apiStartTime) : "");
		setParam("tags", this.apiTags != null ? valueToString(this.apiTags) : "");
		setParam("title", this.apiTitle != null ? valueToString(this.apiTitle) : "");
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

	public void setApiCost(float apiCost) {
		this.apiCost = apiCost;
	}

	public void setApiDataType(int apiDataType) {
		this.apiDataType = apiDataType;
	}

	public void setApiId(long apiId) {
		this.apiId = apiId;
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

	public void setApiPoster(String apiPoster) {
		this.apiPoster = apiPoster;
	}

	public void setApiRegistNotice(String apiRegistNotice) {
		this.apiRegistNotice = apiRegistNotice;
	}

	public void setApiRid(long apiRid) {
		this.apiRid = apiRid;
	}

	public void setApiStartTime(long apiStartTime) {
		this.apiStartTime = apiStartTime;
	}

	public void setApiTags(String apiTags) {
		this.apiTags = apiTags;
	}

	public void setApiTitle(String apiTitle) {
		this.apiTitle = apiTitle;
	}

}
