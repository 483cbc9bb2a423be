/*
 * Describes a POST request that creates a video feed post at /v1/feed_video/create and reads the
 * reply as FeedCreateResponse. Callers fill the fields through setters, then the request layer
 * reads getParams, getHeaders, getPathParams, getMethod and getRestUrl through the AbstractParam
 * contract. getParams copies each field into the inherited params map under a camelCase form key,
 * and sends an empty string for any field left null, so all twelve keys are present. setOpen and
 * setReward write into that same map at once, so their values sit beside the keys that come from
 * fields.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedVideoCreateParam extends AbstractParam {

    private String apiVideoImage;

    private String apiVideoUrl;

    private Integer apiDuration;

    private Long apiBelongId;

    private String apiFeedContent;

    private Float apiLng;

    private Float apiLat;

    private String loc;

    private String apiPhoneType;

    private String apiSource;

    private Boolean apiIsBelongClub;

    private String apiNotifyRoleIds;

    /**
     * The argument goes only to the AbstractParam constructor. The apiSource field stays null
     * until setApiSource is called, and getParams reads the field, not this argument.
     */
    public FeedVideoCreateParam(String apiSource) {
        super(apiSource);
    }

    public Long getApiBelongId() {
        return apiBelongId;
    }

    public Integer getApiDuration() {
        return apiDuration;
    }

    public String getApiFeedContent() {
        return apiFeedContent;
    }

    public Boolean getApiIsBelongClub() {
        return apiIsBelongClub;
    }

    public Float getApiLat() {
        return apiLat;
    }

    public Float getApiLng() {
        return apiLng;
    }

    public String getApiNotifyRoleIds() {
        return apiNotifyRoleIds;
    }

    public String getApiPhoneType() {
        return apiPhoneType;
    }

    public String getApiSource() {
        return apiSource;
    }

    public String getApiVideoImage() {
        return apiVideoImage;
    }

    public String getApiVideoUrl() {
        return apiVideoUrl;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getLoc() {
        return loc;
    }

    /**
     * Returns 1, the value this request layer uses for POST; the GET requests in this package
     * return 0.
     */
    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    /**
     * Writes every key again on each call, so setters called after an earlier getParams take
     * effect the next time. A null field is sent as an empty string rather than left out: with
     * only apiVideoUrl set, videoUrl carries its value and the other eleven keys carry "".
     */
    @Override
    public Map<String, String> getParams() {
        if (apiVideoImage != null) {
            setParam("videoImage", valueToString(apiVideoImage));
        } else {
            setParam("videoImage", "");
        }
        if (apiVideoUrl != null) {
            setParam("videoUrl", valueToString(apiVideoUrl));
        } else {
            setParam("videoUrl", "");
        }
        if (apiDuration != null) {
            setParam("duration", valueToString(apiDuration));
        } else {
            setParam("duration", "");
        }
        if (apiBelongId != null) {
            setParam("belongId", valueToString(apiBelongId));
        } else {
            setParam("belongId", "");
        }
        if (apiFeedContent != null) {
            setParam("feedContent", valueToString(apiFeedContent));
        } else {
            setParam("feedContent", "");
        }
        if (apiLng != null) {
            setParam("lng", valueToString(apiLng));
        } else {
            setParam("lng", "");
        }
        if (apiLat != null) {
            setParam("lat", valueToString(apiLat));
        } else {
            setParam("lat", "");
        }
        if (loc != null) {
            setParam("loc", valueToString(loc));
        } else {
            setParam("loc", "");
        }
        if (apiPhoneType != null) {
            setParam("phoneType", valueToString(apiPhoneType));
        } else {
            setParam("phoneType", "");
        }
        if (apiSource != null) {
            setParam("source", valueToString(apiSource));
        } else {
            setParam("source", "");
        }
        if (apiIsBelongClub != null) {
            setParam("isBelongClub", valueToString(apiIsBelongClub));
        } else {
            setParam("isBelongClub", "");
        }
        if (apiNotifyRoleIds != null) {
            setParam("notifyRoleIds", valueToString(apiNotifyRoleIds));
        } else {
            setParam("notifyRoleIds", "");
        }
        return params;
    }

    /**
     * This URL has no placeholders, so the inherited pathParams map is returned as is.
     */
    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<FeedCreateResponse> getResponseClazz() {
        return FeedCreateResponse.class;
    }

    /**
     * The address is built on the shared server base in Url.HEAD_SERVER_URL.
     */
    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feed_video/create";
    }

    public void setApiBelongId(Long apiBelongId) {
        this.apiBelongId = apiBelongId;
    }

    public void setApiDuration(Integer apiDuration) {
        this.apiDuration = apiDuration;
    }

    public void setApiFeedContent(String apiFeedContent) {
        this.apiFeedContent = apiFeedContent;
    }

    public void setApiIsBelongClub(Boolean apiIsBelongClub) {
        this.apiIsBelongClub = apiIsBelongClub;
    }

    public void setApiLat(Float apiLat) {
        this.apiLat = apiLat;
    }

    public void setApiLng(Float apiLng) {
        this.apiLng = apiLng;
    }

    public void setApiNotifyRoleIds(String apiNotifyRoleIds) {
        this.apiNotifyRoleIds = apiNotifyRoleIds;
    }

    public void setApiPhoneType(String apiPhoneType) {
        this.apiPhoneType = apiPhoneType;
    }

    public void setApiSource(String apiSource) {
        this.apiSource = apiSource;
    }

    public void setApiVideoImage(String apiVideoImage) {
        this.apiVideoImage = apiVideoImage;
    }

    public void setApiVideoUrl(String apiVideoUrl) {
        this.apiVideoUrl = apiVideoUrl;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }
    /**
     * Writes "open" straight into params instead of into a field. getParams never sets this key,
     * so the value stays in the map alongside the others; setOpen(1) sends open=1.
     */
    public void setOpen(int open){
        params.put("open", String.valueOf(open));
    }
    /**
     * Works the same way as setOpen, for the "reward" key, which getParams also leaves alone.
     */
    public void setReward(int reward){
        params.put("reward", String.valueOf(reward));
    }

}
