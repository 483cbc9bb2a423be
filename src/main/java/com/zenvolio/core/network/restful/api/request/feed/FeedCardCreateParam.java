/*
 * Builds the POST request that creates a card-type feed. Callers fill optional fields through
 * setters, then getParams copies all of them into the inherited params map under fixed keys. Every
 * key is written on each call, with an empty string for any field never set, so the body always
 * carries the same fifteen keys. The URL joins Url.HEAD_SERVER_URL with the card path, and replies
 * are read as FeedCreateResponse, the type shared with the image and text create requests.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class FeedCardCreateParam extends AbstractParam {

    /**
     * Fields are boxed so that null means never set; getParams sends such a field as an empty
     * value instead of leaving its key out.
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

    private Integer apiType;

    private String apiTitle;

    private String apiDescr;

    private String apiImage;

    private String apiUrl;

    private String apiClick;

    public FeedCardCreateParam(String token) {
        super(token);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Returns 1, the code the existing comment maps to POST; the image and text create requests
     * return the same.
     */
    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    /**
     * Sets all fifteen keys on each call. For example, after setApiLat(31.5f), "lat" gets
     * valueToString(31.5f), while an untouched apiTitle puts "" under "title". The method returns
     * the inherited params map itself.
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
        if (apiType != null) {
            setParam("type", valueToString(apiType));
        } else {
            setParam("type", "");
        }
        if (apiTitle != null) {
            setParam("title", valueToString(apiTitle));
        } else {
            setParam("title", "");
        }
        if (apiDescr != null) {
            setParam("descr", valueToString(apiDescr));
        } else {
            setParam("descr", "");
        }
        if (apiImage != null) {
            setParam("image", valueToString(apiImage));
        } else {
            setParam("image", "");
        }
        if (apiUrl != null) {
            setParam("url", valueToString(apiUrl));
        } else {
            setParam("url", "");
        }
        if (apiClick != null) {
            setParam("click", valueToString(apiClick));
        } else {
            setParam("click", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    /**
     * Shares FeedCreateResponse with the image and text create requests, so all three replies
     * expose only getFeedId.
     */
    @Override
    public Class<FeedCreateResponse> getResponseClazz() {
        return FeedCreateResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feed_card/create";
    }

    /**
     * Takes a boxed Long, so passing null clears the value and getParams sends belongId as an
     * empty string.
     */
    public void setApiBelongId(Long apiBelongId) {
        this.apiBelongId = apiBelongId;
    }

    public void setApiFeedContent(String apiFeedContent) {
        this.apiFeedContent = apiFeedContent;
    }

    /**
     * The float is boxed into apiLng. Because the parameter is primitive, no setter can clear lng
     * back to an empty value once it is set.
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

    /**
     * Like the other primitive setters, once this is called isBelongClub is sent from the boolean
     * and is never empty again.
     */
    public void setApiIsBelongClub(boolean apiIsBelongClub) {
        this.apiIsBelongClub = apiIsBelongClub;
    }

    public void setApiNotifyRoleIds(String apiNotifyRoleIds) {
        this.apiNotifyRoleIds = apiNotifyRoleIds;
    }

    /**
     * Type is sent through valueToString of the boxed Integer; after this call the "type" key can
     * no longer be empty.
     */
    public void setApiType(int apiType) {
        this.apiType = apiType;
    }

    public void setApiTitle(String apiTitle) {
        this.apiTitle = apiTitle;
    }

    public void setApiDescr(String apiDescr) {
        this.apiDescr = apiDescr;
    }

    public void setApiImage(String apiImage) {
        this.apiImage = apiImage;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setApiClick(String apiClick) {
        this.apiClick = apiClick;
    }

}
