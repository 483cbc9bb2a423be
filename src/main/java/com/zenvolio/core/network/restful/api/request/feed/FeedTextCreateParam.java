/*
 * Builds the POST request that creates a text feed. Setters fill optional fields, and getParams
 * writes all eleven keys into the inherited params map, with an empty string for each field left
 * null. The key set is the image request's without "images", and the reply type is the shared
 * FeedCreateResponse.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class FeedTextCreateParam extends AbstractParam {

    /**
     * Boxed so that null marks never set. Only setApiBelongId and the String setters accept null;
     * the float, boolean and int setters cannot clear a value.
     */
    private Long apiBelongId;

    private String apiFeedContent;

    private Float apiLng;

    private Float apiLat;

    private String loc;

    private String apiPhoneType;

    private String apiSource;

    private Boolean apiIsBelongClub;

    private String apiNotifyRoleIds;

    private Integer open;

    private Integer reward;

    public FeedTextCreateParam(String token) {
        super(token);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    /**
     * Writes all eleven keys on every call. For example, after only setOpen(1) and
     * setApiFeedContent("hi"), "open" and "feedContent" get valueToString of those values and the
     * other nine keys get "". The method returns the inherited params map.
     */
    @Override
    public Map<String, String> getParams() {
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
        if (open != null) {
            setParam("open", valueToString(open));
        } else {
            setParam("open", "");
        }
        if (reward != null) {
            setParam("reward", valueToString(reward));
        } else {
            setParam("reward", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    /**
     * Same response class as the card and image requests, so a caller reads getFeedId for the new
     * feed.
     */
    @Override
    public Class<FeedCreateResponse> getResponseClazz() {
        return FeedCreateResponse.class;
    }

    /**
     * Built on every call from Url.HEAD_SERVER_URL and the text create path.
     */
    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feed_text/create";
    }

    public void setApiBelongId(Long apiBelongId) {
        this.apiBelongId = apiBelongId;
    }

    public void setApiFeedContent(String apiFeedContent) {
        this.apiFeedContent = apiFeedContent;
    }

    /**
     * The float is boxed into apiLng; from then on "lng" is sent as valueToString of it and is
     * never empty.
     */
    public void setApiLng(float apiLng) {
        this.apiLng = apiLng;
    }

    public void setApiLat(float apiLat) {
        this.apiLat = apiLat;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setApiPhoneType(String apiPhoneType) {
        this.apiPhoneType = apiPhoneType;
    }

    public void setApiSource(String apiSource) {
        this.apiSource = apiSource;
    }

    public void setApiIsBelongClub(boolean apiIsBelongClub) {
        this.apiIsBelongClub = apiIsBelongClub;
    }

    public void setApiNotifyRoleIds(String apiNotifyRoleIds) {
        this.apiNotifyRoleIds = apiNotifyRoleIds;
    }

    /**
     * Takes an int, like setReward, so after this call "open" always carries a number.
     */
    public void setOpen(int open) {
        this.open = open;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

}
