/*
 * POST request that forwards an existing feed through /v1/feeds/forward and reads the new post
 * back as FeedCreateResponse, the same reply type the video create request uses. getParams fills
 * the form map from ten fields: forwardFeedId names the feed being forwarded, and belongId,
 * feedContent, lng, lat, loc, phoneType, source, isBelongClub and notifyRoleIds match the keys of
 * the video create request. Any null field is sent as an empty string, so all ten keys appear on
 * every call.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsForwardParam extends AbstractParam {

    private Long apiForwardFeedId;

    private Long apiBelongId;

    private String apiFeedContent;

    private Float apiLng;

    private Float apiLat;

    private String loc;

    private String apiPhoneType;

    /**
     * Sent as source; it is set only through setApiSource, never from the constructor argument.
     */
    private String apiSource;

    private Boolean apiIsBelongClub;

    private  String apiNotifyRoleIds;

    /**
     * The string goes only to the base constructor. The forwardFeedId that is sent is the Long set
     * by setApiForwardFeedId, and it is "" until that setter is called.
     */
    public FeedsForwardParam(String apiForwardFeedId) {
        super(apiForwardFeedId);
    }

    public Long getApiBelongId() {
        return apiBelongId;
    }

    public String getApiFeedContent() {
        return apiFeedContent;
    }

    public Long getApiForwardFeedId() {
        return apiForwardFeedId;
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

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getLoc() {
        return loc;
    }

    /**
     * 1 means POST in this request layer.
     */
    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    /**
     * Setters only store fields; their values reach params when this runs, with each key written
     * again on every call. Forwarding feed 9 with only a content text sends forwardFeedId and
     * feedContent, and leaves belongId, lng, lat, loc and the other unset keys empty.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiForwardFeedId != null) {
            setParam("forwardFeedId", valueToString(apiForwardFeedId));
        } else {
            setParam("forwardFeedId", "");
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
     * The forward URL has no placeholders, so the inherited pathParams is returned unchanged.
     */
    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<FeedCreateResponse> getResponseClazz() {
        return FeedCreateResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feeds/forward";
    }

    public void setApiBelongId(Long apiBelongId) {
        this.apiBelongId = apiBelongId;
    }

    public void setApiFeedContent(String apiFeedContent) {
        this.apiFeedContent = apiFeedContent;
    }

    public void setApiForwardFeedId(Long apiForwardFeedId) {
        this.apiForwardFeedId = apiForwardFeedId;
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

    public void setLoc(String loc) {
        this.loc = loc;
    }

}
